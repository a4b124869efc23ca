/*
 * A tab title for a MagicIndicator navigator that draws its text twice. The first pass uses the
 * normal color; the second uses the clip color inside a clip rectangle covering clipPercent of the
 * width. The IPagerTitleView callbacks set clipPercent, and the side it grows from, while the
 * indicator moves. Each change invalidates so onDraw repaints the split. onMeasure sizes the view
 * to the text plus 10 dp of padding on each side.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * 描述：分段标题，文字用普通颜色，被指示器盖住的部分用剪裁颜色
 */
public class CustomClipPagerTitleView extends View implements IPagerTitleView {
    /**
     * Starts empty and is never null, so measureText and drawText always get a string.
     */
    private String text = "";
    private int textColor;
    private int clipColor;
    /**
     * 被指示器盖住的比例，clipFromLeft 为 true 时从左边算起，否则从右边
     */
    private float clipPercent;
    private boolean clipFromLeft = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomClipPagerTitleView(Context context) {
        super(context);
        // The text size is 14 sp and the side padding 10 dp, both converted to pixels with the
        // display metrics.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        // The measured width depends on the text, so a new layout pass is needed as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setClipColor(int clipColor) {
        this.clipColor = clipColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // For example, 56 px of text plus 2 × 20 px padding at density 2 gives a wanted width of
        // 96; resolveSize then limits it by the parent's spec.
        int w = (int) paint.measureText(text) + getPaddingLeft() + getPaddingRight();
        int h = (int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = (getWidth() - paint.measureText(text)) / 2;
        // Centres the glyph box vertically. With ascent -30 and descent 8 in a 60 px view, the
        // baseline is (60 - 8 + 30) / 2 = 41, so the box spans 11 to 49.
        float y = (getHeight() - fm.descent - fm.ascent) / 2;
        paint.setColor(textColor);
        canvas.drawText(text, x, y, paint);
        // At 0 the second pass is skipped. save and restore keep the clip from affecting later
        // drawing.
        if (clipPercent > 0) {
            float covered = getWidth() * clipPercent;
            canvas.save();
            if (clipFromLeft) {
                canvas.clipRect(0, 0, covered, getHeight());
            } else {
                // When measured from the right, the covered part is the right-hand portion of the
                // width.
                canvas.clipRect(getWidth() - covered, 0, getWidth(), getHeight());
            }
            paint.setColor(clipColor);
            canvas.drawText(text, x, y, paint);
            canvas.restore();
        }
    }

    @Override
    public void onSelected() {
        // Selected means fully covered, so the whole text is in the clip color.
        clipPercent = 1f;
        invalidate();
    }

    @Override
    public void onDeselected() {
        clipPercent = 0f;
        invalidate();
    }

    @Override
    public void onEnter(float enterPercent) {
        // As enterPercent rises from 0 to 1, the clip-colored part grows from the left edge.
        clipPercent = enterPercent;
        clipFromLeft = true;
        invalidate();
    }

    @Override
    public void onLeave(float leavePercent) {
        // For example, leavePercent 0.25 leaves the right 75% covered, so the clip color drains
        // away from the left.
        clipPercent = 1f - leavePercent;
        clipFromLeft = false;
        invalidate();
    }
}
