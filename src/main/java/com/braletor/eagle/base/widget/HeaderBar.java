/*
 * Drives a custom toolbar used as the support action bar, for an activity or for a fragment's root
 * view. A constructor binds the toolbar, and then initActionBar or initActionBarInFragment looks
 * up the title, back-icon and menu views into fields that the setters use. Most setters use those
 * fields directly, so init must run first. The title area switches between three exclusive
 * layouts: single, compound (main and sub) and horizontal (left and right). When the activity is a
 * BaseTabActivity or BaseMenuActivity, titles and right menus are also stored in that activity's
 * maps, keyed by the selected position as a string. Right menus go into a container, and extra
 * entries are gathered under a "+" entry whose popup is built on the first tap.
 */
package com.braletor.eagle.base.widget;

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
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.core.BaseMenuActivity;
import com.braletor.eagle.base.core.BaseTabActivity;
import com.braletor.eagle.base.model.ActionBarModel;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.module.ModuleContainer;
import com.braletor.eagle.base.utils.ActionBarUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.utils.StatusBarUtil;
import com.braletor.eagle.base.web.EagleWebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class HeaderBar {
    private LinearLayout mTitleCompound;//复合标题（主副标题）
    private LinearLayout mTitleHorizontal;//水平标题
    private MarqueeTextView mTitle;//标题
    private ImageView mTitleImageV;//标题图标
    private TextView mTitleUpper;//复合标题上面的(主标题)
    private TextView mTitleLower;//复合标题下面的(副标题)
    private TextView mTitleLeft;//水平标题左边的
    private TextView mTitleRight;//水平标题又边的
    private ImageView mActionBarBack;//默认的返回按钮
    private LinearLayout mToolbarMenuContainer;//toolbar容器
    private AppCompatActivity mActivity;
    private ActionBar mActionBar;
    private Toolbar mToolbar;
    /**
     * Set only by the two-argument constructor. The private findViewById tries it after the
     * activity lookup comes back null.
     */
    private View rootView;
    private List<View> mMenuList;
    /**
     * Popup for the "+" overflow entry. The list form of setRightMenu sets it back to null each
     * time it rebuilds the menus, so the next tap builds a popup from the new overflow list.
     */
    private PopupWindow mPopupWindow;

    /**
     * Looks the toolbar up in the activity's content. If it is missing, nothing is bound, and both
     * init methods later return early, leaving every view field null.
     */
    public HeaderBar(AppCompatActivity activity) {
        mActivity = activity;
        mToolbar = mActivity.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // Clears the Toolbar's own title so that only the custom title views show text.
            mToolbar.setTitle("");
            mActivity.setSupportActionBar(mToolbar);
        }
    }

    /**
     * Looks the toolbar up in the given root view, as a fragment does, but still installs it as
     * the activity's support action bar.
     */
    public HeaderBar(AppCompatActivity activity, View rootView) {
        mActivity = activity;
        this.rootView = rootView;
        mToolbar = rootView.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle("");
            mActivity.setSupportActionBar(mToolbar);
        }
    }

    /**
     * Must run after the constructor and before any title or menu setter. mActionBar is read after
     * setSupportActionBar, so it wraps this toolbar. Each view is resolved by the private
     * findViewById: the activity first, then rootView.
     */
    public void initActionBar() {
        if (mToolbar == null) return;
        mActionBar = mActivity.getSupportActionBar();
        mTitle = findViewById(R.id.toolbar_title);
        mTitleUpper = findViewById(R.id.toolbar_title_top);
        mTitleLower = findViewById(R.id.toolbar_title_bottom);
        mTitleImageV = findViewById(R.id.toolbar_title_image);
        mTitleHorizontal = findViewById(R.id.toolbar_title_horizontal);
        mTitleLeft = findViewById(R.id.toolbar_title_left);
        mTitleRight = findViewById(R.id.toolbar_title_right);
        mActionBarBack = findViewById(R.id.toolbar_back);
        mTitleCompound = findViewById(R.id.toolbar_title_compound);
        mToolbarMenuContainer = findViewById(R.id.toolbar_menu_container);
    }

    /**
     * Resolves every view from rootView alone, so it needs an instance made with the rootView
     * constructor, because rootView is dereferenced directly. Any id missing from that root leaves
     * its field null.
     */
    public void initActionBarInFragment() {
        if (mToolbar == null) return;
        mActionBar = mActivity.getSupportActionBar();
        mTitle = rootView.findViewById(R.id.toolbar_title);
        mTitleUpper = rootView.findViewById(R.id.toolbar_title_top);
        mTitleLower = rootView.findViewById(R.id.toolbar_title_bottom);
        mTitleImageV = rootView.findViewById(R.id.toolbar_title_image);
        mTitleHorizontal = rootView.findViewById(R.id.toolbar_title_horizontal);
        mTitleLeft = rootView.findViewById(R.id.toolbar_title_left);
        mTitleRight = rootView.findViewById(R.id.toolbar_title_right);
        mActionBarBack = rootView.findViewById(R.id.toolbar_back);
        mTitleCompound = rootView.findViewById(R.id.toolbar_title_compound);
        mToolbarMenuContainer = rootView.findViewById(R.id.toolbar_menu_container);
    }

    /**
     * 水平切换标题的实现方法
     */
    public void setActionBarHorizontalTitle(CharSequence left, CharSequence right, final ActionBarUtil.OnHorizontalTitleClickListener onHorizontalTitleClickListener) {
        // Shows only the horizontal layout. A null left or right keeps the text already there.
        // Each tap colours the tapped side with the focused colour and the other side with the
        // unfocused colour, then calls the listener with both views. The listener is called
        // without a null check, so it must be non-null.
        mTitle.setVisibility(View.GONE);
        mTitleCompound.setVisibility(View.GONE);
        mTitleHorizontal.setVisibility(View.VISIBLE);
        if (left != null) {
            mTitleLeft.setText(left);
        }
        if (right != null) {
            mTitleRight.setText(right);
        }

        mTitleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleLeft.setTextColor(mActivity.getResources().getColor(R.color.colorLeftTitleFocused));
                mTitleRight.setTextColor(mActivity.getResources().getColor(R.color.colorLeftTitleUnFocused));
                onHorizontalTitleClickListener.onLeftTitleClicked(mTitleLeft, mTitleRight);
            }
        });
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitleRight.setTextColor(mActivity.getResources().getColor(R.color.colorLeftTitleFocused));
                mTitleLeft.setTextColor(mActivity.getResources().getColor(R.color.colorLeftTitleUnFocused));
                onHorizontalTitleClickListener.onRightTitleClicked(mTitleLeft, mTitleRight);
            }
        });

    }

    /**
     * Passes a null listener, so any click listener already on mTitle stays in place.
     */
    public void setActionBarTitle(CharSequence title) {
        setActionBarTitle(title, null);
    }

    /**
     * Changes only the text and leaves visibility alone, so it does not switch layouts. Null
     * arguments and views that were never found are skipped.
     */
    public void updateActionBarHorizontalTitle(CharSequence left, CharSequence right) {
        if (left != null && mTitleLeft != null) {
            mTitleLeft.setText(left);
        }
        if (right != null && mTitleRight != null) {
            mTitleRight.setText(right);
        }
    }

    /**
     * Unlike setActionBarTitle, this leaves layout visibility and the per-position maps untouched.
     */
    public void updateActionBarTitle(CharSequence title) {
        if (title != null && mTitle != null) {
            mTitle.setText(title);
        }
    }

    /**
     * Stores the title for the current tab or menu position before showing it. For example,
     * selected position 2 stores under key "2". A null title is still stored, but the displayed
     * text stays the same. A null listener keeps the existing one.
     */
    public void setActionBarTitle(CharSequence title, View.OnClickListener listener) {
        if (mActivity instanceof BaseTabActivity) {
            BaseTabActivity tab = (BaseTabActivity) mActivity;
            tab.getActionBarTitleMap().put(tab.getSelectedPosition() + "", title);
        }
        if (mActivity instanceof BaseMenuActivity) {
            BaseMenuActivity menu = (BaseMenuActivity) mActivity;
            menu.getActionBarTitleMap().put(menu.getSelectedPosition() + "", title);
        }
        mTitle.setVisibility(View.VISIBLE);
        mTitleCompound.setVisibility(View.GONE);
        mTitleHorizontal.setVisibility(View.GONE);
        if (title != null) {
            mTitle.setText(title);
        }
        if (listener != null) {
            mTitle.setOnClickListener(listener);
        }
    }

    public void setActionBarTitleColor(String colorStr) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
        // callers must pass a valid colour string such as "#RRGGBB".
        mTitle.setTextColor(Color.parseColor(colorStr));
    }

    /**
     * The argument is applied as a colour value itself, not as a resource id.
     */
    public void setActionBarTitleColor(int colorStr) {
        mTitle.setTextColor(colorStr);
    }

    /**
     * The same listener goes on the title image, the compound main title and the single title.
     * Each view is null-checked, so this works even if some views were not found.
     */
    public void setOnTitleClickListener(View.OnClickListener listener) {
        if (mTitleImageV != null)
            mTitleImageV.setOnClickListener(listener);
        if (mTitleUpper != null)
            mTitleUpper.setOnClickListener(listener);
        if (mTitle != null)
            mTitle.setOnClickListener(listener);
    }

    /**
     * 设置中间的标题
     *
     * @param mainTitle    主标题
     * @param subTitle     副标题
     * @param mainSizeId   主标题字体
     * @param subSizeId    副标题字体
     * @param mainColorId  主标题颜色
     * @param subColorId   副标题颜色
     */
    public void setCompoundTitle(String mainTitle, String subTitle, int mainSizeId, int subSizeId, int mainColorId, int subColorId) {
        // A zero id or an empty string means keep the current value. Sizes are read as pixel
        // dimensions and applied in COMPLEX_UNIT_PX, so the dimension is not scaled a second time.
        mTitle.setVisibility(View.GONE);
        mTitleCompound.setVisibility(View.VISIBLE);
        mTitleHorizontal.setVisibility(View.GONE);
        if (mainSizeId != 0) {
            mTitleUpper.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(mainSizeId));
        }
        if (subSizeId != 0) {
            mTitleLower.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(subSizeId));
        }
        if (!TextUtils.isEmpty(mainTitle)) {
            mTitleUpper.setText(mainTitle);
        }
        if (!TextUtils.isEmpty(subTitle)) {
            mTitleLower.setText(subTitle);
        }
        if (mainColorId != 0) {
            mTitleUpper.setTextColor(mActivity.getResources().getColor(mainColorId));
        }
        if (subColorId != 0) {
            mTitleLower.setTextColor(mActivity.getResources().getColor(subColorId));
        }
    }

    /**
     * 设置中间的标题
     *
     * @param sizeId  设置字体大小
     * @param colorId 设置字体颜色
     */
    public void setTitle(int title, int sizeId, int colorId) {
        // title is a string resource id. As with size and colour, 0 leaves the current value
        // unchanged.
        mTitle.setVisibility(View.VISIBLE);
        mTitleCompound.setVisibility(View.GONE);
        mTitleHorizontal.setVisibility(View.GONE);
        if (sizeId != 0)
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(sizeId));
        if (title != 0)
            mTitle.setText(title);
        if (colorId != 0)
            mTitle.setTextColor(mActivity.getResources().getColor(colorId));
    }

    /**
     * An empty or null title keeps the current text, while size and colour ids of 0 are skipped.
     */
    public void setTitle(String title, int sizeId, int colorId) {
        mTitle.setVisibility(View.VISIBLE);
        mTitleCompound.setVisibility(View.GONE);
        mTitleHorizontal.setVisibility(View.GONE);
        if (sizeId != 0)
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(sizeId));
        if (!TextUtils.isEmpty(title))
            mTitle.setText(title);
        if (colorId != 0)
            mTitle.setTextColor(mActivity.getResources().getColor(colorId));
    }

    /**
     * 设置标题的文字大小
     */
    public void setTitleSize(int sizeId) {
        // Reads the dimension as pixels and applies it as PX. 0 leaves the size unchanged.
        if (sizeId != 0)
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(sizeId));
    }

    /**
     * 设置标题图标
     */
    public void setTitleImageResource(int titleImpId) {
        // Makes the image visible on every call. No method here hides it again.
        if (mTitleImageV != null) {
            mTitleImageV.setImageResource(titleImpId);
            mTitleImageV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays out at most two direct entries and sends the rest to a "+" popup. Each menu's id is
     * overwritten with its list index, so onMenuClick receives that index. An entry with the
     * expandable flag always goes to the popup. The second non-expandable entry stays direct only
     * when the list has exactly two entries. Example: for A, B, C, A is direct (index becomes 1),
     * and B and C go to the popup because size 3 > 2, so two views are shown: A and "+". For A, B,
     * both are direct.
     */
    public void setRightMenu(List<RightMenu> rightMenu, final OnMenuClickListener onMenuClickListener) {
        if (rightMenu == null || rightMenu.isEmpty()) {
            L.e("params list can not be null or empty");
            return;
        }

        if (mToolbarMenuContainer == null) {
            return;
        }

        // The stored model keeps the caller's list object and listener, so this position's menus
        // can be restored from the map.
        if (mActivity instanceof BaseTabActivity) {
            BaseTabActivity tab = (BaseTabActivity) mActivity;
            ActionBarModel model = new ActionBarModel();
            model.setMenuList(rightMenu);
            model.setOnMenuClickListener(onMenuClickListener);
            tab.getActionBarMenuMap().put(tab.getSelectedPosition() + "", model);
        }

        if (mActivity instanceof BaseMenuActivity) {
            BaseMenuActivity menu = (BaseMenuActivity) mActivity;
            ActionBarModel model = new ActionBarModel();
            model.setMenuList(rightMenu);
            model.setOnMenuClickListener(onMenuClickListener);
            menu.getActionBarMenuMap().put(menu.getSelectedPosition() + "", model);
        }

        mTitle.getVisibility();
        if (mTitleHorizontal.getVisibility() == View.VISIBLE) {
            // Pads both sides by 50dp per shown menu (at most two) so the centered horizontal title
            // stays clear of the right menus. With 2 menus at density 3 that is 300px on each side.
            mTitleHorizontal.setPadding((int) (Math.min(rightMenu.size(), 2) * 50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (Math.min(rightMenu.size(), 2) * 50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }
        // Drops the old views, and the popup built from the previous overflow list, before
        // rebuilding.
        mToolbarMenuContainer.removeAllViews();
        mPopupWindow = null;

        // Final so that the "+" listener below can capture it. The popup is built from this list
        // on the first tap.
        final List<RightMenu> expandableList = new ArrayList<>();
        // Counts entries placed directly in the container, up to a cap of two.
        int index = 0;
        for (int i = 0; i < rightMenu.size(); i++) {
            final RightMenu menu = rightMenu.get(i);
            menu.setId(i);
            if (index < 2 && !menu.isExpandable()) {
                if (index == 1 && rightMenu.size() > 2) {
                    // Overflow entries get the popup text size, whether they are sent there for
                    // position or for the expandable flag.
                    menu.setSizeId(R.dimen.text_size_21);
                    expandableList.add(menu);
                } else {
                    index++;
                    addToContainer(menu, onMenuClickListener);
                }
            } else {
                menu.setSizeId(R.dimen.text_size_21);
                expandableList.add(menu);
            }
        }
        if (expandableList.size() > 0) {
            // A synthetic "+" entry in the container. Its click listener ignores the index it
            // receives and only shows, hides or builds the popup.
            RightMenu expandableMenu = new RightMenu();
            expandableMenu.setIcon("+");
            expandableMenu.setSizeId(R.dimen.text_size_30);
            expandableMenu.setColorId(R.color.colorRightMenu);
            addToContainer(expandableMenu, new OnMenuClickListener() {
                @Override
                public void onMenuClick(int index) {
                    // The popup is built on the first tap and reused until the menus are set
                    // again. Later taps only show or dismiss it.
                    if (mPopupWindow != null) {
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        } else {
                            // Anchors the popup to the top-right, pushed down by the status bar
                            // height plus the action bar height so that it opens just below the
                            // toolbar. This needs mActionBar, which only the init methods set.
                            mPopupWindow.showAtLocation(mToolbarMenuContainer, Gravity.TOP | Gravity.RIGHT, 0, ScreenUtil.getStatusBarHeight(mActivity) + mActionBar.getHeight());
                        }
                    } else {
                        // Vertical column that holds one inflated row per overflow entry, with
                        // dividers between rows.
                        LinearLayout ll = new LinearLayout(mActivity);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        mPopupWindow = new PopupWindow(ll
                                , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        for (int i = 0; i < expandableList.size(); i++) {
                            View root = LayoutInflater.from(mActivity).inflate(R.layout.pop_right_menu, null);
                            IconFontTextView iconView = root.findViewById(R.id.icon);
                            TextView titleView = root.findViewById(R.id.dsc);
                            final RightMenu rightMenu = expandableList.get(i);
                            // An icon string takes priority over an icon resource id, and a title
                            // string over a title resource id. When both are empty, the inflated
                            // default is kept.
                            if (!TextUtils.isEmpty(rightMenu.getIcon())) {
                                iconView.setText(rightMenu.getIcon());
                            } else if (rightMenu.getIconId() != 0) {
                                iconView.setText(rightMenu.getIconId());
                            }
                            if (!TextUtils.isEmpty(rightMenu.getTitle())) {
                                titleView.setText(rightMenu.getTitle());
                            } else if (rightMenu.getTitleId() != 0) {
                                titleView.setText(rightMenu.getTitleId());
                            }
                            ll.addView(root);
                            // Dividers go only between rows, so three entries get two lines, each
                            // 150dp wide and 0.5dp tall.
                            if (i < expandableList.size() - 1) {
                                View line = LayoutInflater.from(mActivity).inflate(R.layout.line, ll, false);
                                ll.addView(line,
                                        ScreenUtil.dip2px(mActivity, 150),
                                        ScreenUtil.dip2px(mActivity, 0.5f));
                            }
                            root.setClickable(true);
                            root.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Dismisses first, then reports the entry's id, which is its
                                    // index in the original list, then navigates if a URL is set.
                                    // Navigation casts the activity to BaseActivity, so entries
                                    // with a URL need a BaseActivity host.
                                    mPopupWindow.dismiss();
                                    if (onMenuClickListener != null) {
                                        onMenuClickListener.onMenuClick(rightMenu.getId());
                                    }
                                    if (!TextUtils.isEmpty(rightMenu.getUrl())) {
                                        BaseActivity baseActivity = (BaseActivity) mActivity;
                                        baseActivity.navigateTo(rightMenu.getUrl(), rightMenu.getRequestCode(), rightMenu.getBundle());
                                    }
                                }
                            });
                        }
                        // WRAP_CONTENT on both axes lets the popup size itself to the widest row
                        // and the total height of the rows.
                        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        mPopupWindow.setOutsideTouchable(true); //点击到窗口外面允许关闭
                        mPopupWindow.setBackgroundDrawable(null); //点击外部可以关闭
                        mPopupWindow.showAtLocation(mToolbarMenuContainer, Gravity.TOP | Gravity.RIGHT, 0, ScreenUtil.getStatusBarHeight(mActivity) + mActionBar.getHeight());
                    }

                }
            });
        }

    }

    /**
     * Shows one entry with no overflow handling, and does not assign an id, so the RightMenu's own
     * id is what gets reported. The entry is stored as a one-item list so that the per-position
     * maps hold the same shape as the list form. mPopupWindow is not cleared here.
     */
    public void setRightMenu(RightMenu rightMenu, OnMenuClickListener onMenuClickListener) {
        if (rightMenu == null) {
            L.e("params rightMenu can not be null");
            return;
        }

        if (mToolbarMenuContainer == null) {
            return;
        }

        if (mActivity instanceof BaseTabActivity) {
            BaseTabActivity tab = (BaseTabActivity) mActivity;
            List<RightMenu> list = new ArrayList<>();
            list.add(rightMenu);
            ActionBarModel model = new ActionBarModel();
            model.setMenuList(list);
            model.setOnMenuClickListener(onMenuClickListener);
            tab.getActionBarMenuMap().put(tab.getSelectedPosition() + "", model);
        }

        if (mActivity instanceof BaseMenuActivity) {
            BaseMenuActivity menu = (BaseMenuActivity) mActivity;
            List<RightMenu> list = new ArrayList<>();
            list.add(rightMenu);
            ActionBarModel model = new ActionBarModel();
            model.setMenuList(list);
            model.setOnMenuClickListener(onMenuClickListener);
            menu.getActionBarMenuMap().put(menu.getSelectedPosition() + "", model);
        }

        // Unlike the list form, this also pads the single title: 50dp on each side, for example
        // 150px each at density 3.
        if (mTitle.getVisibility() == View.VISIBLE) {
            mTitle.setPadding((int) (50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }
        if (mTitleHorizontal.getVisibility() == View.VISIBLE) {
            mTitleHorizontal.setPadding((int) (50 * Resources.getSystem().getDisplayMetrics().density), 0, (int) (50 * Resources.getSystem().getDisplayMetrics().density), 0);
        }

        mToolbarMenuContainer.removeAllViews();
        addToContainer(rightMenu, onMenuClickListener);
    }

    /**
     * Builds one clickable entry. A non-zero image id gives an ImageView, otherwise an icon-font
     * text view is used. Padding is 5dp on three sides and 15dp on the right, for example 10px and
     * 30px at density 2. A tap reports the menu id, then navigates when a URL is set, which needs
     * a BaseActivity host.
     */
    private void addToContainer(final RightMenu rightMenu, final OnMenuClickListener onMenuClickListener) {
        if (rightMenu.getImageId() != 0) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setImageResource(rightMenu.getImageId());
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
                        BaseActivity baseActivity = (BaseActivity) mActivity;
                        baseActivity.navigateTo(rightMenu.getUrl(), rightMenu.getRequestCode(), rightMenu.getBundle());
                    }
                }
            });
        } else {
            final IconFontTextView textView = new IconFontTextView(mActivity);
            if (!TextUtils.isEmpty(rightMenu.getFontPath())) {
                textView.setFontPath(rightMenu.getFontPath());
            }
            // Text priority: icon string, icon id, title string, title id. When all are empty the
            // view gets no text.
            if (!TextUtils.isEmpty(rightMenu.getIcon())) {
                textView.setText(rightMenu.getIcon(), TextView.BufferType.NORMAL);
            } else if (rightMenu.getIconId() != 0) {
                textView.setText(rightMenu.getIconId());
            } else if (!TextUtils.isEmpty(rightMenu.getTitle())) {
                textView.setText(rightMenu.getTitle());
            } else if (rightMenu.getTitleId() != 0) {
                textView.setText(rightMenu.getTitleId());
            }
            // A raw size uses setTextSize's default unit, scaled pixels. A size id is read as
            // pixels and applied as PX. Otherwise the size falls back to 21sp.
            if (rightMenu.getSize() != 0) {
                textView.setTextSize(rightMenu.getSize());
            } else if (rightMenu.getSizeId() != 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimension(rightMenu.getSizeId()));
            } else {
                textView.setTextSize(21);
            }
            // A colour string goes through Color.parseColor and must parse. Then the colour id is
            // used, and otherwise the default right-menu colour.
            if (rightMenu.getColor() != null) {
                textView.setTextColor(Color.parseColor(rightMenu.getColor()));
            } else if (rightMenu.getColorId() != 0) {
                textView.setTextColor(mActivity.getResources().getColor(rightMenu.getColorId()));
            } else {
                textView.setTextColor(mActivity.getResources().getColor(R.color.colorRightMenu));
            }
            int padding = (int) (5 * Resources.getSystem().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding * 3, padding);
            // The length filter is set after the text above, so it limits only text set later,
            // such as titles pushed through onTitleChanged, to 7 characters.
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
                        BaseActivity baseActivity = (BaseActivity) mActivity;
                        baseActivity.navigateTo(rightMenu.getUrl(), rightMenu.getRequestCode(), rightMenu.getBundle());
                    }
                }
            });
            // Lets the caller retitle a text entry later through its RightMenu object. Image
            // entries register no such listener.
            rightMenu.setOnTitleChangedListener(new RightMenu.OnTitleChangedListener() {
                @Override
                public void onTitleChanged(String title) {
                    textView.setText(title);
                }
            });
        }
    }

    /**
     * Removes only the views. The menus stored in the tab or menu maps and the popup field stay as
     * they are.
     */
    public void clearRightMenus() {
        if (mToolbarMenuContainer == null) {
            return;
        }

        mToolbarMenuContainer.removeAllViews();
    }

    public int getRightMenuCount() {
        // Counts child views, so the "+" entry is included. For three non-expandable menus this
        // returns 2. This needs init to have found the container.
        return mToolbarMenuContainer.getChildCount();
    }

    public void hideBackIcon() {
        if (mActionBarBack != null) {
            // INVISIBLE keeps the icon's space, so the title does not shift.
            mActionBarBack.setVisibility(View.INVISIBLE);
        }
    }

    public void showBackIcon() {
        if (mActionBarBack != null) {
            mActionBarBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always shows the icon. A null listener installs a default: the web view activity calls
     * goBack, a ModuleContainer calls its onBackPressed, and any other activity calls
     * onBackPressed.
     */
    public void setBackIcon(View.OnClickListener listener) {
        if (mActionBarBack == null) {
            return;
        }
        mActionBarBack.setVisibility(View.VISIBLE);
        if (listener != null) {
            mActionBarBack.setOnClickListener(listener);
        } else {
            mActionBarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null
                            && mActivity instanceof EagleWebViewActivity) {
                        EagleWebViewActivity webViewActivity = (EagleWebViewActivity) mActivity;
                        webViewActivity.goBack();
                    } else if (mActivity instanceof ModuleContainer) {
                        ((ModuleContainer) mActivity).onBackPressed();
                    } else {
                        mActivity.onBackPressed();
                    }
                }
            });
        }
    }


    public void hideAllRightMenus() {
        if (mToolbarMenuContainer != null) {
            // INVISIBLE keeps the container's width, so the title layout stays in place.
            mToolbarMenuContainer.setVisibility(View.INVISIBLE);
        }
    }

    public void showAllRightMenus() {
        if (mToolbarMenuContainer != null) {
            mToolbarMenuContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the status bar to the base colour even when the bar was already hidden.
     */
    public void hideActionBar() {
        if (mActionBar != null && mActionBar.isShowing()) {
            mActionBar.hide();
        }
        StatusBarUtil.setBaseStatusBarColor(mActivity);
    }

    /**
     * Same hide as hideActionBar but leaves the status bar colour as it is.
     */
    public void hideActionBarWithoutStatusBarChange() {
        if (mActionBar != null && mActionBar.isShowing()) {
            mActionBar.hide();
        }
    }

    public void showActionBar() {
        if (mActionBar != null && !mActionBar.isShowing()) {
            mActionBar.show();
        }
    }

    /**
     * Takes a drawable or colour resource id. Unlike the string form, it uses mToolbar without a
     * null check.
     */
    public void setBackground(int backgroundId) {
        mToolbar.setBackgroundResource(backgroundId);
    }

    public void setBackground(String colorStr) {
        if (mToolbar != null) {
            mToolbar.setBackgroundColor(Color.parseColor(colorStr));
        }
    }

    public MarqueeTextView getTitle() {
        return mTitle;
    }

    public LinearLayout getTitleHorizontal() {
        return mTitleHorizontal;
    }

    /**
     * Null until the first tap on a "+" entry, and again after each list form of setRightMenu.
     */
    public PopupWindow getPopupWindow() {
        if (mPopupWindow != null) {
            return mPopupWindow;
        } else {
            return null;
        }
    }

    /**
     * Null until an init method has run with a toolbar present.
     */
    public ActionBar getCustomActionBar() {
        if (mActionBar != null) {
            return mActionBar;
        } else {
            return null;
        }
    }

    /**
     * Returns the Toolbar view, or null when the constructor found none.
     */
    public View getActionBarRootView() {
        if (mToolbar != null) {
            return mToolbar;
        } else {
            return null;
        }
    }

    public interface OnHorizontalTitleClickListener {
        void onLeftTitleClicked(TextView leftTitle, TextView rightTitle);

        void onRightTitleClicked(TextView leftTitle, TextView rightTitle);
    }

    /**
     * Searches the activity first, so when both the activity and rootView hold a view with this
     * id, the activity's view is used. The generic result is an unchecked cast, so a field of the
     * wrong view type fails with ClassCastException when it is assigned.
     */
    private <T extends View> T findViewById(int id) {
        T t = mActivity.findViewById(id);
        if (t == null && rootView != null) {
            t = rootView.findViewById(id);
        }
        return t;
    }

}
