/*
 * Custom view that draws an on/off switch. The state is one boolean: onClick flips it through
 * setState, which redraws, and then tells the OnChangeListener. onDraw sizes the track and knob
 * from the view's current bounds.
 */
package com.renrenex.android.chs.activity.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a track with a knob; a tap toggles it and tells the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {
    public interface OnChangeListener {
        void onChange(SwitchButton sb, boolean state);
    }

    /**
     * Off by default. setState changes it without calling the listener, while onClick changes it
     * and calls the listener.
     */
    private boolean state = false;
    private OnChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public boolean getState() {
        return state;
    }

    /**
     * Setting the state from code redraws but does not notify, so restoring a saved value does not
     * fire onChange.
     */
    public void setState(boolean state) {
        this.state = state;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        setState(!state);
        if (listener != null) {
            // The listener receives the new state, because setState has already run.
            listener.onChange(this, state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both the corner radius and the knob derive from half the height. A 100×40 view gives r =
        // 20: a track with fully round ends, and a knob of radius 18 centred at x = 20 when off or
        // x = 80 when on.
        float w = getWidth(), h = getHeight(), r = h / 2;
        // The track is green when on and grey when off.
        paint.setColor(state ? 0xFF4CD964 : 0xFFCCCCCC);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state ? w - r : r, r, r - 2, paint);
    }
}
