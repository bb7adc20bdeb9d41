/*
 * Text view that draws with an icon font loaded from the app's assets. The XML constructor reads
 * an optional module-name attribute and builds an asset path from it; with no path, getTypeface
 * falls back to a fixed default file. If loading fails, an error is logged and the view keeps its
 * current typeface.
 */
package com.braletor.eagle.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.utils.L;

public class IconFontTextView extends AppCompatTextView {

    String mFontPath;

    public IconFontTextView(Context context) {
        // Passes null attrs, so the attribute loop finds nothing and the default font path is
        // used.
        this(context, null);
    }

    /**
     * Static and synchronized, so calls from every instance run one at a time; it loads a new
     * Typeface on each call with no caching, and returns null for a null context or an asset that
     * fails to load.
     */
    public static synchronized Typeface getTypeface(Context context, String fontPath) {
        if (context == null) {
            return null;
        }

        // A null or empty path selects the default font file.
        String path = TextUtils.isEmpty(fontPath) ? "fonts/iconfont.ttf" : fontPath;

        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
        } catch (Exception e) {
            L.e("IconFontTextView", "cannot find iconfont!");
        }
        return typeface;
    }

    private void init(String fontPath) {
        Typeface typeface = getTypeface(getContext(), fontPath);
        if (typeface != null) {
            setTypeface(typeface);
            // Font padding is removed only when the font loaded, so icon glyphs are not given
            // extra vertical space.
            setIncludeFontPadding(false);
        }
    }

    /**
     * Stores the path and reloads at once; a failed load leaves the current typeface in place.
     */
    public void setFontPath(String fontPath) {
        this.mFontPath = fontPath;
        init(fontPath);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconFontTextView);
        int indexCount = typedArray.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.IconFontTextView_fontModuleName) {
                // The attribute value becomes a prefix: a value of base gives
                // base-fonts/iconfont.ttf.
                mFontPath = typedArray.getString(index) + "-fonts/iconfont.ttf";
            }
        }
        // Recycled before init runs, and the typed array must not be read after this.
        typedArray.recycle();

        init(mFontPath);
    }
}
