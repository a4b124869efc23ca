/*
 * Draws a circular recording indicator: a thick translucent outer band, a filled inner disc, and a
 * thin arc along the band's inner edge that grows clockwise from the top as setProgress is called.
 * startAmim pulses the band's alpha with a repeating animator until stopAnim or detachment cancels
 * it. initRect builds the rectangles once the view has a size, and onDraw draws nothing before
 * that.
 */
package com.ly.videoplayer.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DPUtils;

/**
 * 描述：视频录制进度view
 */
public class CameraProgressView extends View {
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;

    private RectF rectF;
    private RectF rectF2;
    private RectF rectF3;

    private int dp20;
    private int dp4;

    private int stopAngle;

    /**
     * Current alpha of the outer band; while the pulse runs it stays between 40 and 120.
     */
    private int alpha = 120;

    private ValueAnimator valueAnimator;

    public CameraProgressView(Context context) {
        super(context);
        init();
    }

    public CameraProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initRect();
    }

    private void init() {
        dp4 = DPUtils.dip2px(getContext(), 4);
        dp20 = DPUtils.dip2px(getContext(), 20);

        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setDither(true);
        paint1.setColor(getResources().getColor(R.color.video_progress_color));
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAlpha(alpha);
        paint1.setStrokeWidth(dp20);

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setDither(true);
        paint2.setColor(getResources().getColor(R.color.video_progress_color));
        paint2.setStyle(Paint.Style.FILL);

        paint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint3.setDither(true);
        paint3.setColor(getResources().getColor(R.color.video_progress_color));
        paint3.setStyle(Paint.Style.STROKE);
        paint3.setStrokeWidth(dp4);

        initRect();
    }

    private void initRect() {
        int width = getWidth();
        int height = getHeight();
        if (width > 0) {
            // Band with stroke width dp20 whose center line is dp20/2 in, so it fills the
            // outermost dp20 of the view.
            rectF = new RectF(dp20 / 2, dp20 / 2, width - dp20 / 2, height - dp20 / 2);
            // The disc starts dp4 inside the band's inner edge, leaving a dp4 gap.
            rectF2 = new RectF(dp20 + dp4, dp20 + dp4, width - (dp20 + dp4), height - (dp20 + dp4));
            // The arc's center line sits dp4/2 inside the band's inner edge, so its dp4 stroke
            // covers the innermost dp4 of the band.
            rectF3 = new RectF(dp20 - dp4 / 2, dp20 - dp4 / 2, width - (dp20 - dp4 / 2), height - (dp20 - dp4 / 2));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectF != null) {
            canvas.drawArc(rectF, 0, 360, false, paint1);
            canvas.drawArc(rectF2, 0, 360, false, paint2);
            // A start angle of -90 puts the arc's start at the top, and a positive sweep runs
            // clockwise.
            canvas.drawArc(rectF3, -90, stopAngle, false, paint3);
        }
    }

    /**
     * 显示进度
     * @param progress 显示进度
     */
    public void setProgress(int progress) {
        // Maps a 0 to 100 percentage to degrees in integer math, multiplying first so small values
        // are not lost: 50 gives 180, 33 gives 118.
        stopAngle = progress * 360/100;
        invalidate();
    }

    private boolean animing;
    /**
     * 开启背景闪烁动画
     */
    public void startAmim() {
        animing = true;
        alpha = 120;
        // Values run from 40 down to -40, so alpha = 80 + value swings from 120 to 40 and, in
        // REVERSE mode, back again, 600 ms each way.
        valueAnimator = ValueAnimator.ofInt(40, -40);
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                alpha = 80 + value;
                // Only paint1's alpha changes; the disc and progress arc keep their own paints.
                paint1.setAlpha(alpha);
                invalidate();
            }
        });
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.start();
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        animing = false;
        if (valueAnimator != null) {
            // Cancelling leaves paint1 at the alpha of the last update rather than restoring 120.
            valueAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The infinite animator would otherwise keep running and invalidating after the view
        // leaves the window.
        stopAnim();
    }
}
