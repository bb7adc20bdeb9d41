/*
 * Base activity that sets up each screen in a fixed order during onCreate. It first sets the
 * content view from bindLayoutID, unless createBinding returns a binding. It then sets the status
 * bar, registers with ActivityStack, creates the header bar and reads the intent, and finally
 * calls the subclass hooks init, prepareActivity and createRegister. Child fragments, called
 * components, are stored by key: registerComponent creates one immediately, while addComponent
 * only queues it and commit adds everything queued in a single transaction. The activity is
 * registered with EventBus between onStart and onStop. Permission results go to EasyPermissions
 * and PermissionManager depending on two flags, and a dialog can send the user to this app's
 * system settings page.
 */
package com.braletor.eagle.base.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.SwitchEnvActivity;
import com.braletor.eagle.base.enums.FloatColor;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.LightStatusBarUtil;
import com.braletor.eagle.base.utils.PermissionUtil;
import com.braletor.eagle.base.utils.StringUtil;
import com.braletor.eagle.base.widget.FloatingBar;
import com.braletor.eagle.base.widget.HeaderBar;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * an abstract class for Activity
 */
public abstract class BaseActivity extends BaseSimpleActivity implements ActivityPreparer, RegisterCreator, BindingLayout, EasyPermissions.PermissionCallbacks {

    private Map<String, Object> mapParam = new HashMap<>();

    private Serializable modelParam = null;

    private String type_p = null;

    /**
     * Keys are the class name followed by the container id, plus a count suffix for entries
     * created through addComponent.
     */
    private Map<String, Object> childComponents = new HashMap<>();//存放childfragment
    private Map<String, Integer> sameCountMap = new HashMap<>();//存放同类的childfragment
    /**
     * A LinkedHashMap keeps insertion order, so commit adds the queued fragments in the order they
     * were queued.
     */
    private Map<String, Object> tempComponentModels = new LinkedHashMap<>();//调用addcomponet后，暂时存放ActivityRoute，如调用commit，成功执行后类会放置到childComponents中
    FloatingBar mFloatingBar;
    AlertDialog appSettingDialog;
    /**
     * Has an effect only while useRxPermission is false. It decides whether EasyPermissions
     * receives permission results and whether a permanent denial opens its settings dialog.
     */
    public boolean useEasyPermission = true;//是否使用默认的EasyPermission申请权限结果回调
    /**
     * When true, onRequestPermissionsResult and onPermissionsDenied skip all of their default
     * handling.
     */
    public boolean useRxPermission = false;//是否使用默认的RxPermission申请权限结果回调

    /**
     * 初始化
     */
    private void initialization() {
        // A status bar setting of 0 gives darkMode true.
        boolean darkMode = BaseApplication.getDefault().getStatusBarLightOrDark() == 0;
        LightStatusBarUtil.setLightStatusBar(this, darkMode);
        ActivityStack.getInstance().addActivity(this);// 加入到activity栈中
        TAG = StringUtil.getClassName(this);
        // The header bar must exist before getIntentData, which may change its back icon.
        this.mActionBarUtil = new HeaderBar(this);
        this.mActionBarUtil.initActionBar();
        getIntentData();
    }

    /**
     * Counts addComponent calls for each class-plus-id key, starting at 1 on the first call.
     */
    private void addSame(Class<?> componentClass, int id) {
        String tag = componentClass.getName() + id;
        Integer count = sameCountMap.get(tag);
        if (count == null) {
            sameCountMap.put(tag, 1);
        } else {
            sameCountMap.put(tag, count + 1);
        }
    }

    /**
     * Returns 0 for a class and id that addComponent has never queued.
     */
    private int getSameCount(Class<?> componentClass, int id) {
        String tag = componentClass.getName() + id;
        Integer count = sameCountMap.get(tag);
        if (count == null) {
            return 0;
        } else {
            return count;
        }
    }

    /**
     * 当getsupportfragment.commit()之后，如要成功对childcomponents继续操作，
     * 可以使用commit方法，因为该过程是异步的。在addcomponent之后使用commit有可能出现有部分fragment还没保存到
     * childcomponents中（还未创建）
     *
     * @return
     */
    public List<String> commit() {
        // Returns only the tags of components created during this call.
        List<String> tags = new ArrayList<String>();
        if (!tempComponentModels.isEmpty()) {
            Map<String, Object> temp = new HashMap<>();
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            for (Map.Entry<String, Object> entry : tempComponentModels.entrySet()) {
                String key = entry.getKey();
                ActivityRoute cmodel = (ActivityRoute) entry.getValue();
                // A queued tag that is already stored as a child component is skipped.
                if (!getChildComponents().containsKey(key)) {
                    Class<?> componentClass = cmodel.getTarget();
                    int id = cmodel.getRequestCode();
                    Bundle args = cmodel.getExtras();
                    try {
                        // The component needs a no-arg constructor, which may be private because
                        // of setAccessible. If creating one entry fails, the error is printed and
                        // that entry is skipped, but the other entries are still added.
                        Constructor constructor = componentClass.getDeclaredConstructor();
                        constructor.setAccessible(true);
                        BaseComponent fragmentInstance = (BaseComponent) constructor.newInstance();
                        if (args == null) {
                            args = new Bundle();
                        }
                        fragmentInstance.setArguments(args);
                        ft.add(id, fragmentInstance);
                        temp.put(key, fragmentInstance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // FragmentTransaction.commit runs asynchronously, but the new instances are put into
            // childComponents right after it, so lookups by tag succeed before the fragments are
            // created.
            ft.commit();
            if (!tempComponentModels.isEmpty()) {
                for (Map.Entry<String, Object> entry : temp.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    getChildComponents().put(key, value);
                    tags.add(key);
                }
                // The queue is cleared even for entries that failed or were skipped, so they are
                // not retried on the next commit.
                tempComponentModels.clear();
            }
        }
        return tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the content view must exist before HeaderBar and init look up views,
        // and the subclass hooks run only after the stack registration and the intent check.
        super.onCreate(savedInstanceState);
        setBindContentView(bindLayoutID());
        initialization();
        init(savedInstanceState);
        prepareActivity();
        createRegister();
        // The switch-environment button is added last, after the layout and all subclass setup.
        SwitchEnvActivity.addSwitchEnvButton(this);
    }

    protected void init(Bundle savedInstanceState) {
    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public void createRegister() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop. EventBus rejects a subscriber
        // class that has no @Subscribe method, which onEvent supplies.
        EventBus.getDefault().register(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(IndexedText event) {
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the stack that initialization added it to.
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * 获取Activity跳转Bundle数据,防止空指针
     *
     * @return
     */
    public Bundle getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // needBack=1, which ActivityStack puts on every route and plugin navigation, clears the
        // header's back icon. The method returns null when the intent has no extras.
        if (bundle != null && bundle.getInt("needBack", 0) == 1) { // 即选即回
            this.mActionBarUtil.setBackIcon(null);
        }
        return bundle == null ? null : bundle;
    }

    /**
     * 根据id查找控件
     *
     * @param id
     * @return
     */
    protected <T extends View> T findView(int id) {
        // Unchecked cast: a view of another type throws ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(id);
    }

    /**
     * <br/>
     * ******** <br/>
     * TODO (Desc) 同一id不可注册多个component<br/>
     * <p>
     * <br/>
     *
     * @param component
     * @param id        参数
     * @param args
     * @return 返回值
     **/
    public BaseComponent registerComponent(Class<?> component, int id, Bundle args) {
        // A component already stored for this class and id is returned without touching the view
        // again.
        if (getChildComponents().containsKey(component.getName() + id)) {
            return (BaseComponent) getChildComponents().get(component.getName() + id);
        }
        // This lookup runs outside the try, so if no view has the given id, setId throws to the
        // caller. The container's id is replaced by a generated one and the fragment goes into the
        // view with that id, while the map key keeps the original id.
        View view = findViewById(id);
        int genId = View.generateViewId();
        view.setId(genId);
        try {
            String tag = component.getName() + id;
            if (!getChildComponents().containsKey(tag)) {
                Constructor constructor = component.getDeclaredConstructor();
                constructor.setAccessible(true);
                BaseComponent fragmentInstance = (BaseComponent) constructor.newInstance();
                if (args == null) {
                    args = new Bundle();
                }
                fragmentInstance.setArguments(args);
                FragmentManager fm = this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // replace runs asynchronously, but the instance is stored and returned at once.
                ft.replace(genId, fragmentInstance);
                ft.commit();
                getChildComponents().put(tag, fragmentInstance);
                return fragmentInstance;
            } else {
                Object fragmentInstance = getChildComponents().get(tag);
                if (fragmentInstance != null) {
                    return (BaseComponent) fragmentInstance;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any failure while creating or committing the component is logged, and null is
            // returned.
            L.e(e.getMessage());
            return null;
        }
    }

    public BaseComponent registerComponent(Class<?> component, int id) {
        return registerComponent(component, id, null);
    }

    /**
     * <br/>
     * ******** <br/>
     * TODO (加入待加载的component) <br/>
     * <p>
     * 同时调用addcomponet和getchildcomponet，可能会取不到childfragment， 因为fragment.add是在getsuportfragment.transaction.commit()之后
     * 此时的fragment还没创建。调用commit方法可以成功获取childfragment，因为该方法调用之后childcomponent
     * 已被加载完成。但该方法仍然不是每次addcomponet后都成功调用，因为可能出现过多相同的fragment被addcomponet（底层因为fragment.add/replace操作是异步的，
     * 调用addcompnent时，上一个transaction还未提交），导致子fragment过多，所以再给手动提供一个commit方法，该方法包含 一次addcomponet和一次commit
     * <br/><br/>
     *
     * @param component
     * @param id        参数
     * @return 返回值
     **/
    public BaseActivity addComponent(Class<?> component, int id) {
        return addComponent(component, id, null);
    }

    /**
     * <br/>
     * ******** <br/>
     * TODO (加入待加载的component) <br/>
     * <p>
     * 同时调用addcomponet和getchildcomponet，可能会取不到childfragment， 因为fragment.add是在getsuportfragment.transaction.commit()之后
     * 此时的fragment还没创建。调用commit方法可以成功获取childfragment，因为该方法调用之后childcomponent
     * 已被加载完成。但该方法仍然不是每次addcomponet后都成功调用，因为可能出现过多相同的fragment被addcomponet（底层因为fragment.add/replace操作是异步的，
     * 调用addcompnent时，上一个transaction还未提交），导致子fragment过多，所以再给手动提供一个commit方法，该方法包含 一次addcomponet和一次commit
     * <br/><br/>
     *
     * @param component
     * @param id        参数
     * @param args
     * @return 返回值
     **/
    public BaseActivity addComponent(Class<?> component, int id, Bundle args) {
        // Builds a unique tag from the class name, the id and a count. For a class X and id 5, the
        // first call gives tag "X50" (count 0); the second gives "X52", because the stored count 1
        // is raised to 2; the third gives "X53".
        int same = getSameCount(component, id);
        if (same > 0) {
            same += 1;
        }
        String tag = component.getName() + id + same;
        ActivityRoute cmodel = new ActivityRoute(component, id, args);
        // Only queued here; no fragment exists until commit runs.
        tempComponentModels.put(tag, cmodel);
        addSame(component, id);
        return this;
    }

    /**
     * @param component
     * @param id
     * @return Object(注意可能会有null值转换异常)
     */
    public Object getChildComponent(Class<?> component, int id) {
        // Builds the class-name-plus-id key that registerComponent uses. Components queued through
        // addComponent carry a count suffix, so they are found with getChildComponent(String) and
        // a tag that commit returns.
        String tag = component.getName() + id;
        return getChildComponent(tag);
    }

    /**
     * 可以使用getclass().gettypename+id来标识一个childfragment
     *
     * @param tag
     * @return
     */
    public Object getChildComponent(String tag) {
        if (getChildComponents().containsKey(tag)) {
            return getChildComponents().get(tag);
        } else {
            return null;
        }
    }

    /**
     * @param id
     */
    public void removeChildComponent(String id) {
        // Removes the fragment in an asynchronous transaction and drops its map entry immediately;
        // an unknown tag does nothing.
        if (getChildComponents().containsKey(id)) {
            BaseComponent fragmentInstance = (BaseComponent) getChildComponents().get(id);
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragmentInstance);
            ft.commit();
            getChildComponents().remove(id);
        }
    }

    private void removeChildComponentForMap(String id) {
        if (getChildComponents().containsKey(id)) {
            getChildComponents().remove(id);
        }
    }

    private Map<String, Object> getChildComponents() {
        // Recreates the map if it is null, so callers always get a usable map.
        if (childComponents == null) {
            childComponents = new HashMap<>();
        }
        return childComponents;
    }

    private void setBindContentView(int contentViewLayoutId) {
        ViewDataBinding binding = createBinding();
        // A layout id of 0 sets no content view.
        if (binding == null && contentViewLayoutId != 0) {
            setContentView(contentViewLayoutId);
        }
    }

    public void setFloatLayout(boolean floatMode, FloatColor floatColor, String floatText) {
        // mFloatingBar is created only by initFloatLayout, so that call must come first.
        mFloatingBar.setFloatLayout(floatMode, floatColor, floatText);
    }

    /**
     * 初始化悬浮按钮
     *
     * @param locationView
     * @param layoutParams      若使用默认的,可传 null
     * @param floatIcon         悬浮球图标
     * @param floatText         提示语,可 null
     * @param onFloatBtnCLickListener
     */
    public void initFloatLayout(View locationView, ViewGroup.LayoutParams layoutParams, int floatIcon, String floatText, FloatingBar.OnFloatBtnCLickListener onFloatBtnCLickListener) {
        // The bar is created once, with the first locationView; later calls reuse it and only set
        // up its layout again.
        if (mFloatingBar == null) {
            mFloatingBar = new FloatingBar(this, locationView);
        }
        mFloatingBar.initFloatLayout(layoutParams, floatIcon, floatText, onFloatBtnCLickListener);
    }

    public FloatingBar getFloatingBar() {
        return mFloatingBar;
    }

    protected void onResume() {
        super.onResume();

        // Calls the statisticsResume hook, which is empty here.
        statisticsResume();// 打点

    }

    public void statisticsResume() { // 打点

    }

    public void statisticsPause() { // 打点
    }


    @Override
    public void onPause() {
        super.onPause();
        statisticsPause(); // 打点
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With useRxPermission false, PermissionManager always receives the result, and
        // EasyPermissions receives it too when useEasyPermission is true.
        if (!useRxPermission) {
            if (useEasyPermission)
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

            PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

    }

    //设置成功
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (!useRxPermission) {
            if (useEasyPermission) {
                // Only a permanent denial opens the settings dialog. Its rationale comes from
                // PermissionUtil.mPermissionDeniedMsg, or is empty when that is null.
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    String denyMessage = "";
                    if (PermissionUtil.mPermissionDeniedMsg != null) {
                        denyMessage = PermissionUtil.mPermissionDeniedMsg.setDenieDialog();
                    }
                    new AppSettingsDialog.Builder(this)
                            .setTitle(R.string.permission_apply)
                            .setRationale(denyMessage)
                            .setRequestCode(0)
                            .setNegativeButton(getString(R.string.cancel))
                            .build()
                            .show();
                }
            }

        }
    }

    public void showAppSettingDialog(String title, String message) {
        // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
        if (appSettingDialog == null || !appSettingDialog.isShowing()) {
            appSettingDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            // Opens this app's details page in system settings with request code
                            // 7354, then dismisses the dialog.
                            startActivityForResult(intent, 7354);
                            appSettingDialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appSettingDialog.dismiss();
                        }
                    })
                    .show();
        }

    }
}
