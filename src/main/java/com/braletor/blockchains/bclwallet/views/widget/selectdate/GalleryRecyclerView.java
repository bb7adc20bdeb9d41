/*
 * Configure it with the chained setters, attach an adapter and a layout manager, then call setUp
 * once. setUp wires four things: a LinearSnapHelper for centring, a child-attach listener that
 * gives each item a width of width / visibleItemCount, a scroll listener that reports the child
 * under the centre when scrolling stops, and a touch listener that feeds a gesture detector for
 * taps. It then posts selectItem(initPosition) so that it runs after the first layout. Selections
 * are reported through notifySelected, which ignores repeats of the same position. mTargetPosition
 * lets a later selectItem cancel the report of an earlier one that is still pending.
 */
package com.braletor.blockchains.bclwallet.views.widget.selectdate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.blockchains.bclwallet.views.widget.pickerview.listener.OnItemSelectedListener;

/**
 * Horizontal gallery: each item is one {@code visibleItemCount}-th of the width, the list snaps
 * so one item sits in the centre, and that centred item is the selection, reported to the
 * {@link OnItemSelectedListener} whenever it changes. A tap on an item goes to the
 * {@link OnItemClickListener}; {@link #selectItem(int)} scrolls an item to the centre.
 */
public class GalleryRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Position selected when setUp runs, so it has to be set before setUp.
     */
    private int mInitPosition;
    private int mVisibleItemCount = 1;
    /**
     * The last position reported. selectItem resets it to NO_POSITION so that its target is
     * reported even if it is the same item.
     */
    private int mSelectedPosition = NO_POSITION;
    /**
     * Target of the newest selectItem call; pending reports compare themselves against it.
     */
    private int mTargetPosition = NO_POSITION;
    private OnItemClickListener mItemClickListener;
    private OnItemSelectedListener mItemSelectedListener;
    /**
     * A second setUp call returns at once, so the listeners are never added twice.
     */
    private boolean mSetUp;

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryRecyclerView initPosition(int position) {
        mInitPosition = position;
        return this;
    }

    public GalleryRecyclerView setVisibleItemCount(int count) {
        mVisibleItemCount = Math.max(1, count);
        return this;
    }

    public GalleryRecyclerView setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public GalleryRecyclerView setItemSelectedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
        return this;
    }

    public void setUp() {
        if (mSetUp) {
            return;
        }
        mSetUp = true;
        // Content can scroll into the side padding, which lets the first and last items reach the
        // centre.
        setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(this);
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                int itemWidth = itemWidth();
                // The width is set as the item attaches. Before layout the width is 0 and the item
                // is left alone; for example, 1080 px with 5 visible items gives 216 px.
                if (itemWidth > 0 && view.getLayoutParams().width != itemWidth) {
                    view.getLayoutParams().width = itemWidth;
                    view.requestLayout();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // The child under the view's centre point is the selection; a gap (null)
                    // reports nothing.
                    View centre = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
                    if (centre != null) {
                        notifySelected(getChildAdapterPosition(centre));
                    }
                }
            }
        });
        final GestureDetector tapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                if (child != null && mItemClickListener != null) {
                    int position = getChildAdapterPosition(child);
                    if (position != NO_POSITION) {
                        mItemClickListener.onItemClick(child, position);
                    }
                }
                // Returning false leaves scrolls and flings to run as usual.
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                tapDetector.onTouchEvent(e);
                // The detector only watches, so the event still reaches the children and the
                // scrolling.
                return false;
            }
        });
        // Posted so that the view has a width when the first item is centred.
        post(new Runnable() {
            @Override
            public void run() {
                selectItem(mInitPosition);
            }
        });
    }

    /** Scrolls the item at position to the centre and reports it as the selection. */
    public void selectItem(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        int itemWidth = itemWidth();
        // Side padding is half of the leftover width: 1080 px with 216 px items gives 432 px on
        // each side, so an item at offset 0 from the padded start sits in the middle.
        int side = (getWidth() - itemWidth) / 2;
        if (getPaddingLeft() != side) {
            setPadding(side, getPaddingTop(), side, getPaddingBottom());
        }
        // Offset 0 from the padded start puts the item in the centre slot; other layout managers
        // only bring it into view.
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
        // Cleared so that notifySelected reports this target even if it matches the previous
        // selection.
        mSelectedPosition = NO_POSITION;
        mTargetPosition = position;
        final int target = position;
        // Reported once the scroll is laid out (or after a few tries), so the item's view holder
        // can be found.
        post(new Runnable() {
            private int tries;

            @Override
            public void run() {
                // A later selectItem call takes over.
                if (target != mTargetPosition) {
                    return;
                }
                // Waits while a layout is pending, for at most 5 reposts, then reports anyway; a
                // detached view reports at once.
                if (isLayoutRequested() && isAttachedToWindow() && tries++ < 5) {
                    post(this);
                    return;
                }
                notifySelected(target);
            }
        });
    }

    private int itemWidth() {
        // Integer division, which gives 0 until the view has been laid out.
        return getWidth() / mVisibleItemCount;
    }

    private void notifySelected(int position) {
        // NO_POSITION and repeats of the current selection are not reported.
        if (position == NO_POSITION || position == mSelectedPosition) {
            return;
        }
        mSelectedPosition = position;
        if (mItemSelectedListener != null) {
            mItemSelectedListener.onItemSelected(position);
        }
    }
}
