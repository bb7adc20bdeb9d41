/*
 * Builds and drives a custom action bar for a BaseActivity. initActionBar inflates one layout into
 * the support action bar and caches its child views in fields, and most other methods read those
 * fields, so it must run first; several setters dereference mTitle, mToolbar or the title
 * containers without a null check. The bar has three title modes sharing one slot: a single title,
 * a compound title of two stacked lines, and a horizontal title with two tappable halves. The
 * title setters switch visibility among these modes. Right-side menus are built from RightMenu
 * models into mToolbarMenuContainer; when there are too many, the extra ones move into a
 * PopupWindow that opens from an added overflow icon. When the host is a BaseTabActivity or
 * BaseMenuActivity, titles and menus are also recorded in the host's maps, keyed by the selected
 * position as a string.
 */
package com.braletor.eagle.base.utils;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseMenuActivity;
import com.braletor.eagle.base.core.BaseTabActivity;
import com.braletor.eagle.base.model.ActionBarModel;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.eagle.base.web.EagleWebViewActivity;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.braletor.eagle.base.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class ActionBarUtil {

    private static final String TAG = "ActionBarUtil";

    /**
     * Host activity, used for inflation, resources, back handling and navigateTo. It stays null
     * with the no-arg constructor, and initActionBar dereferences it.
     */
    private BaseActivity mContext;
    /**
     * Set by initActionBar; while non-null, it also marks the helper as already initialised.
     */
    private ActionBar mActionBar;
    private RelativeLayout mToolbar;
    private MarqueeTextView mTitle;
    private TextView mTitle1;
    private TextView mTitle2;
    private LinearLayout mTitleCompound;
    private LinearLayout mToolbarMenuContainer;
    private LinearLayout mTitleHorizontal;
    private TextView mTitleLeft;
    private TextView mTitleRight;
    private List<View> mMenuList;
    /**
     * Created on the first tap of the overflow icon. setRightMenu(List) dismisses it and sets it
     * to null whenever the menus are rebuilt.
     */
    private PopupWindow mPopupWindow;
    private ImageView mActionBarBack;

    public ActionBarUtil() {
    }

    public ActionBarUtil(BaseActivity context) {
        mContext = context;
    }

    /**
     * init the custom actionbar
     */
    public void initActionBar() {

        // Repeat calls return here, so the custom view is inflated and attached only once.
        if (mActionBar != null) {
            return;
        }
        mActionBar = mContext.getSupportActionBar();
        // getSupportActionBar returns null when the activity's theme has no action bar; in that
        // case every view field stays null.
        if (null != mActionBar) {
            // DISPLAY_SHOW_CUSTOM alone turns off the default title, home and logo, leaving only
            // the custom view.
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View view = LayoutInflater.from(mContext).inflate(R.layout.eagle_actionbar, null);
            mToolbar = view.findViewById(R.id.toolbar);
            mTitle = view.findViewById(R.id.toolbar_title);
            mTitle1 = view.findViewById(R.id.toolbar_title_top);
            mTitle2 = view.findViewById(R.id.toolbar_title_bottom);
            mTitleHorizontal = view.findViewById(R.id.toolbar_title_horizontal);
            mTitleLeft = view.findViewById(R.id.toolbar_title_left);
            mTitleRight = view.findViewById(R.id.toolbar_title_right);
            mActionBarBack = view.findViewById(R.id.toolbar_back);
            mTitleCompound = view.findViewById(R.id.toolbar_title_compound);
            mToolbarMenuContainer = view.findViewById(R.id.toolbar_menu_container);

            // MATCH_PARENT in both directions lets the custom view fill the whole bar instead of
            // wrapping its content.
            ActionBar.LayoutParams layoutParam = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            mActionBar.setCustomView(view, layoutParam);
            mActionBar.show();
        }
    }

    /**
     * get RootView of titlebar
     */
    public View getActionBarRootView() {
        // Null before initActionBar, or when the activity has no action bar.
        if (mToolbar != null) {
            return mToolbar;
        }
        return null;
    }

    /**
     * get custom actionbar
     */
    public ActionBar getCustomActionBar() {
        if (mActionBar != null) {
            return mActionBar;
        }
        return null;
    }

    /**
     * get title of actionbar
     */
    public MarqueeTextView getTitle() {
        return mTitle;
    }

    public LinearLayout getTitleHorizontal() {
        return mTitleHorizontal;
    }

    public PopupWindow getPopupWindow() {
        // Null until the overflow icon is first tapped, and null again after setRightMenu(List)
        // rebuilds the menus.
        if (mPopupWindow != null) {
            return mPopupWindow;
        }
        return null;
    }

    /**
     * get right menu count in actionbar
     */
    public int getRightMenuCount() {
        // Requires initActionBar to have found an action bar, because the container is not checked
        // for null here. The count includes the overflow icon when one was added.
        return mToolbarMenuContainer.getChildCount();
    }

    /**
     * hide Actionbar,the view of the custom layout will be invisible
     */
    public void hideActionBar() {
        // The status bar colour below is reset even when there is no action bar to hide.
        if (mActionBar != null && mActionBar.isShowing()) {
            mActionBar.hide();
        }
        //Set StatusBar default color
        StatusBarUtil.setBaseStatusBarColor(mContext);
    }

    /**
     * hide all right menus in actionbar
     */
    public void hideAllRightMenus() {
        if (mToolbarMenuContainer != null) {
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            mToolbarMenuContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void hideBackIcon() {
        if (mActionBarBack != null) {
            mActionBarBack.setVisibility(View.INVISIBLE);
        }
    }

    public void setActionBarTitleColor(int colorId) {
        // The int is passed straight to setTextColor as a packed ARGB colour; it is not resolved
        // as a resource id.
        mTitle.setTextColor(colorId);
    }

    public void setActionBarTitleColor(String color) {
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException for a string it cannot parse.
        mTitle.setTextColor(Color.parseColor(color));
    }

    /**
     * Update the title of actionbar
     */
    public void updateActionBarTitle(CharSequence title) {
        // A null title is ignored rather than clearing the text. Unlike setActionBarTitle, this
        // leaves title-mode visibility alone and updates no host map.
        if (null != title && mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void updateActionBarHorizontalTitle(CharSequence leftTitle, CharSequence rightTitle) {
        // Each half is updated on its own; a null side keeps its current text.
        if (null != leftTitle && mTitleLeft != null) {
            mTitleLeft.setText(leftTitle);
        }
        if (null != rightTitle && mTitleRight != null) {
            mTitleRight.setText(rightTitle);
        }
    }

    /**
     * Set the background of the actionbar by resource id
     */
    public void setBackground(int colorId) {
        // Takes a colour or drawable resource id. Unlike the String overload, it does not check
        // mToolbar for null.
        mToolbar.setBackgroundResource(colorId);
    }

    /**
     * Set the background color of the actionbar by color value
     */
    public void setBackground(String color) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(Color.parseColor(color));
        }
    }

    public void setBackIcon(View.OnClickListener listener) {
        if (mActionBarBack == null) {
            return;
        }
        mActionBarBack.setVisibility(View.VISIBLE);
        // A null listener installs the default back behaviour below, replacing any listener set
        // earlier.
        if (listener != null) {
            mActionBarBack.setOnClickListener(listener);
        } else {
            mActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A web view host gets goBack() instead of onBackPressed; ModuleContainer and
                    // every other host get onBackPressed.
                    if (mContext != null && mContext instanceof EagleWebViewActivity) {
                        ((EagleWebViewActivity) mContext).goBack();
                    } else if (mContext instanceof ModuleContainer) {
                        ((ModuleContainer) mContext).onBackPressed();
                    } else {
                        mContext.onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Set the custom title of actionbar,the compound and horizontal titles will be set to GONE
     *
     * @param title - the title of actionbar
     */
    public void setActionBarTitle(CharSequence title) {

        // Delegates with a null listener, so a click listener already on the title stays attached.
        setActionBarTitle(title, null);
    }

    /**
     * Set the custom title of actionbar,the compound and horizontal titles will be set to GONE
     *
     * @param title    - the title of actionbar
     * @param listener - the listener of title click
     */
    public void setActionBarTitle(CharSequence title, View.OnClickListener listener) {
        // Tab and menu hosts store the title under the selected position as a String key; for
        // example, position 2 is stored under "2". A null title is stored too, even though the
        // visible text below is then left unchanged.
        if (mContext instanceof BaseTabActivity) {
            BaseTabActivity context = (BaseTabActivity) mContext;
            context.getActionBarTitleMap().put(context.getSelectedPosition() + "", title);
        }
        // These are separate ifs, not else-if, so a host that is an instance of both types writes
        // to both maps.
        if (mContext instanceof BaseMenuActivity) {
            BaseMenuActivity context = (BaseMenuActivity) mContext;
            context.getActionBarTitleMap().put(context.getSelectedPosition() + "", title);
        }
        // Switches to single-title mode by removing the compound and horizontal titles from the
        // layout.
        mTitle.setVisibility(View.VISIBLE);
        mTitleCompound.setVisibility(View.GONE);
        mTitleHorizontal.setVisibility(View.GONE);

        if (null != title) {
            mTitle.setText(title);
        }
        // A null listener does not clear one already set.
        if (listener != null) {
            mTitle.setOnClickListener(listener);
        }
    }


    /**
     * Set the custom title, title size and title color of actionbar
     */
    public void setTitle(int title, int size, int color) {
        // Resource-id variant: a value of 0 keeps the current text, size or colour. Unlike
        // setActionBarTitle, it does not hide the horizontal title or touch the host maps.
        mTitle.setVisibility(View.VISIBLE);
        mTitleCompound.setVisibility(View.GONE);
        if (size != 0) {
            // getDimensionPixelSize already yields whole pixels, so the size is applied in PX
            // units to avoid scaling it a second time.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(size));
        }
        if (title != 0) {
            mTitle.setText(title);
        }
        if (color != 0) {
            // Resolves the colour resource id to its ARGB value before setting it.
            mTitle.setTextColor(mContext.getResources().getColor(color));
        }
    }

    public void setCompoundTitle(String title1, String title2, int sizeId1, int sizeId2, int title1ColorId, int title2ColorId) {
        // Two stacked lines. Zero ids and empty or null strings keep the current values; the
        // horizontal title's visibility is not changed, and nothing is recorded in the host maps.
        mTitle.setVisibility(View.GONE);
        mTitleCompound.setVisibility(View.VISIBLE);
        if (sizeId1 != 0) {
            mTitle1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(sizeId1));
        }
        if (sizeId2 != 0) {
            mTitle2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(sizeId2));
        }
        if (!TextUtils.isEmpty(title1)) {
            mTitle1.setText(title1);
        }
        if (!TextUtils.isEmpty(title2)) {
            mTitle2.setText(title2);
        }
        if (title1ColorId != 0) {
            mTitle1.setTextColor(mContext.getResources().getColor(title1ColorId));
        }
        if (title2ColorId != 0) {
            mTitle2.setTextColor(mContext.getResources().getColor(title2ColorId));
        }
    }

    /**
     * Each tap paints the tapped half with colorLeftTitleFocused and the other with
     * colorLeftTitleUnFocused before calling the listener. Neither half is coloured until the
     * first tap. The listener is called on every tap without a null check, so it must be non-null.
     */
    public void setActionBarHorizontalTitle(CharSequence leftTitle, CharSequence rightTitle, final OnHorizontalTitleClickListener onHorizontalTitleClickListener) {

        mTitle.setVisibility(View.GONE);
        mTitleCompound.setVisibility(View.GONE);
        mTitleHorizontal.setVisibility(View.VISIBLE);

        if (null != leftTitle) {
            mTitleLeft.setText(leftTitle);
        }
        if (null != rightTitle) {
            mTitleRight.setText(rightTitle);
        }

        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleLeft.setTextColor(mContext.getResources().getColor(R.color.colorLeftTitleFocused));
                mTitleRight.setTextColor(mContext.getResources().getColor(R.color.colorLeftTitleUnFocused));
                onHorizontalTitleClickListener.onLeftTitleClicked(mTitleLeft, mTitleRight);
            }
        });
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleRight.setTextColor(mContext.getResources().getColor(R.color.colorLeftTitleFocused));
                mTitleLeft.setTextColor(mContext.getResources().getColor(R.color.colorLeftTitleUnFocused));
                onHorizontalTitleClickListener.onRightTitleClicked(mTitleLeft, mTitleRight);
            }
        });
    }

    /**
     * show Actionbar,the view of the custom layout will be visible
     */
    public void showActionBar() {
        // The isShowing check skips a redundant show call.
        if (mActionBar != null && !mActionBar.isShowing()) {
            mActionBar.show();
        }
    }

    public void showAllRightMenus() {
        if (mToolbarMenuContainer != null) {
            mToolbarMenuContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showBackIcon() {
        if (mActionBarBack != null) {
            mActionBarBack.setVisibility(View.VISIBLE);
        }
    }

    public void setRightMenu(final List<RightMenu> menus, final OnMenuClickListener onMenuClickListener) {
        // An empty list is only logged and then carries on: it clears the container, stores an
        // empty model in the host map and sets zero padding. Only null returns here.
        if (null == menus || menus.isEmpty()) {
            L.e(TAG, "params list can not be null or empty");
            if (null == menus) {
                return;
            }
        }
        if (mToolbarMenuContainer == null) {
            return;
        }

        // Stores the list and listener under the selected position key, the same way
        // setActionBarTitle stores titles.
        if (mContext instanceof BaseTabActivity) {
            BaseTabActivity context = (BaseTabActivity) mContext;
            ActionBarModel actionBarModel = new ActionBarModel();
            actionBarModel.setMenuList(menus);
            actionBarModel.setOnMenuClickListener(onMenuClickListener);
            context.getActionBarMenuMap().put(context.getSelectedPosition() + "", actionBarModel);
        }
        if (mContext instanceof BaseMenuActivity) {
            BaseMenuActivity context = (BaseMenuActivity) mContext;
            ActionBarModel actionBarModel = new ActionBarModel();
            actionBarModel.setMenuList(menus);
            actionBarModel.setOnMenuClickListener(onMenuClickListener);
            context.getActionBarMenuMap().put(context.getSelectedPosition() + "", actionBarModel);
        }

        // Equal padding of 50dp per menu on both sides keeps the title centred. It counts every
        // menu passed in, including those sent to the popup, using the system display density. For
        // example, 3 menus at density 2.0 give 3*50*2 = 300 px on each side.
        if (mTitle.getVisibility() == View.VISIBLE) {
            mTitle.setPadding((int) (menus.size() * 50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (menus.size() * 50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }
        if (mTitleHorizontal.getVisibility() == View.VISIBLE) {
            mTitleHorizontal.setPadding((int) (menus.size() * 50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (menus.size() * 50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }

        // Removes the old inline views and drops the old popup, so it is rebuilt from the new list
        // on the next overflow tap.
        mToolbarMenuContainer.removeAllViews();
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
        final ArrayList<RightMenu> expandableList = new ArrayList<>();
        int visibleCount = 0;
        // At most two menus are shown directly; the rest go into the popup
        for (int i = 0; i < menus.size(); i++) {
            final RightMenu rightMenu = menus.get(i);
            // Overwrites each model's id with its list index, so onMenuClick receives 0, 1, 2 and
            // so on in input order. This changes the caller's RightMenu objects.
            rightMenu.setId(i);
            // Example with three non-expandable menus A, B, C: A goes inline (visibleCount 0 to
            // 1), and B and C take the visibleCount==1 and size>2 branch into the popup. The
            // result is one inline menu plus the overflow icon. With exactly two non-expandable
            // menus, both go inline and no overflow icon is added.
            if (visibleCount >= 2 || rightMenu.isExpandable()) {
                rightMenu.setSizeId(R.dimen.text_size_21);
                expandableList.add(rightMenu);
            } else {
                if (visibleCount == 1 && menus.size() > 2) {
                    rightMenu.setSizeId(R.dimen.text_size_21);
                    expandableList.add(rightMenu);
                } else {
                    visibleCount++;
                    addToContainer(rightMenu, onMenuClickListener);
                }
            }
        }
        // The overflow icon carries only an iconfont glyph and a colour. Its click handler is the
        // internal one below, so the caller's listener is never told about taps on it.
        if (expandableList.size() > 0) {
            RightMenu expend = new RightMenu();
            expend.setIconId(R.string.iconfont_add);
            expend.setColorId(R.color.colorRightMenu);
            addToContainer(expend, new OnMenuClickListener() {
                @Override
                public void onMenuClick(int id) {
                    // After the first tap, the existing popup is toggled instead of rebuilt.
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        } else {
                            // Anchored at the top right and pushed down by the status bar height
                            // plus the action bar height, so it opens just below the bar.
                            mPopupWindow.showAtLocation(mToolbarMenuContainer, Gravity.TOP | Gravity.RIGHT, 0, ScreenUtil.getStatusBarHeight(mContext) + mActionBar.getHeight());
                        }
                        return;
                    }
                    // First tap: builds a vertical list with one row per queued menu.
                    final LinearLayout layout = new LinearLayout(mContext);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    for (int i = 0; i < expandableList.size(); i++) {
                        View view = LayoutInflater.from(mContext).inflate(R.layout.pop_right_menu, null);
                        IconFontTextView icon = view.findViewById(R.id.icon);
                        TextView dsc = view.findViewById(R.id.dsc);
                        final RightMenu rightMenu = expandableList.get(i);
                        // The icon string is preferred over the icon resource id; a row with
                        // neither keeps the layout's default text. The description follows the
                        // same rule with title and titleId.
                        if (!TextUtils.isEmpty(rightMenu.getIcon())) {
                            icon.setText(rightMenu.getIcon());
                        } else if (rightMenu.getIconId() != 0) {
                            icon.setText(rightMenu.getIconId());
                        }
                        if (!TextUtils.isEmpty(rightMenu.getTitle())) {
                            dsc.setText(rightMenu.getTitle());
                        } else if (rightMenu.getTitleId() != 0) {
                            dsc.setText(rightMenu.getTitleId());
                        }
                        layout.addView(view);
                        // A divider goes between rows but not after the last one; for example,
                        // three rows get two dividers.
                        if (i < expandableList.size() - 1) {
                            View line = LayoutInflater.from(mContext).inflate(R.layout.line, layout, false);
                            layout.addView(line, ScreenUtil.dip2px(mContext, 150), ScreenUtil.dip2px(mContext, 0.5f));
                        }

                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup is dismissed first. The listener then gets the row's
                                // list index, and if the menu has a URL the host navigates with
                                // its request code and bundle.
                                mPopupWindow.dismiss();
                                if (onMenuClickListener != null) {
                                    onMenuClickListener.onMenuClick(rightMenu.getId());
                                }

                                if (!TextUtils.isEmpty(rightMenu.getUrl())) {
                                    mContext.navigateTo(rightMenu.getUrl(), rightMenu.getRequestCode(), rightMenu.getBundle());
                                }
                            }
                        });
                    }
                    layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setBackgroundDrawable(null);
                    // Same placement as later toggles, so the popup opens in the same spot each
                    // time.
                    mPopupWindow.showAtLocation(mToolbarMenuContainer, Gravity.TOP | Gravity.RIGHT, 0, ScreenUtil.getStatusBarHeight(mContext) + mActionBar.getHeight());
                }
            });
        }
        // Re-shows the container in case hideAllRightMenus made it invisible.
        mToolbarMenuContainer.setVisibility(View.VISIBLE);
    }

    public void setRightMenu(final RightMenu rightMenu, final OnMenuClickListener onMenuClickListener) {
        // Single-menu variant: a null menu is logged and nothing changes.
        if (null == rightMenu) {
            L.e(TAG, "params rightMenu can not be null");
            return;
        }
        if (mToolbarMenuContainer == null) {
            return;
        }

        // Stores a one-element list under the selected position, matching the List overload.
        if (mContext instanceof BaseTabActivity) {
            BaseTabActivity context = (BaseTabActivity) mContext;
            List<RightMenu> menus = new ArrayList<>();
            menus.add(rightMenu);
            ActionBarModel actionBarModel = new ActionBarModel();
            actionBarModel.setMenuList(menus);
            actionBarModel.setOnMenuClickListener(onMenuClickListener);
            context.getActionBarMenuMap().put(context.getSelectedPosition() + "", actionBarModel);
        }
        if (mContext instanceof BaseMenuActivity) {
            BaseMenuActivity context = (BaseMenuActivity) mContext;
            List<RightMenu> menus = new ArrayList<>();
            menus.add(rightMenu);
            ActionBarModel actionBarModel = new ActionBarModel();
            actionBarModel.setMenuList(menus);
            actionBarModel.setOnMenuClickListener(onMenuClickListener);
            context.getActionBarMenuMap().put(context.getSelectedPosition() + "", actionBarModel);
        }
        // Fixed 50dp padding for the one menu; for example, density 2.0 gives 100 px on each side.
        if (mTitle.getVisibility() == View.VISIBLE) {
            mTitle.setPadding((int) (50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }
        if (mTitleHorizontal.getVisibility() == View.VISIBLE) {
            mTitleHorizontal.setPadding((int) (50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }
        // Unlike the List overload, this does not dismiss the popup, reassign the menu's id or
        // force the container visible.
        mToolbarMenuContainer.removeAllViews();
        addToContainer(rightMenu, onMenuClickListener);
    }

    private void addToContainer(final RightMenu rightMenu, final OnMenuClickListener onMenuClickListener) {
        // Builds one inline view: an ImageView when imageId is non-zero, otherwise an iconfont
        // TextView. Both kinds call the listener with the menu's id and navigate when the menu has
        // a URL.
        if (rightMenu.getImageId() != 0) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(rightMenu.getImageId());
            // 5dp of padding on three sides and 15dp on the right; for example, density 3.0 gives
            // 15 px and 45 px.
            int padding = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
            imageView.setPadding(padding, padding, padding * 3, padding);
            mToolbarMenuContainer.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuClickListener != null) {
                        onMenuClickListener.onMenuClick(rightMenu.getId());
                    }

                    if (!TextUtils.isEmpty(rightMenu.getUrl())) {
                        mContext.navigateTo(rightMenu.getUrl(), rightMenu.getRequestCode(), rightMenu.getBundle());
                    }
                }
            });
        } else {
            final IconFontTextView textView = new IconFontTextView(mContext);
            // Text source priority is icon string, icon resource, title string, then title
            // resource; the first one present wins, and with none the view stays empty.
            if (!TextUtils.isEmpty(rightMenu.getIcon())) {
                textView.setText(rightMenu.getIcon(), TextView.BufferType.NORMAL);
            } else if (rightMenu.getIconId() != 0) {
                textView.setText(rightMenu.getIconId());
            } else if (!TextUtils.isEmpty(rightMenu.getTitle())) {
                textView.setText(rightMenu.getTitle());
            } else if (rightMenu.getTitleId() != 0) {
                textView.setText(rightMenu.getTitleId());
            }

            // An explicit size is in sp, the default unit of setTextSize(float). A dimension
            // resource is applied in px. Otherwise the size falls back to 21sp.
            if (rightMenu.getSize() != 0) {
                textView.setTextSize(rightMenu.getSize());
            } else if (rightMenu.getSizeId() != 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(rightMenu.getSizeId()));
            } else {
                textView.setTextSize(21);
            }
            // A colour string goes through parseColor; otherwise the colour resource is used, and
            // the default is colorRightMenu.
            if (rightMenu.getColor() != null) {
                textView.setTextColor(Color.parseColor(rightMenu.getColor()));
            } else if (rightMenu.getColorId() != 0) {
                textView.setTextColor(mContext.getResources().getColor(rightMenu.getColorId()));
            } else {
                textView.setTextColor(mContext.getResources().getColor(R.color.colorRightMenu));
            }

            int padding = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding * 3, padding);
            // The filter is consulted by later setText calls, so titles pushed through
            // onTitleChanged are cut to at most 7 characters.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
            textView.setSingleLine();
            mToolbarMenuContainer.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuClickListener != null) {
                        onMenuClickListener.onMenuClick(rightMenu.getId());
                    }

                    if (!TextUtils.isEmpty(rightMenu.getUrl())) {
                        mContext.navigateTo(rightMenu.getUrl(), rightMenu.getRequestCode(), rightMenu.getBundle());
                    }
                }
            });

            // Keeps the inline text in step when the menu's title changes later; image menus get
            // no such hook.
            rightMenu.setOnTitleChangedListener(new RightMenu.OnTitleChangedListener() {
                @Override
                public void onTitleChanged(String newTitle) {
                    textView.setText(newTitle);
                }
            });
        }

    }

    /**
     * Callbacks for horizontal title mode. Both receive the two halves after their colours have
     * already been swapped.
     */
    public interface OnHorizontalTitleClickListener {
        void onLeftTitleClicked(TextView leftTitle, TextView rightTitle);

        void onRightTitleClicked(TextView leftTitle, TextView rightTitle);
    }
}
