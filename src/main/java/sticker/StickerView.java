/*
 * Draws one bitmap through a single Matrix that maps bitmap coordinates onto the view, and every
 * hit test, outline and gesture goes through that same matrix. The first draw or touch after the
 * view has a size places the bitmap. Later touches change the matrix step by step with post
 * operations, so each step acts in view coordinates. A down on the delete handle reports a delete,
 * and a down on the bitmap reports a select and a bring-to-front. A down anywhere else is refused,
 * so the gesture goes on to the views beneath.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker laid over the editor's canvas: one finger moves it, two fingers scale and rotate it.
 * While in edit it draws a frame and a delete handle at its top right corner. The view covers the
 * whole canvas, and a touch outside the sticker passes on to the views below.
 */
public class StickerView extends View {

    /**
     * The view only reports through these callbacks. It never removes itself and never changes its
     * own place among its siblings. onSelect and onBringToFront always come together, in that
     * order, on a down that lands on the bitmap.
     */
    public interface OperationListener {
        void onSelect(StickerView sticker);

        void onDelete();

        void onBringToFront(StickerView sticker);
    }

    /**
     * Holds the sticker's whole position, scale and rotation. setBitmap drops it by clearing
     * placed, so the next placement rebuilds it from scratch.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The handle is drawn at this radius, but onDeleteHandle accepts touches within twice it, so
     * the hit area is larger than the red circle.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Stays false until placeIfNeeded has computed the first matrix. It is cleared for every new
     * bitmap.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private float lastX;
    private float lastY;
    /**
     * Zero means there is no two-finger baseline, and ACTION_MOVE then skips scaling and rotating.
     */
    private float lastDistance;
    private float lastAngle;

    public StickerView(Context context) {
        super(context);
        // Converts 12 dp into pixels, so the handle is the same physical size on every screen
        // density.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    /**
     * Centres the sticker at half the canvas's shorter side the first time the canvas has a size.
     */
    private void placeIfNeeded() {
        // Waiting for a non-zero size keeps the scale from being computed against a view that has
        // not been laid out yet. The call is retried on every draw and every touch.
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // The longer side of the bitmap becomes half the canvas's shorter side. For example, on a
        // 1080x720 canvas a 200x100 bitmap gets scale 360/200 = 1.8, which makes it 360x180, and
        // the next call offsets it by (360, 270) so it sits in the centre.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    /**
     * The corners of the sticker on the canvas: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        // The order of the corners matters. Indices 2 and 3 are the top right corner, where the
        // handle is drawn and hit-tested.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    private boolean onSticker(float x, float y) {
        // Mapping the touch back into bitmap space tests against the rotated and scaled bitmap
        // itself, not against its axis-aligned bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(point[0], point[1]);
    }

    private boolean onDeleteHandle(float x, float y) {
        float[] corners = corners();
        return Math.hypot(x - corners[2], y - corners[3]) <= handleRadius * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Placement happens here because the view first knows its size once it has been laid out.
        placeIfNeeded();
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] c = corners();
            // Joins each corner to the next one. The modulo wraps the last corner (indices 6 and
            // 7) back to the first, so the outline closes and follows any rotation.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            canvas.drawCircle(c[2], c[3], handleRadius, handlePaint);
            // Together with the next drawLine, this draws an X across the handle, reaching half
            // the radius each way from its centre.
            canvas.drawLine(c[2] - handleRadius / 2, c[3] - handleRadius / 2, c[2] + handleRadius / 2, c[3] + handleRadius / 2, framePaint);
            canvas.drawLine(c[2] + handleRadius / 2, c[3] - handleRadius / 2, c[2] - handleRadius / 2, c[3] + handleRadius / 2, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Placing before any hit test means a touch that arrives before the first draw still tests
        // against the real position.
        placeIfNeeded();
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The handle is checked first because part of its circle lies outside the bitmap,
                // where onSticker would refuse the touch. A delete consumes the down and starts no
                // drag.
                if (inEdit && onDeleteHandle(event.getX(), event.getY())) {
                    if (operationListener != null) {
                        operationListener.onDelete();
                    }
                    return true;
                }
                if (!onSticker(event.getX(), event.getY())) {
                    // Refusing ACTION_DOWN means this view gets none of the gesture's later
                    // events, and the parent can hand the touch to the views beneath.
                    return false;
                }
                if (operationListener != null) {
                    operationListener.onSelect(this);
                    operationListener.onBringToFront(this);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A baseline is taken only when the second finger lands. A third finger changes
                // nothing.
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // The scale and rotation are applied as a change since the last move, then stored.
                // For example, a distance going from 100 to 150 scales by 1.5 and an angle going
                // from 10 to 40 rotates by 30 degrees, both about the midpoint between the
                // fingers.
                if (event.getPointerCount() >= 2 && lastDistance > 0) {
                    float distance = distance(event);
                    float angle = angle(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    matrix.postScale(distance / lastDistance, distance / lastDistance, midX, midY);
                    matrix.postRotate(angle - lastAngle, midX, midY);
                    lastDistance = distance;
                    lastAngle = angle;
                } else if (event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                // Redraws after every move, including moves that changed nothing.
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on the move from where it is
                lastDistance = 0;
                // getActionIndex is the finger that is lifting, so with two fingers the other
                // index is the one that stays. Re-anchoring lastX and lastY to it stops the next
                // one-finger move from jumping by the gap between the two fingers.
                int staying = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(staying);
                lastY = event.getY(staying);
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Takes atan2 of the y difference over the x difference. With y pointing down, turning the
     * fingers clockwise increases this angle, and a positive postRotate also turns the bitmap
     * clockwise.
     */
    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
