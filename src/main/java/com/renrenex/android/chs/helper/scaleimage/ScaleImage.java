/*
 * Grows a full-size image view out of a tapped thumbnail and shrinks it back again.
 * prepareAndStartAnimation records the thumbnail's bounds and reads only the pixel size of a fixed
 * drawable through getBitmapOptions. It fits that size into the full view's parent with getFitSize
 * and then calls runEnterAnimation, which animates to a centered rectangle and installs a click
 * handler. That click forwards to the optional mListener and runs runExitAnimation back to the
 * stored thumbnail bounds. The thumb fields and mFitSizeBitmap must therefore be written before
 * either animation runs.
 */
package com.renrenex.android.chs.helper.scaleimage;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.renrenex.android.chs.R;

public class ScaleImage {

    /**
     * Thumbnail position from getLeft and getTop, relative to the thumbnail's own parent; the exit
     * animation returns to these values.
     */
    private int thumbX, thumbY;

    private int thumbWidth, thumbHeight;

    /**
     * 测量自适应后的drawable宽高
     */
    private Point mFitSizeBitmap;

    private Activity activity;

    private View fullImageViewContainer;

    private CustomImageView fullImageView;

    public CustomImageView getFullImageView() {
        return fullImageView;
    }

    public void setFullImageView(CustomImageView mFullImageView) {
        this.fullImageView = mFullImageView;
    }

    public View getFullImageViewContainer() {
        return fullImageViewContainer;
    }

    public void setFullImageViewContainer(View fullImageViewContainer) {
        this.fullImageViewContainer = fullImageViewContainer;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Optional callback, invoked on each tap of the full image before the exit animation starts;
     * when it is null it is skipped.
     */
    public setOnScaleImageClickListener mListener;

    public interface setOnScaleImageClickListener{
        void onClick(View view);
    }

    public void setOnClickListener(setOnScaleImageClickListener mListener){
        this.mListener = mListener;
    }


    public ScaleImage(Activity activity, View fullImageViewContainer ,CustomImageView fullImageView){
        this.activity = activity;
        this.fullImageViewContainer = fullImageViewContainer;
        this.fullImageView = fullImageView;
    }

    /**
     * The passed view supplies the start bounds. The parent of fullImageView must already be laid
     * out, because its width and height set the target area.
     */
    public void prepareAndStartAnimation(View view){
        thumbX = view.getLeft();
        thumbY = view.getTop();

        thumbWidth = view.getWidth();
        thumbHeight = view.getHeight();

        View contentView = (View) fullImageView.getParent();
        int contentWidth = contentView.getWidth();
        int contentHeight = contentView.getHeight();

        BitmapFactory.Options options = getBitmapOptions(activity.getResources(),
                R.drawable.renrenex_logo);

        mFitSizeBitmap = getFitSize(options.outWidth, options.outHeight,
                contentWidth, contentHeight);

        fullImageViewContainer.setVisibility(View.VISIBLE);
        fullImageView.setVisibility(View.VISIBLE);

        // Starts the full view exactly over the thumbnail, so the animation appears to grow out of
        // it.
        fullImageView.setContentWidth(thumbWidth);
        fullImageView.setContentHeight(thumbHeight);

        fullImageView.setContentX(thumbX);
        fullImageView.setContentY(thumbY);

        runEnterAnimation(contentWidth,contentHeight);
    }

    /**
     * 获取自适应contentwidth和contentheight的宽高值
     */
    private Point getFitSize(int width, int height, int contentWidth,
                             int contentHeight) {

        // Fits the image inside the content box while keeping its aspect ratio, using integer
        // math; width and height must be nonzero. Example: 400x300 into 1080x1920 gives fitHeight
        // 810, which fits, so the result is (1080, 810). For 300x600 into the same box it gives
        // 2160, which is too tall, so width becomes 1920*300/600 = 960 and the result is (960,
        // 1920).
        int fitHeight = contentWidth * height / width;
        if (fitHeight <= contentHeight) {
            width = contentWidth;
        } else {
            width = contentHeight * width / height;
            fitHeight = contentHeight;
        }

        return new Point(width, fitHeight);
    }

    /**
     * 开始执行自适应动画
     */
    public void runEnterAnimation(int contentWidth, int contentHeight) {

        // Each ObjectAnimator drives a CustomImageView setter by property name, so contentWidth
        // calls setContentWidth. X and Y target the offsets that center the fitted size, for
        // example (1080 - 960) / 2 = 60. mFitSizeBitmap must already be set by
        // prepareAndStartAnimation.
        ObjectAnimator contentWidthAnim = ObjectAnimator.ofInt(fullImageView,
                "contentWidth", mFitSizeBitmap.x).setDuration(300);

        ObjectAnimator contentHeigthAnim = ObjectAnimator.ofInt(fullImageView,
                "contentHeight", mFitSizeBitmap.y).setDuration(300);

        ObjectAnimator contentXAnim = ObjectAnimator.ofInt(fullImageView,
                "contentX", (contentWidth - mFitSizeBitmap.x) / 2).setDuration(
                300);

        ObjectAnimator contentYAnim = ObjectAnimator.ofInt(fullImageView,
                "contentY", (contentHeight - mFitSizeBitmap.y) / 2).setDuration(
                300);

        contentWidthAnim.start();
        contentHeigthAnim.start();
        contentXAnim.start();
        contentYAnim.start();

        // Replaces any earlier click listener on the full view, so one tap runs the caller's
        // callback and then shrinks the image.
        fullImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mListener != null){
                    mListener.onClick(v);
                }
                runExitAnimation();
            }
        });

    }


    private void runExitAnimation() {

        ObjectAnimator contentWidthAnim = ObjectAnimator.ofInt(fullImageView,
                "contentWidth", thumbWidth).setDuration(300);

        ObjectAnimator contentHeigthAnim = ObjectAnimator.ofInt(fullImageView,
                "contentHeight", thumbHeight).setDuration(300);

        ObjectAnimator contentXAnim = ObjectAnimator.ofInt(fullImageView,
                "contentX", thumbX).setDuration(300);

        ObjectAnimator contentYAnim = ObjectAnimator.ofInt(fullImageView,
                "contentY", thumbY).setDuration(300);

        contentWidthAnim.start();
        contentHeigthAnim.start();
        contentXAnim.start();
        contentYAnim.start();

        // Handler() binds to the calling thread's Looper, here the UI thread that handles the
        // click; the views are made invisible 200 ms after the exit animators start.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullImageViewContainer.setVisibility(View.INVISIBLE);
                fullImageView.setVisibility(View.INVISIBLE);

            }
        }, 200);
    }

    /**
     * 获取指定资源指定图片的大小和其它参数
     */
    public static BitmapFactory.Options getBitmapOptions(Resources res,
                                                         int resId) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Bounds-only decode: BitmapFactory fills outWidth and outHeight without allocating
        // pixels, so the result is carried only by the returned options.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);
        return options;
    }
}
