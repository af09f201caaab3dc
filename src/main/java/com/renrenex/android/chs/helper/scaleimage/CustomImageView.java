/*
 * Draws the image into a movable box instead of the view's own bounds. Four setters move or resize
 * the box, and each one calls invalidate. onDraw then fits the drawable inside the box, keeping
 * its aspect ratio and centring it. Nothing is drawn until both box sizes are positive.
 */
package com.renrenex.android.chs.helper.scaleimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-screen image of ScaleImage: the picture is drawn inside a box (contentX, contentY,
 * contentWidth, contentHeight) that ScaleImage animates from the thumbnail to the whole screen.
 */
public class CustomImageView extends ImageView {
    private int contentWidth;
    private int contentHeight;
    private int contentX;
    private int contentY;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // 等比缩放, 居中于框内
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : contentWidth;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : contentHeight;
        // Uses the smaller ratio, so the whole image fits. Example: a 400x200 image in a 300x300
        // box at (10,20) gets scale min(0.75, 1.5) = 0.75 and is drawn at 300x150. Its left is 10
        // + 0 = 10, its top is 20 + (300-150)/2 = 95, and its bounds are 10,95,310,245.
        float scale = Math.min((float) contentWidth / w, (float) contentHeight / h);
        int dw = (int) (w * scale);
        int dh = (int) (h * scale);
        int left = contentX + (contentWidth - dw) / 2;
        int top = contentY + (contentHeight - dh) / 2;
        drawable.setBounds(left, top, left + dw, top + dh);
        drawable.draw(canvas);
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
        // Each setter redraws, so animating any one of the four values moves the picture frame by
        // frame.
        invalidate();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        invalidate();
    }

    public int getContentX() {
        return contentX;
    }

    public void setContentX(int contentX) {
        this.contentX = contentX;
        invalidate();
    }

    public int getContentY() {
        return contentY;
    }

    public void setContentY(int contentY) {
        this.contentY = contentY;
        invalidate();
    }
}
