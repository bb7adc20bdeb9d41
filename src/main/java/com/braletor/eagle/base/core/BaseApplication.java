/*
 * Application base that loads config/app.json at startup, picks the entry route from it, and
 * exposes the parsed settings to the rest of the app through the static instance returned by
 * getDefault. onCreate first sets up state saving, the debug flag, logging, request headers,
 * cookies and ARouter, and reads the config last, so most config-derived fields stay null until
 * onCreate has finished. A per-language context is kept and wrapped again whenever the
 * configuration changes. Helper methods reach optional modules by reflection, set up Bugly crash
 * reporting, and turn encoded native tab or menu URLs into TabOrMenuConfig objects that are cached
 * after the first build.
 */
package com.braletor.eagle.base.core;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evernote.android.state.StateSaver;
import com.braletor.eagle.base.R;
import com.braletor.eagle.base.callbacks.ApiCallback;
import com.braletor.eagle.base.http.CookieUtil;
import com.braletor.eagle.base.http.api.RequestHeader;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.model.UrlConfig;
import com.braletor.eagle.base.model.appconfig.AppConfig;
import com.braletor.eagle.base.model.appconfig.ExtraBean;
import com.braletor.eagle.base.model.appconfig.ExtraParamsBean;
import com.braletor.eagle.base.model.appconfig.LoginBean;
import com.braletor.eagle.base.model.appconfig.NativeappBean;
import com.braletor.eagle.base.model.appconfig.StyleBean;
import com.braletor.eagle.base.model.appconfig.WebappBean;
import com.braletor.eagle.base.utils.AssetsUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.XDecoderUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.LogStrategy;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.tencent.bugly.crashreport.CrashReport;

import lifecycle.state.helper.ActivityStateHelper;
import lifecycle.state.helper.StateCallback;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
    protected AppConfig appConfig;
    private LoginBean loginBean;
    /**
     * Route path chosen by initAppConfig, or the first native URL when the native type is -1;
     * setEntryActivity can replace it afterwards.
     */
    private String entryActivity;
    private NativeappBean nativeApp;
    /**
     * This field and tabbarExtraParams are filled only for native type 2 whose extra has type
     * "add"; otherwise they stay null.
     */
    private StyleBean tabbarExtraStyle;
    private List<ExtraParamsBean> tabbarExtraParams;
    private UrlConfig urlConfig;
    private WebappBean webApp;
    private List<String> guideList;
    /**
     * Starts as the application itself in onCreate and is wrapped again by updateLanguageContext
     * on each configuration change.
     */
    private Context languageContext;
    private String cacheKey;
    private Object customerJavaInterfaces;
    public ApiCallback apiCallback;

    protected String simpleName = "";

    /**
     * Assigned in onCreate, so getDefault returns null before the application has been created.
     */
    private static BaseApplication instance;

    /**
     * A webapp section takes precedence over nativeapp. If the config cannot be loaded, nothing
     * below is set and entryActivity stays null. A config with neither section, or with a native
     * type outside -1 to 2, throws and aborts startup.
     */
    private void initAppConfig() {
        urlConfig = new UrlConfig();
        appConfig = AssetsUtil.getData(AppConfig.class, this, "config/app.json");
        if (null != appConfig) {
            nativeApp = appConfig.getNativeapp();
            webApp = appConfig.getWebapp();
            if (null != webApp) {
                entryActivity = "/eaglebase/web/eaglewebview";
            } else {
                if (null == nativeApp) {
                    throw new RuntimeException("no entry activity found, pls check the config of app.json.");
                }
                // Types 0 and 2 both open the tab activity; type 2 may also carry extra tab bar
                // items.
                if (0 == nativeApp.getType()) {//tab
                    entryActivity = "/eaglebase/tab/maintabactivity";
                } else if (1 == nativeApp.getType()) {//侧滑栏
                    entryActivity = "/eaglebase/menu/mainmenuactivity";
                } else if (2 == nativeApp.getType()) {
                    entryActivity = "/eaglebase/tab/maintabactivity";
                    ExtraBean extraBean = nativeApp.getExtra();
                    if (extraBean != null && "add".equals(extraBean.getType())) {
                        tabbarExtraStyle = extraBean.getStyle();
                        tabbarExtraParams = extraBean.getExtraParams();
                    }
                } else if (-1 == nativeApp.getType()) {
                    // Type -1 uses the first native URL itself as the route, so its URL list must
                    // not be empty.
                    entryActivity = nativeApp.getUrls().get(0);
                } else {
                    throw new RuntimeException("no entry activity found, pls check the config of app.json.");
                }
            }
            // Login and guide settings are read for both web and native configs.
            loginBean = appConfig.getConfigurations().getLogin();
            guideList = appConfig.getConfigurations().getGuide();
        }
    }


    public static BaseApplication getDefault() {
        return instance;
    }

    public BaseApplication() {
    }

    /**
     * 是否为后台
     */
    public static boolean isBackground(Context cxt) {
        // Finds the process named after the package. Returns true only when that process is found
        // with an importance other than IMPORTANCE_FOREGROUND, and false when it is in the
        // foreground, is not found, or the list is null.
        ActivityManager activityManager = (ActivityManager) cxt
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(cxt.getPackageName())) {
                    if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        L.i(cxt.getPackageName(),
                                cxt.getString(R.string.app_background) + appProcess.processName);
                        return true;
                    } else {
                        L.i(cxt.getPackageName(),
                                cxt.getString(R.string.app_forground) + appProcess.processName);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped before it reaches super, so the application's resources
        // resolve through the chosen language.
        super.attachBaseContext(LanguageUtils.getAppLanguageContext(base));
        simpleName = BaseApplication.class.getSimpleName();
    }

    public Object getCustomerJavaInterfaces() {
        return customerJavaInterfaces;
    }

    public int getEagleType() {
        // Integer.MAX_VALUE marks a missing native section, for example a web-only config, and
        // matches none of the type codes -1 to 2.
        if (null == nativeApp) {
            return Integer.MAX_VALUE;
        }
        return nativeApp.getType();
    }

    public String getEntryActivity() {
        return entryActivity;
    }

    public List<String> getGuideList() {
        return guideList;
    }

    public Context getLanguageContext() {
        return languageContext;
    }

    public LoginBean getLoginConfigBean() {
        return loginBean;
    }

    public String getSkinName() {
        return SharePreUtil.getString("SKIN", getApplicationContext(), "skinName");
    }

    public List<ExtraParamsBean> getTabbarExtraParams() {
        return tabbarExtraParams;
    }

    public StyleBean getTabbarExtraStyle() {
        return tabbarExtraStyle;
    }

    public UrlConfig getUrlConfig() {
        // Created on demand so callers receive an object even before initAppConfig has run.
        if (urlConfig == null) {
            urlConfig = new UrlConfig();
        }
        return urlConfig;
    }

    public String getWebUrl() {
        if (webApp != null) {
            // Any env value other than "dev", including null, selects the product URL.
            if ("dev".equals(webApp.getEnv())) {
                return webApp.getDev();
            } else {
                return webApp.getProduct();
            }
        }
        return null;
    }

    public void initBugly(String bugly_id) {
        if (TextUtils.isEmpty(bugly_id)) {
            L.e("application", "bugly appId is empty");
        }
        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        // 获取当前进程名
        String processName = readProcessName("self");
        // 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Reports are uploaded only from the main process, whose name equals the package name; if
        // the name cannot be read, the process uploads anyway.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setBuglyLogUpload(true);
        // 初始化Bugly
        CrashReport.initCrashReport(context, bugly_id, true, strategy);
        // The development-device flag follows SystemUtil's debug flag, which onCreate syncs before
        // this can be called from a subclass.
        CrashReport.setIsDevelopmentDevice(context, SystemUtil.isDebug());
    }

    public void initLogger() {
        // Every log line passes through RotatingTagStrategy. The adapter asks SystemUtil.isDebug
        // on each call, so output follows the flag at the moment of logging.
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .logStrategy(new RotatingTagStrategy())
                .tag("EAGLE_BASE")
                .build();
        // Adapters are cleared first, so calling this again or after setDebugger leaves exactly
        // one adapter.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return SystemUtil.isDebug();
            }
        });
    }

    public void initModuleWithPackageName(String packageName) {
        // Calls a no-argument moduleInit on the ModuleManager singleton in the given package;
        // failures are printed and ignored.
        invokeModuleMethod(packageName, "moduleInit");
    }

    /**
     * Resolves packageName + ".ModuleManager", gets its singleton through static getInstance and
     * calls methodName on it. The method is looked up by the classes of args. Any reflective
     * failure is printed and yields null, as does a void method.
     */
    public Object invokeModuleMethod(String packageName, String methodName, Object... args) {
        try {
            Class moduleMgr = Class.forName(packageName + ".ModuleManager");
            Method staticMethod = moduleMgr.getDeclaredMethod("getInstance");
            staticMethod.setAccessible(true);
            Object instance = staticMethod.invoke(null);
            // Parameter types are taken from the arguments' runtime classes, so the target must
            // declare exactly those classes; for example, a String and an Integer argument look up
            // a method declared with (String, Integer).
            Class[] types = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                types[i] = args[i].getClass();
            }
            Method method = moduleMgr.getDeclaredMethod(methodName, types);
            method.setAccessible(true);
            // Returns the method's result, or null for a void method.
            return method.invoke(instance, args);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getStatusBarLightOrDark() {
        return 1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps languageContext in step with the new configuration, for example after a locale
        // change.
        updateLanguageContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // State-saving callbacks are registered first; they forward each save and restore to
        // StateSaver.
        ActivityStateHelper.init(getApplicationContext(), new StateCallback() {
            @Override
            public void saveInstanceState(Object target, Bundle outState) {
                StateSaver.saveInstanceState(target, outState);
            }

            @Override
            public void restoreInstanceState(Object target, Bundle savedInstanceState) {
                StateSaver.restoreInstanceState(target, savedInstanceState);
            }
        });

        // From here on getDefault returns this instance, even though the config has not been
        // loaded yet.
        instance = this;

        languageContext = this;

        // The debug flag must be synced before the ARouter switches below read it.
        SystemUtil.syncIsDebug(getApplicationContext());

        initLogger();

        RequestHeader.getInstance().init(this);

        CookieUtil.init(this);

        // ARouter requires openLog and openDebug to be called before init to take effect.
        if (SystemUtil.isDebug()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        Routes.register();
        ARouter.init(this);
        // Config is loaded last and may throw, which ends application startup.
        initAppConfig();

    }

    public void registerApiCallback(ApiCallback callback) {
        apiCallback = callback;
    }

    public void setCustomerJavaInterfaces(Object object) {
        this.customerJavaInterfaces = object;
    }

    /**
     * Replaces all log adapters with one that uses the flag captured now and the default log
     * strategy, so the rotating tag prefix set by initLogger is dropped.
     */
    public void setDebugger(final boolean isDebug) {
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                .tag("EAGLE_BASE")
                .build();
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return isDebug;
            }
        });
    }

    public void setEntryActivity(String entryActivity) {
        this.entryActivity = entryActivity;
    }

    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }

    /**
     * A null or empty list is ignored, and nothing happens when there is no native section.
     */
    public void setNativeAppUrls(List<String> urls) {
        if (urls != null && !urls.isEmpty()) {
            if (nativeApp != null) {
                nativeApp.setUrls(urls);
            }
        }
    }

    /**
     * Cache for getConfig; it is built once, or replaced by setTabOrMenuConfig.
     */
    List<TabOrMenuConfig> tabOrMenuConfigs = new ArrayList<>();

    /**
     * Builds one entry per native URL on the first call and caches it; later calls return the
     * cache. For "home?title=Home&color=red" the entry gets url "home", title "Home" and color
     * "red", and unknown keys are ignored. Each URL needs a '?' and each pair needs an '='.
     */
    public List<TabOrMenuConfig> getConfig() {
        if (!tabOrMenuConfigs.isEmpty()) {
            return tabOrMenuConfigs;
        }
        List<String> urls = nativeApp.getUrls();
        for (int j = 0; j < urls.size(); j++) {
            String url = urls.get(j);
            TabOrMenuConfig config = new TabOrMenuConfig();
            config.setUrl(url.substring(0, url.indexOf("?")));
            String param = url.substring(url.indexOf("?") + 1, url.length());
            String[] params = param.split("&");
            for (int i = 0; i < params.length; i++) {
                String key = params[i].substring(0, params[i].indexOf("="));
                String value = params[i].substring(params[i].indexOf("=") + 1, params[i].length());
                if (key.equals("icon")) {
                    if (!TextUtils.isEmpty(value)) {
                        // A non-empty icon value gets the fixed prefix and is converted by
                        // XDecoderUtil; an empty value is stored as "".
                        value = XDecoderUtil.unicodeToString("\\\\ue" + value);
                    } else {
                        value = "";
                    }
                    config.setIcon(value);
                } else if (key.equals("title")) {
                    config.setTitle(value);
                } else if (key.equals("color")) {
                    config.setColor(value);
                } else if (key.equals("selectColor")) {
                    config.setSelectColor(value);
                }
            }
            tabOrMenuConfigs.add(config);
        }
        return tabOrMenuConfigs;
    }

    /**
     * Only a non-empty list replaces the cache; null or empty leaves the current entries in place.
     */
    public void setTabOrMenuConfig(List<TabOrMenuConfig> configs) {
        if (configs != null && !configs.isEmpty()) {
            tabOrMenuConfigs.clear();
            tabOrMenuConfigs.addAll(configs);
        }
    }

    public void updateLanguageContext() {
        // Wraps the current language context again rather than the base context.
        languageContext = LanguageUtils.getAppLanguageContext(languageContext);
    }

    /**
     * Calls the static initOCR(Application) when that class is on the classpath; any reflective
     * failure is only printed.
     */
    private void initOCRHelper(BaseApplication app) {
        try {
            Class<?> aClass = Class.forName("com.braletor.eagle.eaglecard.OCRHelper");
            Method staticMethod = aClass.getMethod("initOCR", Application.class);
            if (staticMethod != null) {
                staticMethod.setAccessible(true);
                staticMethod.invoke(null, app);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as initOCRHelper, but calls the static init(Application) on the share helper
     * class with this application.
     */
    private void initShareHelper() {
        try {
            Class<?> aClass = Class.forName("com.braletor.eagle.social.ShareHelper");
            Method staticMethod = aClass.getMethod("init", Application.class);
            if (staticMethod != null) {
                staticMethod.setAccessible(true);
                staticMethod.invoke(null, this);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * prefixes each log tag with a random digit that differs from the previous one
     */
    public class RotatingTagStrategy implements LogStrategy {

        private int lastSuffix;

        @Override
        public void log(int priority, String tag, String message) {
            // The tag becomes the prefix from L, then one digit, then the caller's tag.
            Log.println(priority, L.STagPrefix + nextLogTagSuffix() + tag, message);
        }

        /**
         * When the draw repeats the last digit it is bumped by one modulo 10. For example, a last
         * digit of 9 and a draw of 9 give 0, so consecutive tags never share a suffix. lastSuffix
         * starts at 0.
         */
        private String nextLogTagSuffix() {
            int randomTagSuffix = (int) (Math.random() * 10);
            if (randomTagSuffix == lastSuffix) {
                randomTagSuffix++;
                randomTagSuffix = randomTagSuffix % 10;
            }
            lastSuffix = randomTagSuffix;
            return String.valueOf(randomTagSuffix);
        }
    }

    /**
     * Reads the first line of /proc/<pid>/cmdline and trims it. With "self" this names the calling
     * process. Any failure returns null, and the reader is closed in finally on every path.
     */
    private static String readProcessName(String pid) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = in.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取当前进程名
     */
    protected static String getCurrentProcessName(Context context) {
        // Matches the running processes by this process's pid; returns null when there is no
        // ActivityManager or no match.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }
}
