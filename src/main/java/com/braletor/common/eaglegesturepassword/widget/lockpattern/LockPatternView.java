/*
 * Touch events drive a small state machine. ACTION_DOWN clears any pattern on show and cancels a
 * pending clear, each move adds the dot under the finger through hitCell, and ACTION_UP hands a
 * copy of the path to the listener. onDraw reads the same state: it draws lines between the chosen
 * dots, then a trailing line to the finger while drawing is on, then every dot. The host can
 * answer with setPattern(ERROR) to tint the pattern and with postClearPatternRunnable to reset it
 * to DEFAULT after a delay.
 */
package com.braletor.common.eaglegesturepassword.widget.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.braletor.common.eaglegesturepassword.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 by 3 grid of dots on which the user draws a pattern by touch. The dots sit at the centres of
 * the nine equal squares of the view (which measures itself square). A stroke starts on the first dot
 * touched and takes every dot the finger passes over, each once; lifting the finger completes it.
 */
public class LockPatternView extends View {

    /**
     * One dot of the grid. There is one instance per dot, so lists of cells compare by position.
     */
    public static final class Cell {
        /**
         * Nine shared instances are created when the class loads, and Cell.of hands them out, so
         * contains and == compare cells by position.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * No bounds check here: callers pass rows and columns from 0 to 2 only.
         */
        private static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(List<Cell> pattern);
    }

    public enum DisplayMode {
        DEFAULT, ERROR
    }

    /**
     * Dots in the order they were touched, with no dot listed twice.
     */
    private final List<Cell> mPattern = new ArrayList<>();
    private DisplayMode mDisplayMode = DisplayMode.DEFAULT;
    private OnPatternListener mListener;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Only then do moves add dots and the
     * trailing line show.
     */
    private boolean mDrawing;
    /**
     * Last touch point, used both for hit testing and for the trailing line.
     */
    private float mTouchX;
    private float mTouchY;

    private int mNormalColor;
    private int mSelectedColor;
    private int mErrorColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable mClearPatternRunnable = new Runnable() {
        @Override
        public void run() {
            setPattern(DisplayMode.DEFAULT);
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNormalColor = ContextCompat.getColor(context, R.color.grey_a5a5a5);
        mSelectedColor = ContextCompat.getColor(context, R.color.white);
        mErrorColor = ContextCompat.getColor(context, R.color.red_f4333c);
    }

    /**
     * Colours as "#RRGGBB" for the idle dots, the drawn pattern and a wrong pattern; null keeps a
     * colour as it is.
     */
    public void setPaintColors(String normalColor, String selectedColor, String errorColor) {
        if (normalColor != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
            mNormalColor = Color.parseColor(normalColor);
        }
        if (selectedColor != null) {
            mSelectedColor = Color.parseColor(selectedColor);
        }
        if (errorColor != null) {
            mErrorColor = Color.parseColor(errorColor);
        }
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    /**
     * ERROR shows the drawn pattern as wrong; DEFAULT clears it.
     */
    public void setPattern(DisplayMode mode) {
        mDisplayMode = mode;
        if (mode == DisplayMode.DEFAULT) {
            mPattern.clear();
        }
        invalidate();
    }

    public void postClearPatternRunnable(long delayMillis) {
        // Any earlier clear still pending is dropped first, so only the latest delay counts.
        removePostClearPatternRunnable();
        postDelayed(mClearPatternRunnable, delayMillis);
    }

    public void removePostClearPatternRunnable() {
        removeCallbacks(mClearPatternRunnable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // With an unbounded height, as inside a scroll view, the width alone sets the square's
        // side; otherwise the shorter side does.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = getMeasuredWidth();
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        // Uses the width alone and relies on onMeasure having made the view square.
        return getWidth() / 3f;
    }

    private float centerX(Cell cell) {
        return (cell.column + 0.5f) * cellSize();
    }

    private float centerY(Cell cell) {
        return (cell.row + 0.5f) * cellSize();
    }

    /**
     * The dot whose circle (a third of its square across) holds the point, or null.
     */
    private Cell hitCell(float x, float y) {
        float size = cellSize();
        // The cast truncates toward zero, so x between -size and 0 still gives column 0; the x < 0
        // and y < 0 checks catch those points.
        int column = (int) (x / size);
        int row = (int) (y / size);
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return null;
        }
        Cell cell = Cell.of(row, column);
        float dx = x - centerX(cell);
        float dy = y - centerY(cell);
        // Example: a 300 px view has 100 px squares, so the dot at (1,1) is centred at (150,150)
        // and takes points within 33.3 px of it; (180,160) is 31.6 px away and hits.
        return dx * dx + dy * dy <= (size / 3) * (size / 3) ? cell : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no touches and leaves the pattern as it is.
        if (!isEnabled()) {
            return false;
        }
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke cancels any pending clear, so it cannot wipe the pattern being
                // drawn.
                removePostClearPatternRunnable();
                mPattern.clear();
                mDisplayMode = DisplayMode.DEFAULT;
                mDrawing = true;
                addTouchedCell();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    addTouchedCell();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    // The lift point is tested too, so a dot reached only by the last event is
                    // kept.
                    addTouchedCell();
                    mDrawing = false;
                    if (!mPattern.isEmpty() && mListener != null) {
                        // The listener gets a copy, so later touches don't change its list. A
                        // stroke that hit no dot is not reported.
                        mListener.onPatternComplete(new ArrayList<>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancelling drops the stroke without telling the listener.
                mDrawing = false;
                mPattern.clear();
                break;
            default:
                // Other actions, such as extra pointers, return false, leave the state alone and
                // skip the redraw.
                return false;
        }
        invalidate();
        return true;
    }

    private void addTouchedCell() {
        Cell cell = hitCell(mTouchX, mTouchY);
        // Only the dot under the current sample is tested, so a fast move can pass over dots
        // between samples. A dot already taken adds nothing.
        if (cell == null || mPattern.contains(cell)) {
            return;
        }
        // onPatternStart fires once per stroke, on its first dot. If ACTION_DOWN misses every dot,
        // it fires later, on the first dot the stroke reaches.
        if (mPattern.isEmpty() && mListener != null) {
            mListener.onPatternStart();
        }
        mPattern.add(cell);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        // ERROR tints both the lines and the chosen dots with the error colour.
        int patternColor = mDisplayMode == DisplayMode.ERROR ? mErrorColor : mSelectedColor;
        mPaint.setStrokeWidth(size / 30);
        mPaint.setColor(patternColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // Lines are drawn first, so the dots are painted over their ends.
        for (int i = 1; i < mPattern.size(); i++) {
            canvas.drawLine(centerX(mPattern.get(i - 1)), centerY(mPattern.get(i - 1)),
                    centerX(mPattern.get(i)), centerY(mPattern.get(i)), mPaint);
        }
        if (mDrawing && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), mTouchX, mTouchY, mPaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                Cell cell = Cell.of(row, column);
                boolean selected = mPattern.contains(cell);
                mPaint.setColor(selected ? patternColor : mNormalColor);
                mPaint.setStyle(Paint.Style.STROKE);
                // The ring's radius is a quarter of the square and the filled centre's is a tenth:
                // 25 px and 10 px for 100 px squares.
                canvas.drawCircle(centerX(cell), centerY(cell), size / 4, mPaint);
                if (selected) {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX(cell), centerY(cell), size / 10, mPaint);
                }
            }
        }
    }
}
