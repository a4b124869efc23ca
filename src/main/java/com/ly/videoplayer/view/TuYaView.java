/*
 * A freehand drawing layer that keeps paths and paints as parallel lists. Each ACTION_DOWN appends
 * a new Path and a Paint holding the current color. MOVE and UP extend the latest path. onDraw
 * replays the strokes in order, so later strokes lie on top. backPath and clearAll always change
 * both lists together.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ly.videoplayer.utils.DPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦层：画图模式下手指画线，每一笔一条 Path 和自己的 Paint；不在画图模式时不处理触摸
 */
public class TuYaView extends View {
    /**
     * Index i of paths goes with index i of paints, so both lists must always be the same length.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * false by default, so touches pass through until drawing is turned on.
     */
    private boolean drawMode;
    private int paintColor = Color.RED;
    private Path currentPath;

    public TuYaView(Context context) {
        super(context);
    }

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * 之后的笔画使用的颜色
     */
    public void setNewPaintColor(int color) {
        // Each stroke copies the color into its own Paint at DOWN, so existing strokes keep their
        // colors.
        paintColor = color;
    }

    /**
     * 撤销最后一笔
     */
    public void backPath() {
        if (!paths.isEmpty()) {
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    public void clearAll() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the views underneath when not in drawing mode.
        if (!drawMode) return false;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(paintColor);
                paint.setStyle(Paint.Style.STROKE);
                // The stroke is 4 dp wide, converted to pixels for the current display.
                paint.setStrokeWidth(DPUtils.dip2px(getContext(), 4));
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paths.add(currentPath);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // currentPath is null only before the first DOWN; after that, each move or up
                // extends the most recent stroke.
                if (currentPath != null) currentPath.lineTo(x, y);
                break;
        }
        // The view is redrawn on every handled event so the stroke appears while the finger moves.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are drawn in the order they were added, each with its own paint.
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
