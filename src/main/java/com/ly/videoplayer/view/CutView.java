/*
 * A crop frame the user can drag and resize by touch, drawn over this view's own area inside four
 * margins. initParams places the rectangle, onDraw strokes it with a 3x3 grid and thick corner
 * marks, and onTouchEvent moves or resizes it. On touch-down the code records which edges lie near
 * the finger. Each move then shifts the whole rectangle, moves the grabbed edges freely when
 * cutType is 0, or otherwise scales from a grabbed corner while keeping the width-to-height ratio
 * at cutRatio. setMargin, setRatio and every size change rebuild the rectangle, and getCutArr
 * reports it relative to the margin corner.
 */
package com.ly.videoplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ly.videoplayer.R;
import com.ly.videoplayer.utils.DLog;

public class CutView extends View {

    private Paint paint;
    /**
     * Set to one fifteenth of the measured width in initParams, for example 48 on a 720 px wide
     * view. It serves as the grab distance for edges, the length of the drawn corner marks, and
     * half the smallest side the rectangle may shrink to.
     */
    private int cornerLength;
    /**
     * Width divided by height. It stays -1 until setRatio is called, and it is read only when
     * cutType is not 0.
     */
    private float cutRatio = -1f;
    /**
     * 0 allows free edge resizing, and any other value makes corner drags keep cutRatio.
     * initParams centres a ratio-shaped rectangle only for values other than 0 and 1.
     */
    private int cutType = 0;
    /**
     * Insets from each view edge. Every move and resize keeps the rectangle inside the view minus
     * these margins.
     */
    private float marginLeft;
    private float marginTop;
    private float marginRight;
    private float marginBottom;

    public CutView(Context context) {
        super(context);
        init();
    }

    public CutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Pixel sizes read once from dimension resources. dp1 is the frame stroke, dp3 the corner
     * stroke, and dp20 the total inset of a ratio-shaped starting rectangle.
     */
    private int dp3;
    private int dp1;
    private int dp10;
    private int dp20;

    /**
     * Every constructor calls this, so the paint and sizes exist before the first draw.
     */
    private void init() {
        dp3 = (int) getResources().getDimension(R.dimen.dp3);
        dp1 = (int) getResources().getDimension(R.dimen.dp1);
        dp10 = (int) getResources().getDimension(R.dimen.dp10);
        dp20 = (int) getResources().getDimension(R.dimen.dp20);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * downX and downY hold the last handled touch point, so disX and disY are per-event steps, not
     * totals since the finger went down. The rect fields hold the crop rectangle in view pixels.
     */
    float downX, downY, rectLeft, rectRight, rectTop, rectBottom;
    boolean isLeft;
    boolean isTop;
    boolean isRight;
    boolean isBottom;
    boolean isMove;

    /**
     * mClickMovePointF is the previous finger position used as the scaling reference. It is null
     * when a fixed-ratio touch did not start on a corner.
     */
    private PointF mCenterPoint = new PointF();
    private PointF mCurMovePointF = new PointF();
    private PointF mClickMovePointF = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw action is compared without masking, so secondary-pointer actions match no case.
        // Returning true keeps the rest of the gesture coming to this view.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Left is tested before right and top before bottom, so on a narrow rectangle
                // where both edges are within reach, left and top win. For example, with
                // cornerLength 48, rectLeft 10 and downX 40, isLeft is set.
                if (Math.abs(rectLeft - downX) < cornerLength) {
                    isLeft = true;
                } else if (Math.abs(rectRight - downX) < cornerLength) {
                    isRight = true;
                }
                if (Math.abs(rectTop - downY) < cornerLength) {
                    isTop = true;
                } else if (Math.abs(rectBottom - downY) < cornerLength) {
                    isBottom = true;
                }
                // A touch away from every edge band drags the rectangle, even when the touch lands
                // outside it.
                if (!isLeft && !isTop && !isRight && !isBottom) {
                    isMove = true;
                }
                // The centre and starting finger point are fixed here so the first move can
                // compute a scale from them.
                if (cutType != 0) {
                    mCenterPoint.x = rectLeft + (rectRight - rectLeft) / 2f;
                    mCenterPoint.y = rectTop + (rectBottom - rectTop) / 2f;
                    // fixed-ratio crops can only be resized from a corner
                    boolean isCorner = (isLeft && isTop) || (isLeft && isBottom) || (isRight && isTop) || (isRight && isBottom);
                    if (isCorner) {
                        mClickMovePointF = new PointF();
                        mClickMovePointF.set(downX, downY);
                    } else {
                        mClickMovePointF = null;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float disX = moveX - downX;
                float disY = moveY - downY;
                // Both edges of an axis shift by the step. If either edge then leaves the bounds,
                // only that axis is undone, so a drag pressed against one side still slides along
                // the other axis.
                if (isMove) {
                    rectLeft += disX;
                    rectRight += disX;
                    rectTop += disY;
                    rectBottom += disY;
                    if (rectLeft < marginLeft || rectRight > (measuredWidth - marginRight)) {
                        rectLeft -= disX;
                        rectRight -= disX;
                    }
                    if (rectTop < marginTop || rectBottom > (measuredHeight - marginBottom)) {
                        rectTop -= disY;
                        rectBottom -= disY;
                    }
                    invalidate();
                    downX = moveX;
                    downY = moveY;
                    // A drag never resizes, so the resize branches are skipped.
                    break;
                }
                // Each grabbed edge moves by the step, is clamped to its margin, and stays at
                // least 2 * cornerLength from the opposite edge. That minimum is 96 px when
                // cornerLength is 48.
                if (cutType == 0) {
                    if (isLeft) {
                        rectLeft += disX;
                        if (rectLeft < marginLeft) {
                            rectLeft = marginLeft;
                        }
                        if (rectLeft > (rectRight - cornerLength * 2)) {
                            rectLeft = rectRight - cornerLength * 2;
                        }
                    } else if (isRight) {
                        rectRight += disX;
                        if (rectRight > (measuredWidth - marginRight)) {
                            rectRight = (measuredWidth - marginRight);
                        }
                        if (rectRight < (rectLeft + cornerLength * 2)) {
                            rectRight = rectLeft + cornerLength * 2;
                        }
                    }
                    if (isTop) {
                        rectTop += disY;
                        if (rectTop < marginTop) {
                            rectTop = marginTop;
                        }
                        if (rectTop > (rectBottom - cornerLength * 2)) {
                            rectTop = rectBottom - cornerLength * 2;
                        }
                    } else if (isBottom) {
                        rectBottom += disY;
                        if (rectBottom > (measuredHeight - marginBottom)) {
                            rectBottom = (measuredHeight - marginBottom);
                        }
                        if (rectBottom < (rectTop + cornerLength * 2)) {
                            rectBottom = rectTop + cornerLength * 2;
                        }
                    }
                    invalidate();
                    downX = moveX;
                    downY = moveY;
                } else {
                    // A fixed-ratio touch that began on a single edge or inside the rectangle
                    // changes nothing.
                    if (mClickMovePointF == null)
                        break;
                    mCurMovePointF.set(moveX, moveY);
                    float oldDistance = distance4PointF(mCenterPoint, mClickMovePointF);
                    float newDistance = distance4PointF(mCenterPoint, mCurMovePointF);
                    // The scale is the finger's distance from the centre now, divided by its
                    // distance at the previous step. Moving from 100 to 120 px gives 1.2, which
                    // turns a 300 px width into 360.
                    float scale = newDistance / oldDistance;

                    float width= (rectRight - rectLeft) * scale;
                    // Width is clamped between 2 * cornerLength and the full view width. Height
                    // follows from the ratio and is clamped the same way, recomputing width if
                    // needed. For example, width 360 at ratio 16/9 gives height 202.5.
                    width = Math.max(Math.min(measuredWidth,width),cornerLength*2);
                    float height = width / cutRatio;
                    if (height > measuredHeight) {
                        height = measuredHeight;
                        width = height * cutRatio;
                    }else if(height<cornerLength*2){
                        height = cornerLength*2;
                        width = height * cutRatio;
                    }

                    DLog.d("CutView","width="+width+",height="+height+",scale="+scale);

                    // The corner opposite the grabbed one stays fixed. The grabbed corner is
                    // placed width and height away from it, then each coordinate is clamped to the
                    // margins and the minimum size on its own.
                    if (isLeft && isTop) {
                        float tempLeft = rectRight - width;
                        float tempTop = rectBottom - height;
                        if (tempLeft < marginLeft) {
                            tempLeft = marginLeft;
                        }
                        if (tempLeft > (rectRight - cornerLength * 2)) {
                            tempLeft = rectRight - cornerLength * 2;
                        }
                        if (tempTop < marginTop) {
                            tempTop = marginTop;
                        }
                        if (tempTop > (rectBottom - cornerLength * 2)) {
                            tempTop = rectBottom - cornerLength * 2;
                        }
                        rectLeft = tempLeft;
                        rectTop = tempTop;
                    } else if (isLeft && isBottom) {
                        float tempLeft = rectRight - width;
                        float tempBottom = rectTop + height;
                        if (tempLeft < marginLeft) {
                            tempLeft = marginLeft;
                        }
                        if (tempLeft > (rectRight - cornerLength * 2)) {
                            tempLeft = rectRight - cornerLength * 2;
                        }
                        if (tempBottom > (measuredHeight - marginBottom)) {
                            tempBottom = (measuredHeight - marginBottom);
                        }
                        if (tempBottom < (rectTop + cornerLength * 2)) {
                            tempBottom = rectTop + cornerLength * 2;
                        }
                        rectLeft = tempLeft;
                        rectBottom = tempBottom;
                    } else if (isRight && isTop) {
                        float tempRight = rectLeft + width;
                        float tempTop = rectBottom - height;
                        if (tempRight > (measuredWidth - marginRight)) {
                            tempRight = (measuredWidth - marginRight);
                        }
                        if (tempRight < (rectLeft + cornerLength * 2)) {
                            tempRight = rectLeft + cornerLength * 2;
                        }
                        if (tempTop < marginTop) {
                            tempTop = marginTop;
                        }
                        if (tempTop > (rectBottom - cornerLength * 2)) {
                            tempTop = rectBottom - cornerLength * 2;
                        }
                        rectRight = tempRight;
                        rectTop = tempTop;
                    } else if (isRight && isBottom) {
                        float tempRight = rectLeft + width;
                        float tempBottom = rectTop + height;
                        if (tempRight > (measuredWidth - marginRight)) {
                            tempRight = (measuredWidth - marginRight);
                        }
                        if (tempRight < (rectLeft + cornerLength * 2)) {
                            tempRight = rectLeft + cornerLength * 2;
                        }
                        if (tempBottom > (measuredHeight - marginBottom)) {
                            tempBottom = (measuredHeight - marginBottom);
                        }
                        if (tempBottom < (rectTop + cornerLength * 2)) {
                            tempBottom = rectTop + cornerLength * 2;
                        }
                        rectRight = tempRight;
                        rectBottom = tempBottom;
                    }
                    // where a margin stopped one edge, the other side shrinks to keep the ratio
                    float ratioWidth = Math.min(rectRight - rectLeft, (rectBottom - rectTop) * cutRatio);
                    // The edge on the grabbed side moves and the opposite edge stays put. For
                    // example, if the width came out 400 but the height was capped at 180 with
                    // ratio 16/9, ratioWidth is min(400, 320) = 320.
                    if (isLeft) {
                        rectLeft = rectRight - ratioWidth;
                    } else {
                        rectRight = rectLeft + ratioWidth;
                    }
                    if (isTop) {
                        rectTop = rectBottom - ratioWidth / cutRatio;
                    } else {
                        rectBottom = rectTop + ratioWidth / cutRatio;
                    }
                    // The reference point and centre are advanced so the next event scales
                    // relative to this step, not to the touch-down.
                    mClickMovePointF.set(moveX, moveY);
                    mCenterPoint.x = rectLeft + (rectRight - rectLeft) / 2f;
                    mCenterPoint.y = rectTop + (rectBottom - rectTop) / 2f;

                    invalidate();
                    downX = moveX;
                    downY = moveY;
                }
                break;
            // Only the edge flags are cleared. mClickMovePointF is replaced on the next
            // touch-down.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isLeft = false;
                isRight = false;
                isTop = false;
                isBottom = false;
                isMove = false;
                break;
        }
        return true;
    }

    /**
     * Plain Euclidean distance between the two points.
     */
    private float distance4PointF(PointF lastPointF, PointF pointF) {
        float disX = pointF.x - lastPointF.x;
        float disY = pointF.y - lastPointF.y;
        return (float) Math.sqrt(disX * disX + disY * disY);
    }

    /**
     * Returns left, top, right and bottom measured from the top-left corner of the margin area, in
     * view pixels. Dividing by getRectWidth and getRectHeight turns them into fractions of that
     * area.
     */
    public float[] getCutArr() {
        return new float[]{rectLeft - marginLeft, rectTop - marginTop, rectRight - marginLeft, rectBottom - marginTop};
    }

    /**
     * The usable width inside the margins, truncated to an int.
     */
    public int getRectWidth() {
        return (int) (measuredWidth - marginLeft - marginRight);
    }

    public int getRectHeight() {
        return (int) (measuredHeight - marginTop - marginBottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measuredWidth == 0) {
            initParams();
        }
    }

    /**
     * Copies of getMeasuredWidth and getMeasuredHeight taken in initParams. The touch bounds and
     * size clamps use them.
     */
    private int measuredWidth;
    private int measuredHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initParams();
    }

    /**
     * The rectangle is rebuilt inside the new margins, so any crop the user made is reset.
     */
    public void setMargin(float marginLeft, float marginTop, float marginRight, float marginBottom) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        initParams();
        invalidate();
    }

    /**
     * Types 0 and 1 fill the whole margin area. Other types take the area width minus dp20 and
     * derive the height from the ratio. If that is too tall, they use the area height minus dp20
     * and derive the width instead, then centre the result. For example, with a 700x400 area, a
     * dp20 of 40 px and ratio 1, the height of 660 is too tall, so the rectangle becomes 360x360
     * with its left edge at the margin plus 170.
     */
    private void initParams() {
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        cornerLength = measuredWidth / 15;
        DLog.d("CutView", "initParams: " + measuredWidth + "x" + measuredHeight);
        if (cutType == 1 || cutType == 0) {
            rectLeft = marginLeft;
            rectRight = measuredWidth - marginRight;
            rectTop = marginTop;
            rectBottom = measuredHeight - marginBottom;
        } else {
            int width = getRectWidth() - dp20;
            int height = (int) (width / cutRatio);
            if (height > getRectHeight() - dp20) {
                height = getRectHeight() - dp20;
                width = (int) (height * cutRatio);
            }

            rectLeft = marginLeft + (getRectWidth() - width) / 2f;
            rectRight = rectLeft + width;

            rectTop = marginTop + (getRectHeight() - height) / 2f;
            rectBottom = rectTop + height;
        }
        DLog.d("CutView", "rectLeft=" + rectLeft + ",rectRight=" + rectRight + ",rectTop=" + rectTop + ",rectBottom=" + rectBottom);
    }

    /**
     * The type and ratio are stored before initParams, which reads both. The rectangle is then
     * reset to its starting position.
     */
    public void setRatio(int type, float ratio) {
        cutRatio = ratio;
        cutType = type;
        initParams();
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The outline uses the dp1 stroke. drawLine changes the stroke width itself, so it must be
        // reset here on each draw.
        paint.setStrokeWidth(dp1);
        canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, paint);
        drawLine(canvas, rectLeft, rectTop, rectRight, rectBottom);
    }

    /**
     * The parameters shadow the fields of the same names and receive their values from onDraw.
     */
    private void drawLine(Canvas canvas, float rectLeft, float rectTop, float rectRight, float rectBottom) {
        paint.setStrokeWidth(1);
        // Two vertical and two horizontal lines split the rectangle into thirds, for a 3x3 grid.
        float width = (rectRight - rectLeft) / 3f;
        canvas.drawLine(rectLeft + width, rectTop, rectLeft + width, rectBottom, paint);
        canvas.drawLine(rectLeft + width * 2, rectTop, rectLeft + width * 2, rectBottom, paint);

        float height = (rectBottom - rectTop) / 3f;
        canvas.drawLine(rectLeft, rectTop + height, rectRight, rectTop + height, paint);
        canvas.drawLine(rectLeft, rectTop + height * 2, rectRight, rectTop + height * 2, paint);
        // Each corner gets two thick segments, each cornerLength long. The horizontal segments
        // extend dp3 / 2 (integer division) past the corner so they cover the end of the thick
        // vertical stroke and the corner looks solid.
        paint.setStrokeWidth(dp3);
        canvas.drawLine(rectLeft - dp3 / 2, rectTop, rectLeft + cornerLength, rectTop, paint);
        canvas.drawLine(rectLeft, rectTop, rectLeft, rectTop + cornerLength, paint);
        canvas.drawLine(rectRight + dp3 / 2, rectTop, rectRight - cornerLength, rectTop, paint);
        canvas.drawLine(rectRight, rectTop, rectRight, rectTop + cornerLength, paint);
        canvas.drawLine(rectLeft, rectBottom, rectLeft, rectBottom - cornerLength, paint);
        canvas.drawLine(rectLeft - dp3 / 2, rectBottom, rectLeft + cornerLength, rectBottom, paint);
        canvas.drawLine(rectRight + dp3 / 2, rectBottom, rectRight - cornerLength, rectBottom, paint);
        canvas.drawLine(rectRight, rectBottom, rectRight, rectBottom - cornerLength, paint);
    }
}
