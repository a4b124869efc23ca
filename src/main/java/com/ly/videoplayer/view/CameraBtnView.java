/*
 * Draws a round shooting button as a translucent ring stroked with paint1 around a solid disc
 * filled with paint2, both in the video progress color. The bounding rectangles are rebuilt on
 * each size change.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DPUtils;

/**
 * 描述：拍摄按钮
 */
public class CameraBtnView extends View {
    private Paint paint1;
    private Paint paint2;

    private RectF rectF;
    private RectF rectF2;

    private int dp16;

    public CameraBtnView(Context context) {
        super(context);
        init();
    }

    public CameraBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraBtnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initRect();
    }

    private int dp4;
    private void init() {
        dp4 = DPUtils.dip2px(getContext(), 4);
        dp16 = DPUtils.dip2px(getContext(), 16);

        paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint1.setDither(true);
        paint1.setColor(getResources().getColor(R.color.video_progress_color));
        paint1.setStyle(Paint.Style.STROKE);
        // setAlpha comes after setColor because setColor also replaces the paint's alpha with the
        // color's own.
        paint1.setAlpha(125);
        paint1.setStrokeWidth(dp4);

        paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setDither(true);
        paint2.setColor(getResources().getColor(R.color.video_progress_color));
        paint2.setStyle(Paint.Style.FILL);

        initRect();
    }

    private void initRect() {
        int width = getWidth();
        int height = getHeight();
        // At construction the view has no size yet, so the rectangles stay null until
        // onSizeChanged calls this again with a real width.
        if (width > 0) {
            // The ring is inset by half its stroke width so the stroke lies fully inside the view:
            // with dp4 = 8 px and a 100 px width the oval spans 4 to 96 and the stroke covers 0 to
            // 100.
            rectF = new RectF(dp4 / 2, dp4 / 2, width - dp4 / 2, height - dp4 / 2);
            // The disc is inset by dp16/2 on each side, which leaves a gap between its edge and
            // the ring.
            rectF2 = new RectF(dp16 / 2, dp16 / 2, width - dp16 / 2, height - dp16 / 2);
        }
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectF != null) {
            canvas.drawArc(rectF, 0, 360, false, paint1);
            canvas.drawArc(rectF2, 0, 360, false, paint2);
        }
    }


}
