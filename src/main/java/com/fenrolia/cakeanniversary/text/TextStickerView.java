/*
 * A movable text item for the editors' canvas, sized to its text plus padding. Setters change the
 * paint or background and redraw, relaying out when the width can change. Touches go to its own
 * onTouch: down makes it the editor's selected text, moves past the touch slop drag it, and a lift
 * without a drag asks the editor to edit it. The editor is the view's context and must implement
 * TextEditorFragment.TextEditor for selecting and editing to work.
 */
package com.fenrolia.cakeanniversary.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenrolia.cakeanniversary.TextEditorFragment;

/**
 * A line of text laid over the editor's canvas, in its colour, on its background colour, in its
 * typeface. It is its own touch listener: a touch makes it its editor's current text, a finger
 * moves it, and a tap opens it in its editor.
 * While selected it draws a frame around itself.
 */
public class TextStickerView extends View implements View.OnTouchListener {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8 dp in pixels, on all four sides of the text.
     */
    private final int padding;
    private String text = "";
    private int backTextColor = Color.TRANSPARENT;
    /**
     * A new item starts selected, with its frame showing.
     */
    private boolean selected = true;
    /**
     * Finger offset inside the view at the down event, kept so the view does not jump to the
     * finger when dragged.
     */
    private float downX;
    private float downY;
    private boolean moved;

    public TextStickerView(Context context) {
        super(context);
        // 28 sp in pixels, following the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, getResources().getDisplayMetrics()));
        textPaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        padding = Math.round(8 * getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        this.text = text;
        // The measured size depends on the text width, so a new layout pass is needed.
        requestLayout();
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        // A colour change does not change the size, so only a redraw is requested.
        invalidate();
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public void setBackTextColor(int color) {
        backTextColor = color;
        invalidate();
    }

    public int getBackTextColor() {
        return backTextColor;
    }

    public void setTypefaceN(Typeface typeface) {
        textPaint.setTypeface(typeface);
        // A new typeface changes the text width, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public Typeface getTypeFace() {
        return textPaint.getTypeface();
    }

    /**
     * Hides the selection frame of the given text.
     */
    public void deselect(TextStickerView textSticker) {
        // Acts on the view passed in, not on this one.
        textSticker.selected = false;
        textSticker.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are not consulted. With a text width of 100 px at density 2,
        // the padding is 16 px and the width is 132 px.
        setMeasuredDimension(Math.round(textPaint.measureText(text)) + 2 * padding,
                Math.round(textPaint.descent() - textPaint.ascent()) + 2 * padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background fills the whole view, padding included.
        canvas.drawColor(backTextColor);
        // ascent is negative, so the baseline sits padding plus the font's ascent below the top.
        canvas.drawText(text, padding, padding - textPaint.ascent(), textPaint);
        if (selected) {
            // Inset by 1 px so the outer edge of the stroke is not cut off at the view's border.
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, framePaint);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - getX();
                downY = event.getRawY() - getY();
                moved = false;
                // Lets the editor deselect its previous text and make this one current.
                if (getContext() instanceof TextEditorFragment.TextEditor) {
                    ((TextEditorFragment.TextEditor) getContext()).selectText(this);
                }
                selected = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Nothing moves until the finger goes past the slop from the view's position; with
                // a slop of 16 px, a 10 px drift leaves the view in place. Once moved, the view
                // follows every move event.
                if (moved || Math.abs(x - getX()) > slop || Math.abs(y - getY()) > slop) {
                    moved = true;
                    setX(x);
                    setY(y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift without a drag counts as a tap and opens the text in the editor.
                if (!moved && getContext() instanceof TextEditorFragment.TextEditor) {
                    ((TextEditorFragment.TextEditor) getContext()).editSelectedText();
                }
                break;
            default:
                break;
        }
        // The down event is consumed so the move and up events of the same gesture also arrive
        // here.
        return true;
    }
}
