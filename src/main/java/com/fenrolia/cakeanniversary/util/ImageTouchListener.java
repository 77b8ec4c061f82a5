package com.fenrolia.cakeanniversary.util;

import android.view.MotionEvent;
import android.view.View;

import com.fenrolia.anniversarycakephotoframes.R;

/**
 * The touch listener of an editor's photo: a touch first selects the photo in its editor, then
 * one finger moves it and two fingers zoom and rotate it.
 */
public class ImageTouchListener implements View.OnTouchListener {

    /**
     * The editor that owns the photo. The second photo slot (ivPhto2) exists in the dual editors
     * alone.
     */
    public interface PhotoEditor {
        void selectFirstImage();

        default void selectSecondImage() {
        }
    }

    private final PhotoEditor editor;
    private float lastX;
    private float lastY;
    private float startDistance;
    private float startAngle;
    private float startScale;
    private float startRotation;
    private boolean reanchor;

    public ImageTouchListener(PhotoEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.ivPhto2) {
                    editor.selectSecondImage();
                } else {
                    editor.selectFirstImage();
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    float[] fingers = inCanvas(view, event);
                    startDistance = distance(fingers);
                    startAngle = angle(fingers);
                    startScale = view.getScaleX();
                    startRotation = view.getRotation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    float[] fingers = inCanvas(view, event);
                    float scale = startScale * distance(fingers) / startDistance;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(startRotation + angle(fingers) - startAngle);
                } else if (event.getPointerCount() == 1) {
                    if (!reanchor) {
                        view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                        view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    }
                    reanchor = false;
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down takes over the move from where it is, without a jump
                startDistance = 0;
                reanchor = true;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The two fingers in the canvas's coordinates (less the photo's layout position), which the
     * photo's own scale and rotation don't change.
     */
    private static float[] inCanvas(View view, MotionEvent event) {
        float[] points = {event.getX(0), event.getY(0), event.getX(1), event.getY(1)};
        view.getMatrix().mapPoints(points);
        return points;
    }

    private static float distance(float[] points) {
        return (float) Math.hypot(points[0] - points[2], points[1] - points[3]);
    }

    private static float angle(float[] points) {
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
