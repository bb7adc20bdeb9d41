/*
 * Draws a scanner overlay on top of the library view finder. After the base drawing, it paints an
 * animated scan line and an optional tip text around a framing rect. This class computes that rect
 * itself and writes it into the base class by reflection. setIsBarcode picks the box height, tip
 * text, line bitmap and frame delay for QR or barcode mode, and onSizeChanged puts the line back
 * at the frame's starting edge. Each onDraw draws, then moveScanLine advances the line one step
 * and schedules the next redraw of the frame area, which keeps the animation running.
 */
package com.braletor.tools.eagleqrcode;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.ScreenUtil;

import java.lang.reflect.Field;

import me.dm7.barcodescanner.core.DisplayUtils;
import me.dm7.barcodescanner.core.ViewFinderView;

public class CustomViewFinderView extends ViewFinderView {
    /**
     * Size in sp for the trade-mark paint; init converts it to pixels with the display metrics.
     */
    public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
    public static final String TRADE_MARK_TEXT = "ZXing";
    /**
     * White, antialiased paint used only for the trade-mark text; its text size is set in init.
     */
    public final Paint PAINT = new Paint();
    private int mToolbarHeight;
    private boolean mIsOnlyDecodeScanBoxArea;
    /**
     * Shared paint for the scan line and the tip background; each path sets its own color and
     * style before drawing, because the other path leaves them changed.
     */
    private Paint mPaint;

    private int mTopOffset;//扫描框距离屏幕顶部高度
    private int mRectWidth;//扫描框宽度
    private int mBarcodeRectHeight;//条形码扫描框高度
    private int mRectHeight;//扫描框高度
    private int mMaskColor;//背景颜色
    private int mCornerColor;//扫描框4个角的颜色
    private int mCornerLength;//扫描框4个角的长度
    private int mCornerSize;//扫描框4个角的宽度
    private int mScanLineSize;//扫描线的宽度或者高度
    private int mScanLineColor;//扫描线颜色
    private int mScanLineMargin;//扫描线距离上下或者左右边框的距离
    /**
     * Inset from each framing rect edge, used for every start position and bound of the scan line.
     */
    private float mHalfCornerSize;
    private Bitmap mScanLineBitmap;
    private Drawable mCustomScanLineDrawable;
    private boolean mIsShowDefaultScanLineDrawable;
    private Bitmap mOriginQRCodeScanLineBitmap;
    private Bitmap mOriginBarCodeScanLineBitmap;
    private Bitmap mGridScanLineBitmap;
    private Drawable mCustomGridScanLineDrawable;
    private boolean mIsShowDefaultGridScanLineDrawable;
    private Bitmap mOriginQRCodeGridScanLineBitmap;
    private Bitmap mOriginBarCodeGridScanLineBitmap;

    private int mBorderSize;
    private int mBorderColor;

    /**
     * Current top of the horizontal line in QR mode, in view pixels; it is reset in onSizeChanged
     * and advanced in moveScanLine.
     */
    private float mScanLineTop;
    /**
     * Current left of the vertical line in barcode mode, handled the same way as mScanLineTop.
     */
    private float mScanLineLeft;

    private int mAnimTime;
    private int mAnimDelayTime;
    private boolean mIsCenterVertical;
    private boolean mIsBarcode;
    /**
     * Pixels moved per frame; in reverse mode its sign flips at each edge, so it also holds the
     * direction.
     */
    private int mMoveStepDistance;

    private String mTipText;
    private int mTipTextSize;
    private int mTipTextColor;
    /**
     * Laid-out tip text, rebuilt only in setIsBarcode and only when the tip text is not empty.
     */
    private StaticLayout mTipTextSl;
    private boolean mIsTipTextBelowRect;
    private int mTipTextMargin;
    private boolean mIsShowTipTextAsSingleLine;
    private int mTipBackgroundColor;
    private boolean mIsShowTipBackground;
    private boolean mIsScanLineReverse;
    private TextPaint mTipPaint;
    private int mTipBackgroundRadius;
    /**
     * Leading edge of the grid bitmap reveal: the right edge in barcode mode, the bottom edge in
     * QR mode.
     */
    private float mGridScanLineRight;
    private float mGridScanLineBottom;
    private String mBarCodeTipText;
    private String mQRCodeTipText;
    /**
     * Negative 25dp; updateFramingRect adds it to left and top and subtracts it from right and
     * bottom, so the rect grows by 25dp on every side.
     */
    private int mOffset;

    public CustomViewFinderView(Context context) {
        this(context, null);
    }

    /**
     * init must run first, because setIsBarcode reads mRectWidth, mAnimTime and mMoveStepDistance
     * to derive the box height and the frame delay; passing false starts in QR mode.
     */
    public CustomViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setIsBarcode(false);
    }

    private void init(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mMaskColor = Color.parseColor("#33FFFFFF");
        mCornerColor = Color.WHITE;
        mCornerLength = ScreenUtil.dip2px(context, 20);
        mCornerSize = ScreenUtil.dip2px(context, 3);
        mScanLineSize = ScreenUtil.dip2px(context, 1);
        mScanLineColor = Color.WHITE;
        mTopOffset = ScreenUtil.dip2px(context, 90);
        mRectWidth = ScreenUtil.dip2px(context, 200);
        mBarcodeRectHeight = ScreenUtil.dip2px(context, 140);
        mScanLineMargin = 0;
        mIsShowDefaultScanLineDrawable = false;
        mCustomScanLineDrawable = null;
        mScanLineBitmap = null;
        mBorderSize = ScreenUtil.dip2px(context, 1);
        mBorderColor = Color.WHITE;
        mAnimTime = 1000;
        mIsCenterVertical = false;
        mToolbarHeight = 0;
        mIsBarcode = false;
        mMoveStepDistance = ScreenUtil.dip2px(context, 2);
        mTipText = null;
        mTipTextSize = ScreenUtil.sp2px(context, 14);
        mTipTextColor = Color.WHITE;
        mIsTipTextBelowRect = false;
        mTipTextMargin = ScreenUtil.dip2px(context, 20);
        mIsShowTipTextAsSingleLine = false;
        mTipBackgroundColor = Color.parseColor("#22000000");
        mIsShowTipBackground = false;
        mIsScanLineReverse = false;
        mIsShowDefaultGridScanLineDrawable = false;
        mTipPaint = new TextPaint();
        mTipPaint.setAntiAlias(true);
        mTipBackgroundRadius = ScreenUtil.dip2px(context, 4);
        mIsOnlyDecodeScanBoxArea = false;

        PAINT.setColor(Color.WHITE);
        PAINT.setAntiAlias(true);
        // Converts 40sp to pixels, so the trade-mark text scales with the user's font setting.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        PAINT.setTextSize(px);
        // updateFramingRect reads this flag through mSquareViewFinder to choose a square or a wide
        // frame.
        setSquareViewFinder(true);
        // The border width is converted with the application context rather than the passed one.
        setBorderStrokeWidth(ScreenUtil.dip2px(BaseApplication.getDefault(), 2));
        mOffset = -ScreenUtil.dip2px(context, 25);
        // The same offset that grows the framing rect is handed to the base class.
        setViewFinderOffset(mOffset);
    }

    public void setIsBarcode(boolean isBarcode) {
        mIsBarcode = isBarcode;

        // A grid bitmap takes precedence over a plain line bitmap, and each call swaps in only one
        // of the two.
        if (mCustomGridScanLineDrawable != null || mIsShowDefaultGridScanLineDrawable) {
            if (mIsBarcode) {
                mGridScanLineBitmap = mOriginBarCodeGridScanLineBitmap;
            } else {
                mGridScanLineBitmap = mOriginQRCodeGridScanLineBitmap;
            }
        } else if (mCustomScanLineDrawable != null || mIsShowDefaultScanLineDrawable) {
            if (mIsBarcode) {
                mScanLineBitmap = mOriginBarCodeScanLineBitmap;
            } else {
                mScanLineBitmap = mOriginQRCodeScanLineBitmap;
            }
        }

        if (mIsBarcode) {
            mTipText = mBarCodeTipText;
            mRectHeight = mBarcodeRectHeight;
            // The delay per step is one full sweep time divided by the number of steps across the
            // box. Example: 1000 ms, a 6px step and a 600px width give 1000*6/600 = 10 ms. The
            // float math keeps the fraction until the cast truncates.
            mAnimDelayTime = (int) (1.0f * mAnimTime * mMoveStepDistance / mRectWidth);
        } else {
            mTipText = mQRCodeTipText;
            // A QR box is square, so its height equals its width and the vertical sweep uses that
            // height.
            mRectHeight = mRectWidth;
            mAnimDelayTime = (int) (1.0f * mAnimTime * mMoveStepDistance / mRectHeight);
        }

        // With empty tip text the old layout is kept, but drawTipText checks mTipText first, so
        // that layout is not drawn.
        if (!TextUtils.isEmpty(mTipText)) {
            if (mIsShowTipTextAsSingleLine) {
                // In single-line mode the layout spans the full screen width and is centered,
                // which is why drawTipText translates it by x = 0.
                mTipTextSl = new StaticLayout(mTipText, mTipPaint, BGAQRCodeUtil.getScreenResolution(getContext()).x, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            } else {
                // The wrap width leaves one radius of padding on each side, matching the left
                // shift of mTipBackgroundRadius in drawTipText.
                mTipTextSl = new StaticLayout(mTipText, mTipPaint, mRectWidth - mTipBackgroundRadius * 2, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
            }
        }

        if (mIsCenterVertical) {
            int screenHeight = BGAQRCodeUtil.getScreenResolution(getContext()).y;
            if (mToolbarHeight == 0) {
                // Example: a 1920px screen and a 600px box give a top of 660; a 168px toolbar adds
                // 84, giving 744.
                mTopOffset = (screenHeight - mRectHeight) / 2;
            } else {
                mTopOffset = (screenHeight - mRectHeight) / 2 + mToolbarHeight / 2;
            }
        }

        // postInvalidate is used so a redraw can be requested from any thread.
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The base draws its mask and frame first; the line and text go on top, and moveScanLine
        // comes last so the new position shows on the next frame.
        super.onDraw(canvas);
        drawScanLine(canvas);
        drawTipText(canvas);
        moveScanLine();
    }

    //画⼆维码/条形码的扫描线
    private void drawScanLine(Canvas canvas) {
        if (mIsBarcode) {
            // Barcode mode uses a vertical line that moves horizontally.
            if (mGridScanLineBitmap != null) {
                // The destination runs from the frame's left edge to the moving right edge, so the
                // grid seems to slide in with its right side leading.
                RectF destRectF = new RectF(getFramingRect().left + mHalfCornerSize + 0.5f, getFramingRect().top + mHalfCornerSize + mScanLineMargin, mGridScanLineRight, getFramingRect().bottom - mHalfCornerSize - mScanLineMargin);
                Rect srcRect = new Rect();
                // The source is the rightmost slice of the bitmap, as wide as the destination.
                // Example: for a 300px bitmap, a 120px destination uses source 180..300.
                srcRect.left = (int) (mGridScanLineBitmap.getWidth() - destRectF.width());
                srcRect.top = 0;
                srcRect.right = mGridScanLineBitmap.getWidth();
                srcRect.bottom = mGridScanLineBitmap.getHeight();
                // If the destination is wider than the bitmap, the whole bitmap is drawn at its
                // own width ending at the leading edge. Example: with a 400px destination, the
                // source becomes 0..300 and the left edge becomes right - 300.
                if (srcRect.left < 0) {
                    srcRect.left = 0;
                    destRectF.left = destRectF.right - srcRect.width();
                }
                canvas.drawBitmap(mGridScanLineBitmap, srcRect, destRectF, mPaint);
            } else if (mScanLineBitmap != null) {
                // The line bitmap keeps its own width and is stretched to the frame height.
                RectF destRectF = new RectF(mScanLineLeft, getFramingRect().top + mHalfCornerSize + mScanLineMargin, mScanLineLeft + mScanLineBitmap.getWidth(), getFramingRect().bottom - mHalfCornerSize - mScanLineMargin);
                canvas.drawBitmap(mScanLineBitmap, null, destRectF, mPaint);
            } else {
                // With no bitmap, a solid bar mScanLineSize wide is drawn in the line color.
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mScanLineColor);
                canvas.drawRect(mScanLineLeft, getFramingRect().top + mHalfCornerSize + mScanLineMargin, mScanLineLeft + mScanLineSize, getFramingRect().bottom - mHalfCornerSize - mScanLineMargin, mPaint);
            }
        } else {
            // QR mode mirrors barcode mode on the vertical axis: the grid is revealed downward to
            // mGridScanLineBottom.
            if (mGridScanLineBitmap != null) {
                RectF destRectF = new RectF(getFramingRect().left + mHalfCornerSize + mScanLineMargin, getFramingRect().top + mHalfCornerSize + 0.5f, getFramingRect().right - mHalfCornerSize - mScanLineMargin, mGridScanLineBottom);
                Rect srcRect = new Rect();
                srcRect.left = 0;
                // The source is the bottom slice of the bitmap, as tall as the destination; if the
                // destination is taller, the full bitmap ends at the leading edge.
                srcRect.top = (int) (mGridScanLineBitmap.getHeight() - destRectF.height());
                srcRect.right = mGridScanLineBitmap.getWidth();
                srcRect.bottom = mGridScanLineBitmap.getHeight();
                if (srcRect.top < 0) {
                    srcRect.top = 0;
                    destRectF.top = destRectF.bottom - srcRect.height();
                }
                canvas.drawBitmap(mGridScanLineBitmap, srcRect, destRectF, mPaint);
            } else if (mScanLineBitmap != null) {
                // The line bitmap keeps its own height and is stretched across the frame width.
                RectF destRectF = new RectF(getFramingRect().left + mHalfCornerSize + mScanLineMargin, mScanLineTop, getFramingRect().right - mHalfCornerSize - mScanLineMargin, mScanLineTop + mScanLineBitmap.getHeight());
                canvas.drawBitmap(mScanLineBitmap, null, destRectF, mPaint);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(mScanLineColor);
                canvas.drawRect(getFramingRect().left + mHalfCornerSize + mScanLineMargin, mScanLineTop, getFramingRect().right - mHalfCornerSize - mScanLineMargin, mScanLineTop + mScanLineSize, mPaint);
            }
        }
    }

    //画提⽰⽂字
    private void drawTipText(Canvas canvas) {
        // The layout is checked as well, because it is only built when tip text was present during
        // setIsBarcode.
        if (!TextUtils.isEmpty(mTipText) && mTipTextSl != null) {
            if (mIsTipTextBelowRect) {
                // 绘制提⽰⽂字背景
                if (mIsShowTipBackground) {
                    mPaint.setColor(mTipBackgroundColor);
                    mPaint.setStyle(Paint.Style.FILL);
                    if (mIsShowTipTextAsSingleLine) {
                        Rect textBound = new Rect();
                        mTipPaint.getTextBounds(mTipText, 0, mTipText.length(), textBound);
                        // Centers the text bounds on the canvas and then pads one radius to the
                        // left. Example: a 1080px canvas and 400px text give 340 - r.
                        float textLeft = (canvas.getWidth() - textBound.width()) / 2 - mTipBackgroundRadius;
                        RectF bgRect = new RectF(textLeft, getFramingRect().bottom + mTipTextMargin - mTipBackgroundRadius, textBound.width() + textLeft + mTipBackgroundRadius * 2, getFramingRect().bottom + mTipTextMargin + mTipTextSl.getHeight() + mTipBackgroundRadius);
                        canvas.drawRoundRect(bgRect, mTipBackgroundRadius, mTipBackgroundRadius, mPaint);
                    } else {
                        // A multi-line background spans exactly the framing rect width and pads
                        // one radius above and below the text.
                        RectF bgRect = new RectF(getFramingRect().left, getFramingRect().bottom + mTipTextMargin - mTipBackgroundRadius, getFramingRect().right, getFramingRect().bottom + mTipTextMargin + mTipTextSl.getHeight() + mTipBackgroundRadius);
                        canvas.drawRoundRect(bgRect, mTipBackgroundRadius, mTipBackgroundRadius, mPaint);
                    }
                }

                // 绘制提⽰⽂字
                canvas.save();
                if (mIsShowTipTextAsSingleLine) {
                    canvas.translate(0, getFramingRect().bottom + mTipTextMargin);
                } else {
                    canvas.translate(getFramingRect().left + mTipBackgroundRadius, getFramingRect().bottom + mTipTextMargin);
                }
                mTipTextSl.draw(canvas);
                canvas.restore();
            } else {
                // 绘制提⽰⽂字背景
                if (mIsShowTipBackground) {
                    mPaint.setColor(mTipBackgroundColor);
                    mPaint.setStyle(Paint.Style.FILL);
                    if (mIsShowTipTextAsSingleLine) {
                        Rect textBound = new Rect();
                        mTipPaint.getTextBounds(mTipText, 0, mTipText.length(), textBound);
                        float textLeft = (canvas.getWidth() - textBound.width()) / 2 - mTipBackgroundRadius;
                        RectF bgRect = new RectF(textLeft, getFramingRect().top - mTipTextMargin - mTipTextSl.getHeight() - mTipBackgroundRadius, textBound.width() + textLeft + mTipBackgroundRadius * 2, getFramingRect().top - mTipTextMargin + mTipBackgroundRadius);
                        canvas.drawRoundRect(bgRect, mTipBackgroundRadius, mTipBackgroundRadius, mPaint);
                    } else {
                        RectF bgRect = new RectF(getFramingRect().left, getFramingRect().top - mTipTextMargin - mTipTextSl.getHeight() - mTipBackgroundRadius, getFramingRect().right, getFramingRect().top - mTipTextMargin + mTipBackgroundRadius);
                        canvas.drawRoundRect(bgRect, mTipBackgroundRadius, mTipBackgroundRadius, mPaint);
                    }
                }

                // 绘制提⽰⽂字
                canvas.save();
                if (mIsShowTipTextAsSingleLine) {
                    // Moves up by the layout height, so the bottom of the text sits mTipTextMargin
                    // above the frame top.
                    canvas.translate(0, getFramingRect().top - mTipTextMargin - mTipTextSl.getHeight());
                } else {
                    canvas.translate(getFramingRect().left + mTipBackgroundRadius, getFramingRect().top - mTipTextMargin - mTipTextSl.getHeight());
                }
                mTipTextSl.draw(canvas);
                canvas.restore();
            }
        }
    }

    //改变扫描线位置
    private void moveScanLine() {
        if (mIsBarcode) {
            // A grid reveal only moves forward and wraps back to the start edge once it passes the
            // far edge.
            if (mGridScanLineBitmap != null) {
                mGridScanLineRight += mMoveStepDistance;
                if (mGridScanLineRight > getFramingRect().right - mHalfCornerSize) {
                    mGridScanLineRight = getFramingRect().left + mHalfCornerSize + 0.5f;
                }
            } else {
                // The line extent is the bitmap's width when a bitmap is used, otherwise
                // mScanLineSize.
                mScanLineLeft += mMoveStepDistance;
                int scanLineSize = mScanLineSize;
                if (mScanLineBitmap != null) {
                    scanLineSize = mScanLineBitmap.getWidth();
                }

                // In reverse mode, crossing either edge flips the step sign, so the line bounces
                // instead of wrapping. The line stays past the edge for one frame and the next
                // step brings it back.
                if (mIsScanLineReverse) {
                    if (mScanLineLeft + scanLineSize > getFramingRect().right - mHalfCornerSize || mScanLineLeft < getFramingRect().left + mHalfCornerSize) {
                        mMoveStepDistance = -mMoveStepDistance;
                    }
                } else {
                    if (mScanLineLeft + scanLineSize > getFramingRect().right - mHalfCornerSize) {
                        mScanLineLeft = getFramingRect().left + mHalfCornerSize + 0.5f;
                    }
                }
            }
        } else {
            if (mGridScanLineBitmap != null) {
                mGridScanLineBottom += mMoveStepDistance;
                if (mGridScanLineBottom > getFramingRect().bottom - mHalfCornerSize) {
                    mGridScanLineBottom = getFramingRect().top + mHalfCornerSize + 0.5f;
                }
            } else {
                mScanLineTop += mMoveStepDistance;
                int scanLineSize = mScanLineSize;
                if (mScanLineBitmap != null) {
                    scanLineSize = mScanLineBitmap.getHeight();
                }

                if (mIsScanLineReverse) {
                    if (mScanLineTop + scanLineSize > getFramingRect().bottom - mHalfCornerSize || mScanLineTop < getFramingRect().top + mHalfCornerSize) {
                        mMoveStepDistance = -mMoveStepDistance;
                    }
                } else {
                    if (mScanLineTop + scanLineSize > getFramingRect().bottom - mHalfCornerSize) {
                        mScanLineTop = getFramingRect().top + mHalfCornerSize + 0.5f;
                    }
                }
            }
        }

        // Redraws only the frame area after mAnimDelayTime ms, which calls onDraw and moveScanLine
        // again and keeps the loop going.
        postInvalidateDelayed(mAnimDelayTime, getFramingRect().left, getFramingRect().top, getFramingRect().right, getFramingRect().bottom);
    }

    /**
     * With a framing rect, the baseline sits one text size plus 10px below the frame bottom,
     * aligned with the frame's left edge; otherwise y stays at 10.
     */
    private void drawTradeMark(Canvas canvas) {

        float tradeMarkTop = 10;
        float tradeMarkLeft;

        Rect framingRect = getFramingRect();
        if (framingRect != null) {
            tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
            tradeMarkLeft = framingRect.left;
        } else {
            tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
        }
        canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Super runs first, so the scan line starts from the framing rect held for the new size.
        // The grid bottom starts at the same place, and the grid right starts at the line's left.
        mScanLineTop = getFramingRect().top + mHalfCornerSize + 0.5f;
        mGridScanLineBottom = mScanLineTop;
        mScanLineLeft = getFramingRect().left + mHalfCornerSize + 0.5f;
        mGridScanLineRight = mScanLineLeft;
    }

    @Override
    public synchronized void updateFramingRect() {
        Point point = new Point(getWidth(), getHeight());
        int screenOrientation = DisplayUtils.getScreenOrientation(getContext());

        int width;
        int height;
        if (mSquareViewFinder) {
            if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (getHeight() * 0.625f);
                width = height;
            } else {
                width = (int) (getWidth() * 0.625f);
                height = width;
            }
        } else {
            if (screenOrientation != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (getHeight() * 0.625f);
                width = (int) (1.4f * height);
            } else {
                width = (int) (getWidth() * 0.75f);
                height = (int) (0.75f * width);
            }
        }
        // A side larger than the view is clamped to the view size minus 50px.
        if (width > getWidth()) {
            width = getWidth() - 50;
        }

        if (height > getHeight()) {
            height = getHeight() - 50;
        }

        // The frame is centered horizontally, while its top is a fixed 120dp from the view top.
        int leftOffset = (point.x - width) / 2;
        int topOffset = ScreenUtil.dip2px(getContext(), 120);

        // Example at density 3 (offset -75), portrait, square 675: left 202-75=127, right
        // 202+675+75=952, top 360-75=285, bottom 360+675+75=1110.
        Rect mFramingRect = new Rect(leftOffset + mOffset, topOffset + mOffset, leftOffset + width - mOffset, topOffset + height - mOffset);

        // The private base field is set by reflection so that the base drawing and getFramingRect
        // use this rect. On failure the stack trace is printed and the earlier rect stays in
        // place.
        try {
            // 获取字节码文件对象
            Class<?> clazz = Class.forName("me.dm7.barcodescanner.core.ViewFinderView");
            // 获取属性名为：mFramingRect的字段
            Field field = clazz.getDeclaredField("mFramingRect");
            // 设置字段可反射操作
            field.setAccessible(true);
            // 给字段赋值
            field.set(CustomViewFinderView.this, mFramingRect);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
