/*
 * An ImageView the user drags with a finger, moved through translationX/Y relative to where the
 * gesture began. On DOWN, onTouchEvent stores the raw screen position and the current translation.
 * On MOVE it shifts the translation by the finger's raw movement. On MOVE, UP and CANCEL it checks
 * the finger against the limits and calls OnLimitsListener only when the in/out state flips. The
 * separate OnTouchListener receives every down, move and up.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可用手指拖动的图片（通过 translation 移动，父布局绘制时会画在新位置）。
 * 手指的屏幕坐标超出 setLimitsX/setLimitsY 的范围即为出界。
 */
public class TouchView extends ImageView {
    /**
     * All limits default to 0, so until they are set any finger position other than (0, 0) counts
     * as outside.
     */
    private int minX, maxX, minY, maxY;
    private boolean outLimits;
    /**
     * The snapshot is taken at DOWN. Raw coordinates are used because they stay fixed while the
     * view itself moves, unlike getX and getY.
     */
    private float downRawX, downRawY, downTranslationX, downTranslationY;
    private OnLimitsListener onLimitsListener;
    /**
     * Inside this class the name means the nested interface, so setOnTouchListener below overloads
     * View's method rather than replacing it. A View.OnTouchListener set through the inherited
     * method still sees touches before onTouchEvent.
     */
    private OnTouchListener onTouchListener;

    public interface OnLimitsListener {
        void OnOutLimits(float x, float y);

        void OnInnerLimits(float x, float y);
    }

    public interface OnTouchListener {
        void onDown(TouchView view, MotionEvent event);

        void onMove(TouchView view, MotionEvent event);

        void onUp(TouchView view, MotionEvent event);
    }

    public TouchView(Context context) {
        super(context);
    }

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLimitsX(int min, int max) {
        minX = min;
        maxX = max;
    }

    public void setLimitsY(int min, int max) {
        minY = min;
        maxY = max;
    }

    public boolean isOutLimits() {
        return outLimits;
    }

    public void setOnLimitsListener(OnLimitsListener onLimitsListener) {
        this.onLimitsListener = onLimitsListener;
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        // getActionMasked strips the pointer-index bits, so multi-touch events still match these
        // cases; pointer down and up events are ignored.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = rawX;
                downRawY = rawY;
                downTranslationX = getTranslationX();
                downTranslationY = getTranslationY();
                // Reset at the start of each gesture without notifying. If the finger is still
                // outside on the first move, OnOutLimits fires again.
                outLimits = false;
                if (onTouchListener != null) onTouchListener.onDown(this, event);
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, DOWN at raw x 100 with translation 20 and the finger now at 160
                // gives translation 80.
                setTranslationX(downTranslationX + rawX - downRawX);
                setTranslationY(downTranslationY + rawY - downRawY);
                checkLimits(rawX, rawY);
                if (onTouchListener != null) onTouchListener.onMove(this, event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                checkLimits(rawX, rawY);
                if (onTouchListener != null) onTouchListener.onUp(this, event);
                break;
        }
        // Always consuming the event is what keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 出界状态改变时通知监听
     */
    private void checkLimits(float rawX, float rawY) {
        // The bounds are inclusive: a raw coordinate equal to min or max still counts as inside.
        boolean out = rawX < minX || rawX > maxX || rawY < minY || rawY > maxY;
        // Listeners hear only about changes between inside and outside, not about every move.
        if (out == outLimits) return;
        outLimits = out;
        if (onLimitsListener != null) {
            if (out) {
                onLimitsListener.OnOutLimits(rawX, rawY);
            } else {
                onLimitsListener.OnInnerLimits(rawX, rawY);
            }
        }
    }
}
