/*
 * A trim-range selector drawn over a thumbnail strip. onDraw dims the area outside [leftInterval,
 * rightInterval] and outlines the range with wide side bars and thin top and bottom lines. On
 * ACTION_DOWN, onTouchEvent picks the nearer border. On ACTION_MOVE it moves that border within
 * the view, keeping it at least minInterval from the other, and reports each move through
 * OnScrollBorder. When the drag ends it calls onScrollStateChange. onSizeChanged sets up the
 * range.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 盖在缩略图条上的选择框：左右两条可拖动的边框，中间是选中区域，两侧变暗。
 * 边框位置是距本 View 左边的像素。
 */
public class ThumbnailView extends View {

    public interface OnScrollBorderListener {
        /** 边框移动中 */
        void OnScrollBorder(float leftInterval, float rightInterval);

        /** 拖动结束 */
        void onScrollStateChange();
    }

    /**
     * Which border is being dragged during the current gesture.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint borderPaint = new Paint();
    private final Paint dimPaint = new Paint();
    /**
     * Width of each side bar in pixels (10 dp). It also sets the grab reach and the thickness of
     * the thin lines.
     */
    private float barWidth;
    private float leftInterval;
    private float rightInterval;
    /**
     * Defaults to 0, which lets the two borders meet.
     */
    private int minInterval;
    private int dragging = NONE;
    private OnScrollBorderListener listener;

    public ThumbnailView(Context context) {
        this(context, null);
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barWidth = 10 * getResources().getDisplayMetrics().density;
        borderPaint.setColor(Color.parseColor("#FFFFC107"));
        dimPaint.setColor(Color.parseColor("#99000000"));
    }

    public float getLeftInterval() {
        return leftInterval;
    }

    public float getRightInterval() {
        return rightInterval;
    }

    /** 两条边框之间的最小距离（px） */
    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    public void setOnScrollBorderListener(OnScrollBorderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 初始选中全部；宽度变化时保持右边框在最右
        if (rightInterval == 0 || rightInterval == oldw || rightInterval > w) rightInterval = w;
        // Keeps leftInterval at or below rightInterval after the right border moves.
        leftInterval = Math.min(leftInterval, rightInterval);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, leftInterval, h, dimPaint);
        canvas.drawRect(rightInterval, 0, w, h, dimPaint);
        // The top and bottom lines are a third of the bar width: at density 3 the bar is 30 px and
        // the lines are 10 px.
        float line = barWidth / 3;
        canvas.drawRect(leftInterval, 0, rightInterval, line, borderPaint);
        canvas.drawRect(leftInterval, h - line, rightInterval, h, borderPaint);
        // Both side bars are drawn inside the selected range, not outside it.
        canvas.drawRect(leftInterval, 0, leftInterval + barWidth, h, borderPaint);
        canvas.drawRect(rightInterval - barWidth, 0, rightInterval, h, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按在哪条边框附近就拖哪条（两条都近时取更近的）
                float toLeft = Math.abs(x - (leftInterval + barWidth / 2));
                float toRight = Math.abs(x - (rightInterval - barWidth / 2));
                float reach = barWidth * 2;
                if (toLeft <= reach && toLeft <= toRight) {
                    dragging = LEFT;
                } else if (toRight <= reach) {
                    dragging = RIGHT;
                } else {
                    dragging = NONE;
                }
                // Returning false on a miss leaves the gesture to other views. Returning true is
                // what brings the later MOVE and UP events here.
                return dragging != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragging == LEFT) {
                    // The left border stays in [0, right - minInterval]. For example, right 600,
                    // minInterval 100 and x = 550 give 500; if minInterval exceeds right, the
                    // result is 0.
                    leftInterval = Math.max(0, Math.min(x, rightInterval - minInterval));
                } else if (dragging == RIGHT) {
                    // The right border stays in [left + minInterval, width], mirroring the left
                    // clamp.
                    rightInterval = Math.min(getWidth(), Math.max(x, leftInterval + minInterval));
                } else {
                    return false;
                }
                invalidate();
                // Reported after every move, with both borders in pixels from the left edge.
                if (listener != null) listener.OnScrollBorder(leftInterval, rightInterval);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that actually dragged a border ends with onScrollStateChange.
                if (dragging == NONE) return false;
                dragging = NONE;
                if (listener != null) listener.onScrollStateChange();
                return true;
        }
        return false;
    }
}
