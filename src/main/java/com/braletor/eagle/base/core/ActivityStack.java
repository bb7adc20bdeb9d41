/*
 * Keeps a static stack of activities: BaseActivity pushes onto it during onCreate and removes
 * itself in onDestroy, and the finish methods here close one, several or all of them. The url
 * overload of navigateTo parses a url with UrlUtil and picks a destination by protocol. http and
 * https urls, and file urls ending in html, open the web view route, and rn opens the RN route.
 * eagle urls either call helper classes by reflection or MediaHelper, or are turned into an
 * ARouter path, as is any other url. The chosen route gets the collected bundle, needBack and
 * flags, and a NativeModule or WebModule result is opened inside the module container route. The
 * plugin overload of navigateTo starts an activity by component name through PluginManager.
 */
package com.braletor.eagle.base.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.braletor.eagle.base.R;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.module.WebModule;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.utils.UrlUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Stack;

/**
 * Activity管理类 提供几种关闭Activity的管理方法
 *
 */
public class ActivityStack {

    private static String TAG = "ActivityStack";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ActivityStack instance;
    /**
     * Separator that fixUrl uses to turn a module name or bare path into an ARouter path.
     */
    private final static String SPLIT = "/";
    /**
     * Plugin manager, fetched on the first plugin navigation and then reused for all later ones.
     */
    private static PluginManager startRepluginManagerInstance;


    /**
     * Static, so it is shared by every caller. It stays null until the first addActivity, and the
     * finish, size and get methods read it without a null check, so they expect at least one
     * activity to have been added.
     */
    public static Stack<Activity> activityStack; // activity栈

    protected ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /**
     * Returns the PluginManager singleton; the plugin navigateTo caches the result in
     * startRepluginManagerInstance.
     */
    private PluginManager getStartRepluginManagerInstance(){
        return PluginManager.getInstance();
    }

    /**
     * 获取栈顶Activity
     *
     * @return
     */
    public Activity currentActivity() {
        // Returns the most recently added activity; Vector.lastElement throws
        // NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }

    /**
     * 添加activity
     *
     * @param activity
     */
    protected void addActivity(Activity activity) {
        // The first activity to be added creates the stack.
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    /**
     * 删除Activity
     *
     * @param activity
     */
    protected void removeActivity(Activity activity) {
        // Does nothing if no activity has been added yet.
        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 结束指定的Activity
     *
     * @param activity
     */
    public synchronized void finishActivity(Activity activity) {
        // Only activities still on the stack are finished, so a second call for the same activity
        // does nothing. The entry is removed here, and BaseActivity.onDestroy later removes it
        // again, which has no effect on an absent element.
        if (activity != null && activityStack.contains(activity)) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public synchronized void finishActivity(Class<?> cls) {
        // 倒序遍历,移除元素时不会跳过后面的Activity
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            // The runtime class must equal cls exactly, so subclasses of cls are left open.
            if (activity != null && cls.equals(activity.getClass())) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 关闭Activity
     */
    public synchronized void finishActivity() {
        // The size check and the catch together turn an empty or not-yet-created stack into a
        // no-op instead of an exception.
        try {
            if (activityStack.size() > 0) {
                Activity activity = activityStack.lastElement();
                finishActivity(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 结束所有Activity
     */
    public synchronized void finishAllActivity() {
        // Each activity is finished from bottom to top without removing it during the loop, so the
        // indices stay valid; the whole stack is then cleared at once.
        for (int i = 0; i < activityStack.size(); i++) {
            if (activityStack.get(i) != null) {
                activityStack.get(i).finish();
            }

        }
        activityStack.clear();
    }

    /**
     * 退出
     */
    public synchronized void finishToRoot() {
        // Index 0, the root activity, is kept. With one activity or none there is nothing to
        // finish; with size 4, indices 3, 2 and 1 are finished in that order.
        int size = activityStack.size();
        if (size <= 1)
            return;
        for (int i = size - 1; i > 0; i--) {
            Activity activity = activityStack.elementAt(i);
            if (activity != null)
                finishActivity(activity);
        }
    }

    public Activity getActivity(int index) {
        // Indices run from 0 at the bottom to size-1 at the top; any other index throws
        // ArrayIndexOutOfBoundsException.
        return activityStack.get(index);
    }

    public int getActivitySize() {
        return activityStack.size();
    }

    /**
     * Shared by every ARouter navigation in this class. Only onLost acts: it shows a toast when no
     * route matches the target.
     */
    private NavigationCallback navigationCallback = new NavigationCallback() {

        @Override
        public void onFound(Postcard postcard) {
        }

        @Override
        public void onLost(Postcard postcard) {
            // 未找到模块
            ToastUtil.normal(BaseApplication.getDefault(), "module not exist!").show();
        }

        @Override
        public void onArrival(Postcard postcard) {
        }

        @Override
        public void onInterrupt(Postcard postcard) {
        }
    };

    /**
     * Normalises a path into an ARouter path. "user" has no separator and becomes "/user/";
     * "user/login" becomes "/user/login"; "/user/login" is returned unchanged.
     */
    private String fixUrl(String path) {
        StringBuilder sb = new StringBuilder(path);

        if (!path.contains(SPLIT)) {
            // 模块名称
            sb.insert(0, SPLIT);
            sb.append(SPLIT);
        } else if (!path.startsWith(SPLIT)) {
            // 路径
            sb.insert(0, SPLIT);
        }
        path = sb.toString();
        return path;
    }

    /**
     * @param activity
     * @param url
     * @param param
     * @param requestCode 为-1时表示不回调路由结果
     * @return
     */
    public Fragment navigateTo(Activity activity, String url, Bundle param, int requestCode) {
        // 路由目标,默认为原url
        String target = url;
        // A null or empty url throws instead of returning null.
        if (TextUtils.isEmpty(url)) {
            // url地址为空
            throw new RuntimeException("url can not be empty!");
        }
        String protocol = UrlUtil.getProtocol(url);
        // data holds the caller's param together with values UrlUtil reads from the url; every
        // branch below writes into it, and it is what the route finally receives.
        Bundle data = UrlUtil.getParams(param, url);
        String path = UrlUtil.getPath(url);
        // A url with no path shows an error toast and returns null without navigating.
        if (TextUtils.isEmpty(path)) {
            // url地址路径为空
            ToastUtil.error(activity.getString(R.string.can_not_find_module));
            return null;
        }
        if (!TextUtils.isEmpty(protocol)) {
            // The protocol is lowercased, so "HTTPS" and "https" take the same branch.
            switch (protocol.toLowerCase()) {
                case "http":
                case "https":
                    // The web view route receives the full original url under the "url" key.
                    data.putString("url", url);
                    target = "/eaglebase/web/eaglewebview";
                    break;
                case "file":
                    String extensionName = UrlUtil.getUrlExtensionName(url);
                    // A file url with another extension is not routed; a toast is shown instead.
                    if (extensionName.equals("html")) {
                        data.putString("url", url);
                        target = "/eaglebase/web/eaglewebview";
                    } else {
                        ToastUtil.error(activity.getString(R.string.can_not_find_module));
                        return null;
                    }
                    break;
                case "rn":
                    // The RN route gets only the bundle collected from param and the url.
                    target = "/eaglebase/rn/rn";
                    break;
                case "eagle":
                    // Helpers are looked up by class name, so this module needs no compile-time
                    // link to them. If a class or method is missing or the helper throws, the
                    // exception is printed and a toast is shown instead of routing.
                    try {
                        String classPath;
                        Method method = null;
                        // needBack=1 is put into data before the location helper is called with
                        // data and requestCode.
                        if (UrlUtil.isLocationMapUrl(url)) {
                            data.putInt("needBack", 1); // 即选即回
                            classPath = "com.braletor.common.eaglelocation.LocationHelper";
                            // Each helper method is looked up with its exact parameter types and
                            // invoked with a null receiver, so it is called as a static method.
                            // Each reflective branch returns null, because the helper handles the
                            // action itself.
                            method = Class.forName(classPath).getMethod("toMapActivity", new Class[]{Activity.class, Bundle.class, int.class});
                            if (method != null) {
                                method.setAccessible(true);
                                method.invoke(null, new Object[]{activity, data, requestCode});
                                return null;
                            }
                        } else if (UrlUtil.isSocialShareUrl(url)) {
                            classPath = "com.braletor.common.eaglesocial.ShareHelper";
                            method = Class.forName(classPath).getMethod("showDialog", new Class[]{Activity.class, Bundle.class});
                            if (method != null) {
                                method.setAccessible(true);
                                method.invoke(null, new Object[]{activity, data});
                                return null;
                            }
                        }else if(UrlUtil.isSocialAuthUrl(url)){
                            classPath = "com.braletor.common.eaglesocial.ShareHelper";
                            // The auth helper gets the url's parsed key-value map rather than the
                            // bundle.
                            Map<String, String> params = UrlUtil.anlysisUrl(url);
                            method = Class.forName(classPath).getMethod("authMethod", new Class[]{Activity.class, Map.class});
                            if (method != null) {
                                method.setAccessible(true);
                                method.invoke(null, new Object[]{activity,params});
                                return null;
                            }
                        } else if (UrlUtil.isOCRCameraUrl(url)) { //ocr 拍照
                            classPath = "com.braletor.common.eaglecard.OCRHelper";
                            method = Class.forName(classPath).getMethod("takePhoto", new Class[]{Activity.class});
                            if(method !=null){
                                method.setAccessible(true);
                                method.invoke(null, new Object[]{activity});
                                return null;
                            }
                        } else if(UrlUtil.isOCRAlbumUrl(url)){ //ocr 相册
                            classPath = "com.braletor.common.eaglecard.OCRHelper";
                            method = Class.forName(classPath).getMethod("pickPhoto", new Class[]{Activity.class});
                            if(method !=null){
                                method.setAccessible(true);
                                method.invoke(null, new Object[]{activity});
                                return null;
                            }
                        } else if(url.equals("eagle://eaglebase/opencamera")){ //打开照相机 即选即回 eg: <Button android:onclick="eagle://eaglebase/opencamera" />
                            MediaHelper.openCamera(activity, data, requestCode);
                            return null;
                        } else if(url.equals("eagle://eaglebase/openalbum")){ //打开相册 即选即回
                            MediaHelper.openAlbum(activity, data, requestCode);
                            return null;
                        } else if(url.equals("eagle://eaglebase/opencrop")){ //打开截图页面 即选即回
                            MediaHelper.openCrop(activity, data, requestCode);
                            return null;
                        }else{
                            // Any other eagle url is routed by its path like a url with no
                            // protocol.
                            target = fixUrl(path);
                        }
                    } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                        ToastUtil.error(activity.getString(R.string.can_not_find_module));
                        return null;
                    }
                    break;
                default:
                    target = fixUrl(path);
                    break;
            }
        } else {
            target = fixUrl(path);
        }
        Postcard postcard = ARouter.getInstance().build(target);
        // needBack=1 is always added; BaseActivity.getIntentData reads it and calls
        // setBackIcon(null).
        data.putInt("needBack", 1); // 即选即回
        postcard.with(data);
        // "flags" is a string when it comes from the url, an int from a Bundle; absent adds no flags.
        Object flags = data.get("flags");
        // Integer.parseInt throws NumberFormatException if flags is present but not numeric.
        postcard.withFlags(flags == null ? 0 : Integer.parseInt(flags.toString()));
        Object object;
        // A requestCode of 0 or below, including -1, navigates without asking for a result; a
        // positive one asks for a result with that code.
        if (requestCode <= 0) {
            object = postcard.navigation(activity, navigationCallback);
        } else {
            object = ARouter.getInstance().navigation(activity, postcard, requestCode, navigationCallback);
        }
        // A NativeModule or WebModule returned by navigation is not shown directly. The original
        // target is stored under the "`" key, the module container route is opened with
        // requestCode -1, and the module object is still returned, cast to Fragment. Any other
        // non-Fragment result, or no result, gives null.
        if (object != null) {
            if (object instanceof NativeModule || object instanceof WebModule) {
                data.putString("`", target);
                navigateTo(activity, "/eaglebase/module/modulecontainer", data, -1);
                return (Fragment) object;
            } else if (object instanceof Fragment) {
                return (Fragment) object;
            }
        }
        return null;
    }

    /**
     * Resolves a url to a BaseFragment without protocol handling and without adding needBack. A
     * null or empty url, or a route whose result is not a BaseFragment, returns null.
     */
    public BaseFragment findFragmentWithRouterPath(Activity activity, String url) {
        if(TextUtils.isEmpty(url)){
            return null;
        }
        Bundle data = UrlUtil.getParams(null, url);
        String path = UrlUtil.getPath(url);
        path = fixUrl(path);
        Object object = ARouter.getInstance().build(path).with(data).navigation(activity, navigationCallback);
        if (object != null && object instanceof BaseFragment) {
            return (BaseFragment) object;
        } else {
            return null;
        }
    }

    /**
     * Accepts only NativeModule or WebModule results; anything else, including no fragment at all,
     * shows a toast and returns null.
     */
    public BaseFragment findModuleWithRouterPath(Activity activity, String url){
        BaseFragment baseFragment = findFragmentWithRouterPath(activity, url);
        if(baseFragment instanceof NativeModule || baseFragment instanceof WebModule){
            return baseFragment;
        }else{
            ToastUtil.error(activity.getString(R.string.router_path_is_not_module));
            return null;
        }
    }

    /**
     * Replugin 跳转
     * @param context
     * @param pluginName
     * @param activityName
     * @param bundle
     * @param requestCode
     */
    public void navigateTo(Activity context, String pluginName, String activityName, Bundle bundle, int requestCode) {
        // Starts a plugin activity by explicit component, using the plugin name as the package and
        // activityName as the class. The caller's bundle gets needBack=1 and travels under the
        // "bundle" extra; a null bundle is replaced by an empty one.
        Intent intent = new Intent().setComponent(new ComponentName(pluginName, activityName));
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putInt("needBack", 1); // 即选即回
        intent.putExtra("bundle",bundle);
        // The manager is fetched once and kept in the static field for all later plugin
        // navigations.
        if(startRepluginManagerInstance == null){
            startRepluginManagerInstance = getStartRepluginManagerInstance();
        }
        startRepluginManagerInstance.start(context, intent, requestCode);
    }

}
