/*
 * The EditText keeps the text and the input handling, while this class replaces the look: the
 * cursor and background are hidden and onDraw paints the boxes itself. mMaxCount drives three
 * things that have to agree: the length filter, the measured width (one square box per character)
 * and the number of boxes drawn. That is why setMaxCount resets the filter and also asks for a new
 * layout and a redraw. getPasswordString reads back whatever text was typed or set.
 */
package com.braletor.blockchains.bclwallet.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A row of boxes, one per character, up to {@code maxCount} characters (6 unless set). It is an
 * EditText, so it takes typing when the layout lets it and shows a given text when not. With a
 * password input type (numberPassword unless the layout sets android:inputType) each character
 * shows as a dot, otherwise as itself (the read-only door PIN).
 */
public class InputPasswordView extends AppCompatEditText {

    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Box count and length limit. setMaxCount keeps it at 1 or more, which the division in onDraw
     * depends on.
     */
    private int mMaxCount = 6;

    public InputPasswordView(Context context) {
        this(context, null);
    }

    public InputPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public InputPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2);
        mBoxPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        setCursorVisible(false);
        setBackground(null);
        // The length filter caps the text at mMaxCount characters, matching the number of boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxCount)});
        // Reads the raw XML attribute, so a layout's own inputType wins; only views without one
        // become numeric password fields.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square boxes by default: a box as wide as the view is high.
        int width = getPaddingLeft() + getPaddingRight() + mMaxCount * getMeasuredHeight();
        // Example: 6 boxes at a measured height of 48 px with 8 px padding on each side ask for
        // 304 px; resolveSize may still shrink that.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
    }

    public void setMaxCount(int maxCount) {
        // Values below 1 are raised to 1.
        mMaxCount = Math.max(1, maxCount);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxCount)});
        requestLayout();
        invalidate();
    }

    public String getPasswordString() {
        // Gives "" instead of null when there is no editable, so onDraw can take its length.
        return getText() == null ? "" : getText().toString();
    }

    private boolean isPassword() {
        // Masks away flags such as auto-correct so that only the class and variation are compared;
        // both the numeric and the text password variations count.
        int variation = getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float boxWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mMaxCount;
        // A one-pixel inset here, and on the left and right at the drawRect call, keeps the 2 px
        // box stroke from being clipped at the view's edges.
        float top = getPaddingTop() + 1;
        float bottom = getHeight() - getPaddingBottom() - 1;
        String text = getPasswordString();
        mTextPaint.setColor(getCurrentTextColor());
        mTextPaint.setTextSize(getTextSize());
        // Centres the glyphs vertically: ascent is negative, so subtracting half of descent plus
        // ascent moves the baseline down into the middle of the box.
        float baseline = (top + bottom) / 2 - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < mMaxCount; i++) {
            float left = getPaddingLeft() + i * boxWidth;
            canvas.drawRect(left + 1, top, left + boxWidth - 1, bottom, mBoxPaint);
            // Boxes past the end of the text are drawn empty.
            if (i >= text.length()) {
                continue;
            }
            float cx = left + boxWidth / 2;
            if (isPassword()) {
                // The dot's radius is an eighth of the box's smaller side.
                canvas.drawCircle(cx, (top + bottom) / 2, Math.min(boxWidth, bottom - top) / 8, mTextPaint);
            } else {
                canvas.drawText(text.substring(i, i + 1), cx, baseline, mTextPaint);
            }
        }
    }
}
