/*
 * Turns each existing child ViewGroup, holding an icon view at index 0 and a title TextView at
 * index 1, into a tab. Selecting a tab hides the previous fragment and adds or shows the matching
 * fragment in a container. The constructor reads default sizes and colors from styled attributes.
 * Each addTab call binds one child to a TabItem, stored both as the child's tag and in items.
 * setTabData must come after the addTab calls: it supplies the FragmentManager, container and
 * fragments, then selects the first tab. setCurrentTab looks up fragments and items by the same
 * index, then notifies the listener.
 */
package com.braletor.eagle.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.TransitionSet;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabLayout extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "TabLayout";

    private static final long ACTIVE_ANIMATION_DURATION_MS = 115;
    /**
     * Indexed in step with items; stays null until setTabData, and setCurrentTab reads it without
     * a null check.
     */
    private List<Fragment> mFragments;

    private FragmentManager mManager;
    private int mContainerId;

    /** 用来标志文字选择与非选择下的大小 */
    private float mTextSelectSize;
    /**
     * Both text sizes are held in dp, converted from the attribute's pixel value, because every
     * setTextSize call here uses COMPLEX_UNIT_DIP.
     */
    private float mTextUnSelectSize;
    /** 用来标志icon的 选择与非选择下的大小 */
    private float mIconSelectSize;
    /**
     * Defaults only; addTab copies them into each TabItem, and a tab's config can override them.
     */
    private float mIconUnSelectSize;
    /** 用来标志icon的 选择与非选择下的颜色 */
    private int mSelectedIconColor;
    /**
     * Used for both the icon and the title text of a tab unless its config supplies colors.
     */
    private int mUnSelectedIconColor;

    /** 一个TabItem对应一个对象 */
    public static class TabItem {
        /**
         * Each instance is also set as the tag of its tab's ViewGroup, which is how onClick
         * recovers the tab's index in items.
         */
        public String title;
        public int selectedIconColor;
        public int unSelectedIconColor;
        public IconFontTextView tvIcon;
        public TextView tv;

        /**
         * Both sizes are in dp; initTabText treats an unselected size of 0 as unset and falls back
         * to mIconUnSelectSize.
         */
        public float selectIconSize;
        public float unSelectedIconSize;

        /**
         * Leaves views null and sizes 0; addTab fills them in afterwards.
         */
        public TabItem(String title, int selectedIconColor, int unSelectedIconColor) {
            this.title = title;
            this.selectedIconColor = selectedIconColor;
            this.unSelectedIconColor = unSelectedIconColor;
        }

        public TabItem(String title, int selectedIconColor, int unSelectedIconColor, IconFontTextView tvIcon, TextView tv,float selectIconSize,float unSelectedIconSize) {
            this.title = title;
            this.selectedIconColor = selectedIconColor;
            this.unSelectedIconColor = unSelectedIconColor;
            this.tvIcon = tvIcon;
            this.tv = tv;
            this.selectIconSize =selectIconSize;
            this.unSelectedIconSize =unSelectedIconSize;
        }
    }

    /**
     * Holds only tabs whose child existed, in the order addTab succeeded, so the list index equals
     * the fragment index only if tabs are added in that same order.
     */
    private List<TabItem> items = new ArrayList<>();

    /**
     * Skips the attribute reading below, so text and icon sizes and both default colors stay 0
     * when the view is created this way.
     */
    public TabLayout(Context context) {
        super(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.TabLayout, defStyleAttr, 0);
        // getDimension yields pixels; a 14dp default is converted to pixels and then back, giving
        // roughly 14 dp again.
        mTextSelectSize = ScreenUtil.px2dip(context, typedArray.getDimension(R.styleable.TabLayout_textSelectSize, ScreenUtil.dip2px(context,14)));
        mTextUnSelectSize = ScreenUtil.px2dip(context, typedArray.getDimension(R.styleable.TabLayout_textUnSelectSize, ScreenUtil.dip2px(context,14)));
        mIconSelectSize= ScreenUtil.px2dip(context, typedArray.getDimension(R.styleable.TabLayout_iconSelectSize, ScreenUtil.dip2px(context,18)));
        mIconUnSelectSize= ScreenUtil.px2dip(context, typedArray.getDimension(R.styleable.TabLayout_iconUnSelectSize, ScreenUtil.dip2px(context,18)));

        // The text color attributes feed the icon color fields, which color the titles too.
        mSelectedIconColor = typedArray.getColor(R.styleable.TabLayout_textSelectColor, Color.BLUE);
        mUnSelectedIconColor = typedArray.getColor(R.styleable.TabLayout_textUnSelectColor, Color.GRAY);
        typedArray.recycle();

    }

    /**
     * Resets every tab's title and icon to the unselected size without touching colors, so no tab
     * looks selected before setCurrentTab styles one.
     */
    private void initTabText() {
        for (int j = 0; j < items.size(); j++) {
            TabItem tabItem = items.get(j);
            if(tabItem!=null&&tabItem.tv!=null) {
                tabItem.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextUnSelectSize);
            }
            if(tabItem!=null&&tabItem.tvIcon!=null) {
                if(tabItem.unSelectedIconSize!=0){
                    tabItem.tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabItem.unSelectedIconSize);
                }else {
                    tabItem.tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mIconUnSelectSize);
                }
            }
        }
    }

    /**
     * iconContent 第一个TextView用来显示Icon的内容
     * 	tabText 第二个TextView用来代表tabName
     * selectColor 选择状态下两个图标的颜色
     * iconColor 非选择上两个图标的颜色
     * @return  0 成功，-1 图标大小格式错误
     */
    public int addTab(String iconContent,String iconFontPath, String tabText, String selectColor, String iconColor, int position) {
        // Packs the arguments into a config and delegates; no icon sizes are set, so the attribute
        // defaults apply unless that config supplies them.
        TabOrMenuConfig menuConfig = new TabOrMenuConfig();
        menuConfig.setIcon(iconContent);
        menuConfig.setTitle(tabText);
        menuConfig.setSelectColor(selectColor);
        menuConfig.setColor(iconColor);
        menuConfig.setIconfontPath(iconFontPath);
        return addTab(menuConfig, position);
    }

    /**
     * iconContent 第一个TextView用来显示Icon的内容
     * 	tabText 第二个TextView用来代表tabName
     * selectColor 选择状态下两个图标的颜色
     * iconColor 非选择上两个图标的颜色
     * @return  0 成功，-1 图标大小格式错误
     */
    public int addTab(String iconContent, String tabText, String selectColor, String iconColor, int position) {
        TabOrMenuConfig menuConfig = new TabOrMenuConfig();
        menuConfig.setIcon(iconContent);
        menuConfig.setTitle(tabText);
        menuConfig.setSelectColor(selectColor);
        menuConfig.setColor(iconColor);
        return addTab(menuConfig, position);
    }
    /**
     * Returns -1 only when a size string fails to parse, before any view is changed. A missing
     * child at position also returns 0, with nothing bound.
     */
    public int addTab(TabOrMenuConfig menuConfig, int position) {
        String iconContent = menuConfig.getIcon();
        String tabText = menuConfig.getTitle();
        String selectColor = menuConfig.getSelectColor();
        String iconColor = menuConfig.getColor();
        int selectedIconColor = mSelectedIconColor;
        int unSelectedIconColor = mUnSelectedIconColor;
        float unSelectedIconSize = mIconUnSelectSize;
        float selectedIconSize = mIconSelectSize;

        // For example, "20" becomes 20f dp, while "20dp" throws inside Float.valueOf and the
        // method returns -1.
        if(!TextUtils.isEmpty(menuConfig.getIconSize())){
            try {
                unSelectedIconSize =Float.valueOf(menuConfig.getIconSize());
            }catch (Exception e){
                return  -1;
            }
        }
        if(!TextUtils.isEmpty(menuConfig.getSelectIconSize())){
            try {
                selectedIconSize =Float.valueOf(menuConfig.getSelectIconSize());
            }catch (Exception e){
                return  -1;
            }
        }

        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on anything else, which is not caught here.
        if(!TextUtils.isEmpty(selectColor)){
            selectedIconColor = Color.parseColor(selectColor);
        }
        if(!TextUtils.isEmpty(iconColor)){
            unSelectedIconColor = Color.parseColor(iconColor);
        }
        TabItem item = new TabItem(tabText, selectedIconColor, unSelectedIconColor);
        item.selectIconSize =selectedIconSize;
        item.unSelectedIconSize = unSelectedIconSize;

        // getChildAt returns null for an out-of-range position, so the item is neither bound nor
        // added to items.
        ViewGroup tabGroup = (ViewGroup) getChildAt(position);
        if (tabGroup != null) {
            tabGroup.setTag(item);
            tabGroup.setOnClickListener(this);

            // The casts require the child layout order icon-then-title; any other view types throw
            // ClassCastException.
            item.tvIcon = (IconFontTextView) tabGroup.getChildAt(0);
            item.tv = (TextView) tabGroup.getChildAt(1);
            item.tvIcon.setText(iconContent);
            item.tvIcon.setTextColor(unSelectedIconColor);
            item.tv.setTextColor(unSelectedIconColor);
            if(!TextUtils.isEmpty(menuConfig.getIconfontPath())){
                item.tvIcon.setFontPath(menuConfig.getIconfontPath());
            }
            item.tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unSelectedIconSize);
            item.tv.setText(tabText);
            item.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextUnSelectSize);

            items.add(item);
        }
        return 0;
    }

    /**
     * 必须要调用该方法，初始化相关的集合以及类变量
     * @param fragmentManager
     * @param containerID
     * @param fragments
     */
    public void setTabData(FragmentManager fragmentManager, int containerID, List<Fragment> fragments,int index) {
        // Replaces any earlier fragment setup, restyles every tab as unselected, then selects
        // index.
        mManager = fragmentManager;
        mFragments = fragments;
        mIsAddedMap = new HashMap<>();
        mContainerId = containerID;
        initTabText();
        setCurrentTab(index);
    }
    public void setTabData(FragmentManager fragmentManager, int containerID, List<Fragment> fragments) {
        this.setTabData(fragmentManager, containerID, fragments, 0);
    }


    @Override
    public void onClick(View v) {
        // indexOf compares by identity, since TabItem does not override equals. A view without a
        // TabItem tag gives -1, which setCurrentTab ignores.
        TabItem item = (TabItem) v.getTag();
        setCurrentTab(items.indexOf(item));
    }

    /**
     * Scales to double size about the view's top-left while moving it down by 20 of its own
     * heights. The set does not share an interpolator, so each animation keeps its own.
     */
    public void setAnim(View target) {
        AnimationSet mAnimationSet = new AnimationSet(false);
        ScaleAnimation animation = new ScaleAnimation(1.0f, 2, 1.0f, 2);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 20);
        mAnimationSet.addAnimation(animation);
        mAnimationSet.addAnimation(translateAnimation);
        target.startAnimation(mAnimationSet);
    }

    /**
     * 当前选中的tab
     */
    private int mCurrentTab = -1;

    /**
     * 记录当前Fragment是否是第一次 add进来
     */
    private Map<Integer, Boolean> mIsAddedMap;

    /**
     * 标记当前Fragment是否是第一次进入
     */
    private boolean mFirstAdded;

    private TransitionSet mSet;

    /**
     * Synchronized on this view. Ignores a repeat of the current tab or an invalid index.
     * Otherwise one transaction hides the old fragment and adds or shows the new one, then the tab
     * styles are swapped.
     */
    public synchronized void setCurrentTab(int position) {
        if (mCurrentTab == position) {
            //如果当前tab本身就是该tab，那么不再进行操作
            L.d(TAG,"setCurrentTab 当前tab就是："+position+",不进行操作");
            return;
        }
        if (mFragments.isEmpty() || position < 0 || position >= mFragments.size()
                || mFragments.get(position) == null) {
            L.e(TAG,"setCurrentTab 出现问题："+position);
            return;
        }
        final int lastPosition = mCurrentTab;
        final Fragment targetFragment = mFragments.get(position);
        // Read before the add below. For example, the first visit to tab 2 gives true and later
        // visits give false.
        mFirstAdded = !targetFragment.isAdded();
        FragmentTransaction ft = mManager.beginTransaction();
        // 隐藏之前的tab
        if (lastPosition >= 0) {
            // Hides only if visible, so the transaction does not carry a redundant hide.
            if (!mFragments.get(lastPosition).isHidden()) {
                ft.hide(mFragments.get(lastPosition));
            }
        }
        //add一下fragment
        if (!targetFragment.isAdded()) {
            // A fragment is added only once; later selections just show it.
            // commitAllowingStateLoss does not throw if the host's state was already saved, and
            // runs the transaction asynchronously.
            ft.add(mContainerId, targetFragment);
        }
        //展示当前Fragment
        ft.show(targetFragment);
        //commit以下事务
        ft.commitAllowingStateLoss();
        //之前有选择，那么之前的tab的颜色大小改回去
        if (lastPosition >= 0) {
            // The icon returns to its per-tab unselected size; the title uses the shared
            // unselected text size.
            TabItem lastItem = items.get(lastPosition);
            lastItem.tvIcon.setTextColor(lastItem.unSelectedIconColor);
            lastItem.tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, lastItem.unSelectedIconSize);
            lastItem.tv.setTextColor(lastItem.unSelectedIconColor);
            lastItem.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextUnSelectSize);
        }
        mCurrentTab = position;
        //当前tab 的颜色大小改为选中状态
        final TabItem currentItem = items.get(mCurrentTab);
        currentItem.tvIcon.setTextColor(currentItem.selectedIconColor);
        currentItem.tvIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, currentItem.selectIconSize);
        currentItem.tv.setTextColor(currentItem.selectedIconColor);
        currentItem.tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSelectSize);
        if (listener != null) {
            // Runs right after styling, possibly before the committed transaction has executed.
            listener.onTabSelect(mCurrentTab, mFirstAdded);
        }
    }

    /**
     * 设置监听器，传递是否是第一次启动
     * @param l
     */
    private OnTabSelectListener listener;

    public void setOnTabSelectListener(OnTabSelectListener l) {
        listener = l;
    }

    public interface OnTabSelectListener {
        /**
         * 监听tab的选择
         * @param position tab的位置
         * @param isFirstAdded 第一次选择
         */
        void onTabSelect(int position,boolean isFirstAdded);
    }

    /**
     * 设置文字的大小
     * @param sizeTextPixel
     */
    public void setTabTextSize(int sizeTextPixel) {
        // Converts pixels to dp and sets both sizes to the same value. Existing tabs keep their
        // current size until the next selection or setTabData restyles them.
        this.mTextSelectSize = this.mTextUnSelectSize = ScreenUtil.px2dip(getContext(),sizeTextPixel);
    }
}
