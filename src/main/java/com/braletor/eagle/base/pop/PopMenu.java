/*
 * Builds a full-screen overlay on the first show() and reuses it afterwards: show() attaches it to
 * the activity's content view, hide() detaches it, and isShowing() is true while it has a parent.
 * Items are laid out in rows of equal-width cells, a new row every mColumnCount items. Each cell
 * hides the menu before notifying the listener with its index. Instances come only from Builder,
 * which refuses to build without an activity.
 */
package com.braletor.eagle.base.pop;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of items over the whole activity: a dimmed backdrop with a panel of items at the bottom.
 * Tapping an item hides the menu and calls the listener; tapping the backdrop hides it.
 */
public class PopMenu {
    private static final int DEFAULT_COLUMNS = 4;

    private final Activity mActivity;
    private final List<PopMenuItem> mItems;
    private final PopMenuItemListener mListener;
    private final int mColumnCount;
    private FrameLayout mOverlay;

    private PopMenu(Builder builder) {
        mActivity = builder.activity;
        // Copies the builder's list, so items added to the Builder after build() do not change
        // this menu.
        mItems = new ArrayList<>(builder.items);
        mListener = builder.listener;
        mColumnCount = builder.columnCount > 0 ? builder.columnCount : DEFAULT_COLUMNS;
    }

    public boolean isShowing() {
        // Showing means attached; hide() detaches the overlay but keeps it, so the next show()
        // reuses the same views.
        return mOverlay != null && mOverlay.getParent() != null;
    }

    public void show() {
        if (isShowing()) return;
        if (mOverlay == null) {
            // Built only once, because the item list cannot change after construction.
            mOverlay = createOverlay();
        }
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // Added last to the content frame, so the overlay is drawn over the page and fills it.
        content.addView(mOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (isShowing()) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
    }

    private FrameLayout createOverlay() {
        FrameLayout overlay = new FrameLayout(mActivity);
        overlay.setBackgroundColor(0x99000000);
        // Clickable, so the overlay takes every touch and the page underneath gets none while the
        // menu is up.
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> hide());

        LinearLayout panel = new LinearLayout(mActivity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        // Clickable, so taps on the panel's padding or spacers stop here instead of reaching the
        // backdrop and closing the menu.
        panel.setClickable(true);
        int padding = dp(16);
        panel.setPadding(0, padding, 0, padding);
        LinearLayout row = null;
        for (int i = 0; i < mItems.size(); i++) {
            // For example, 6 items with 4 columns start rows at i = 0 and i = 4.
            if (i % mColumnCount == 0) {
                row = new LinearLayout(mActivity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Width 0 with weight 1 gives every cell the same share of the row.
            row.addView(createItemView(i), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // empty cells keep the last row's items as wide as the others
        for (int i = mItems.size() % mColumnCount; i > 0 && i < mColumnCount; i++) {
            // For 6 items with 4 columns the loop starts at 2 and adds spacers at 2 and 3, filling
            // the row to 4 cells; with a full last row, or no items, it starts at 0 and does not
            // run.
            row.addView(new View(mActivity), new LinearLayout.LayoutParams(0, 0, 1));
        }
        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return overlay;
    }

    private View createItemView(final int position) {
        PopMenuItem item = mItems.get(position);
        LinearLayout cell = new LinearLayout(mActivity);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(0, dp(8), 0, dp(8));
        ImageView icon = new ImageView(mActivity);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (item.getIcon() != null) {
            icon.setImageBitmap(item.getIcon());
        }
        cell.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        TextView title = new TextView(mActivity);
        title.setText(item.getTitle());
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(6);
        cell.addView(title, titleParams);
        cell.setOnClickListener(v -> {
            // Hides first, so the listener runs with the menu already closed and may call show()
            // again.
            hide();
            if (mListener != null) {
                mListener.onItemClick(PopMenu.this, position);
            }
        });
        return cell;
    }

    private int dp(int value) {
        // Adds 0.5 before the cast to round to the nearest pixel; for example 6 dp at density
        // 2.625 gives 15.75 + 0.5 = 16.25, which becomes 16 px.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        private Activity activity;
        private final List<PopMenuItem> items = new ArrayList<>();
        private PopMenuItemListener listener;
        private int columnCount;

        public Builder attachToActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder addMenuItem(PopMenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setOnItemClickListener(PopMenuItemListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Items per row; 0 or less gives 4.
         */
        public Builder columnCount(int columnCount) {
            this.columnCount = columnCount;
            return this;
        }

        public PopMenu build() {
            // Required, because every view of the menu is created with this activity and attached
            // to its content view.
            if (activity == null) {
                throw new IllegalStateException("PopMenu needs attachToActivity");
            }
            return new PopMenu(this);
        }
    }
}
