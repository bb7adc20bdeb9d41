/*
 * Holds the app's module configuration and runs startup for each process: moduleInit skips any
 * process whose name contains "channel", sets API headers and the crash handler, registers the
 * umeng and FCM push callbacks, then reads the module config asset. initModuleConfig fills the
 * native and web module beans and derives entryModule, so getEntryModule, getEagleType and the
 * tab-bar getters return null or defaults until moduleInit has run. getConfig parses the native
 * module URLs into a cached tab/menu list, which updateTabTitle can later relabel in place. Device
 * tokens from both push paths leave this class only as PushParam events posted on EventBus.
 */
package com.braletor.blockchains.bclwallet;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bclwallet.net.params.PushParam;
import com.braletor.blockchains.bclwallet.push.umeng.MyPushIntentService;
import com.braletor.blockchains.bclwallet.stripe.StripeManager;
import com.braletor.blockchains.bclwallet.util.AppCrashHandler;
import com.braletor.blockchains.bclwallet.util.SharedPreferenceUtil;
import com.braletor.blockchains.bclwallet.views.activities.OrderDetailActivity;
import com.braletor.common.eaglefcm.fcm.MessageBridge;
import com.braletor.common.eaglegooglemap.MapConstants;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.model.appconfig.ExtraBean;
import com.braletor.eagle.base.model.appconfig.ExtraParamsBean;
import com.braletor.eagle.base.model.appconfig.StyleBean;
import com.braletor.eagle.base.model.moduleconfig.ModuleConfig;
import com.braletor.eagle.base.model.moduleconfig.NativemoduleBean;
import com.braletor.eagle.base.model.moduleconfig.WebmoduleBean;
import com.braletor.eagle.base.utils.AssetsUtil;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.utils.XDecoderUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class ModuleManager {

    private static ModuleManager instance;
    protected ModuleConfig mModuleConfig;
    private NativemoduleBean mNativemodule;
    private WebmoduleBean mWebmodule;
    private boolean hasBaseUrl = false;
    private StripeManager mStripeManager;
    private String entryModule;
    private StyleBean mTabbarExtraStyle;
    private List<ExtraParamsBean> mTabbarExtraParams;

    /**
     * Cache filled once by getConfig and never cleared here, so later changes to the native module
     * URLs are not parsed again.
     */
    List<TabOrMenuConfig> mTabOrMenuConfigList = new ArrayList<>();

    private ModuleManager(){
    }

    /**
     * Creates the single instance on first call; there is no locking, so only a first call made
     * from one thread is sure to produce exactly one instance.
     */
    public static ModuleManager getInstance(){
        if (instance == null){
            instance = new ModuleManager();
        }
        return instance;
    }

    static {
        // Runs once when the class is first loaded and sets process-wide defaults, so refresh
        // layouts created afterwards without their own header or footer get the classic header,
        // tinted with the primary colour, and the classic footer.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置主题颜色
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
                return new ClassicsHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                ClassicsFooter footer = new ClassicsFooter(context)
                        .setDrawableSize(20);
                return footer;
            }
        });
    }

    public void moduleInit(){

        L.e("moduleInit--------------------------------------");

        String processName = getCurrentProcessName(BaseApplication.getDefault());
        L.e("Process onCreategetProcessName：" + processName);

        // The main process, and any other process whose name lacks "channel", falls through to
        // full init; a "channel" process returns before any SDK is set up.
        if (TextUtils.equals(processName,
                BaseApplication.getDefault().getPackageName())) {
            L.e("Process init_main_process");
        }else if(processName.contains("channel")){
            L.e("Process init_channel_process  exit---------------");
            return;
        }

        /*****************************************sdk init*********************************************************/
        MapConstants.GET_CURRENT_LOC = false;
        //登录SDK
        BCLLogin.getInstance().initLogin(null, Api.getInstance());

        // Removing before adding leaves platName with exactly this value even if a header of that
        // name was already present.
        Api.getInstance().removeHeader("platName");
        Api.getInstance().addHeader("platName", "YoloGO");

        //caught exception handler
        AppCrashHandler.getInstance().setCrashHandler(BaseApplication.getDefault());

        //init push
        initPush();

        //init FCM
        initFCM();

        //init language
        initLanguage();

        //bugly
        BaseApplication.getDefault().initBugly("YOUR_BUGLY_APP_ID");

        //init nativemodule cache config
        initModuleConfig();

        /*******toast util*******/
        ToastUtil.Config.getInstance()
                .allowQueue(false)
                .apply();

        // Reached only when initModuleConfig returned normally; a config with no usable entry
        // throws out of moduleInit before the toast queue setting is applied.
        L.e("moduleInit end-------------------------------");

    }

    /**
     * Finds this process's name by matching the current pid against the running app processes;
     * returns null when none matches.
     */
    private String getCurrentProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager)
                cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Built on first use with the application context and reused until destroyStripe clears the
     * field, after which the next call builds a fresh manager.
     */
    public StripeManager getStripeManager(){
        if (mStripeManager == null){
            mStripeManager = new StripeManager(BaseApplication.getDefault());
        }
        return mStripeManager;
    }

    public void destroyStripe(){
        if (mStripeManager != null){
            mStripeManager.destroy();
        }
        mStripeManager = null;
    }

    /**
     * Only sendRegistrationToServer and sendNotification act; the token result, data-message and
     * job callbacks are empty, so those events are dropped here.
     */
    private void initFCM(){
        MessageBridge.getInstance().setMessagingInterface(new MessageBridge.MessagingInterface() {
            @Override
            public void onGetTokenResult(String token) {
            }

            @Override
            public void onGetTokenFail(Exception e) {
            }

            @Override
            public void handleNow(Map<String, String> data) {

            }

            @Override
            public void sendRegistrationToServer(String token) {

                Log.e("sendRegistration", "sendRegistrationToServer:" + token);
                // The token is not uploaded from here: a PushParam tagged googlefcm is posted on
                // EventBus for a subscriber to handle, the same way initPush reports umeng tokens.
                PushParam param = new PushParam();
                param.setOs("android");
                param.setToken(token);
                param.setPushType("googlefcm");
                EventBus.getDefault().post(param);
            }

            @Override
            public void sendNotification(RemoteMessage.Notification notification, Map<String, String> map) {

                String messageBody = notification.getBody();
                String type = map.get("type");
                // Without an order to open, the notification opens the app.
                Intent intent = BaseApplication.getDefault().getPackageManager().getLaunchIntentForPackage(BaseApplication.getDefault().getPackageName());
                int sz = map.size();
                // Extras are copied only when the data map is a non-empty ArrayMap; any other Map
                // yields a notification that opens the launcher intent with no extras. For
                // example, data {type:"1", orderNo:"A7", address:"x"} builds an
                // OrderDetailActivity intent whose bundle carries all three keys.
                if (sz>0 && map instanceof ArrayMap){
                    Bundle bundle = new Bundle();
                    Set<String> set = map.keySet();
                    for (String key : set) {
                        bundle.putString(key, map.get(key));
                    }

                    // Type "1" retargets the tap to the order detail screen; putting address and
                    // orderNo again means both keys exist in the bundle even when absent from the
                    // data, then with null values.
                    if ("1".equals(type)){
                        intent = new Intent(BaseApplication.getDefault(), OrderDetailActivity.class);
                        String address = map.get("address");
                        String orderNo = map.get("orderNo");
                        bundle.putString("address", address);
                        bundle.putString("orderNo", orderNo);
                    }

                    intent.putExtras(bundle);
                }


                // NEW_TASK is needed because the activity is started from the application context,
                // not an activity; CLEAR_TOP reuses the target if it is already on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // With request code 0 and FLAG_UPDATE_CURRENT, each new notification replaces the
                // extras of the previous pending intent; ONE_SHOT lets it fire once, and recent
                // Android releases require a mutability flag such as IMMUTABLE.
                PendingIntent pendingIntent = PendingIntent.getActivity(BaseApplication.getDefault(), 0 /* Request code */, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                // The title is read from the data map, not from the notification payload, so a
                // message without a "title" data key shows no title.
                String title = map.get("title");

                Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                NotificationCompat.Builder notificationBuilder =
                        new NotificationCompat.Builder(BaseApplication.getDefault(), BaseApplication.getDefault().getString(R.string.default_notification_channel_id))
                                .setSmallIcon(R.mipmap.bclwallet_logo)
                                .setContentTitle(title)
                                .setContentText(messageBody)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setContentIntent(pendingIntent);

                // The tone is played here as well as set on the builder, because from Android 8 a
                // builder's sound is ignored in favour of the channel's; on older releases both
                // can sound.
                Ringtone ringtone = RingtoneManager.getRingtone(BaseApplication.getDefault(), defaultSoundUri);
                if (ringtone != null) ringtone.play(); // null when the device has no such sound

                NotificationManager notificationManager =
                        (NotificationManager) BaseApplication.getDefault().getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 0 makes each new notification replace the one already shown instead
                // of stacking.
                notificationManager.notify( 0 /* ID of notification */, notificationBuilder.build());

                // Records the unread-message state with the AutoIncreateData value after each
                // notification this method shows.
                SharedPreferenceUtil.setUnreadMessageData(BaseApplication.getDefault(), SharedPreferenceUtil.AutoIncreateData);
            }

            @Override
            public void scheduleJob(Map<String, String> data) {

            }
        });
    }

    /**
     * On successful registration the device token leaves as a PushParam tagged umeng; onFailure
     * does nothing, so no token event is posted then.
     */
    private void initPush(){
        UMConfigure.init(BaseApplication.getDefault(), UMConfigure.DEVICE_TYPE_PHONE, null);

        PushAgent mPushAgent = PushAgent.getInstance(BaseApplication.getDefault());
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e("deviceToken", deviceToken);
                PushParam param = new PushParam();
                param.setOs("android");
                param.setToken(deviceToken);
                param.setPushType("umeng");
                EventBus.getDefault().post(param);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });

        // Limits how many notifications the push SDK keeps shown at once to 2.
        int display_when_no_app = 2;
        mPushAgent.setDisplayNotificationNumber(display_when_no_app);

        //指定继承umeng的Service的类
        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);

    }

    private void initLanguage(){
    }

    /**
     * Reads config/bclwallet.json from assets; when AssetsUtil returns null, every derived field
     * stays null and the method returns quietly, while a config with neither module, or with an
     * unknown native type, throws.
     */
    private void initModuleConfig(){

        mModuleConfig = AssetsUtil.getData(ModuleConfig.class, BaseApplication.getDefault(),"config/bclwallet.json");
        if (mModuleConfig == null) return;

        mNativemodule = mModuleConfig.getNativemodule();
        mWebmodule = mModuleConfig.getWebmodule();

        // A web module takes priority: when both are present the native type is never examined and
        // entryModule is the web view route.
        if (mWebmodule != null){
            entryModule = "/eaglebase/web/eaglewebview";
        }else if (mNativemodule != null){
            // Type 0 and type 2 both open the main tab module, 1 the main menu module and -1 the
            // first configured URL; type 2 also keeps the extra tab style and params, but only
            // when extra.type is "add".
            if (mNativemodule.getType() == 0){
                entryModule = "/bclwalletmodule/tab/maintabmodule";
            }else if (mNativemodule.getType() == 1){
                entryModule = "/module/menu/mainmenumodule";
            }else if (mNativemodule.getType() == 2){ //现有的tab上加新的页面
                entryModule = "/bclwalletmodule/tab/maintabmodule";
                ExtraBean extra = mNativemodule.getExtra();
                if (extra != null && "add".equals(extra.getType())){
                    mTabbarExtraStyle = extra.getStyle();
                    mTabbarExtraParams = extra.getExtraParams();
                }
            }else if (mNativemodule.getType() == -1){ //自定义的页面
                List<String> urls = mNativemodule.getUrls();
                // Type -1 requires at least one URL; get(0) on an empty list throws.
                entryModule = urls.get(0); //取第一个url配置项直接进入
            }else {
                throw new RuntimeException("no entry activity found, pls check the config of app.json.");
            }
        }else {
            throw new RuntimeException("no entry activity found, pls check the config of app.json.");
        }

    }

    public ModuleConfig getModuleConfig() {
        return mModuleConfig;
    }

    public void setModuleConfig(ModuleConfig moduleConfig) {
        this.mModuleConfig = moduleConfig;
    }

    public NativemoduleBean getNativemodule() {
        return mNativemodule;
    }

    public void setNativemodule(NativemoduleBean nativemodule) {
        this.mNativemodule = nativemodule;
    }

    public WebmoduleBean getWebmodule() {
        return mWebmodule;
    }

    public void setWebmodule(WebmoduleBean webmodule) {
        this.mWebmodule = webmodule;
    }

    public String getEntryModule() {
        return entryModule;
    }

    public void setEntryModule(String entryModule) {
        this.entryModule = entryModule;
    }

    public StyleBean getTabbarExtraStyle() {
        return mTabbarExtraStyle;
    }

    public void setTabbarExtraStyle(StyleBean tabbarExtraStyle) {
        this.mTabbarExtraStyle = tabbarExtraStyle;
    }

    public List<ExtraParamsBean> getTabbarExtraParams() {
        return mTabbarExtraParams;
    }

    public void setTabbarExtraParams(List<ExtraParamsBean> tabbarExtraParams) {
        this.mTabbarExtraParams = tabbarExtraParams;
    }

    /**
     * MAX_VALUE stands for no native module; it lies outside the types initModuleConfig accepts
     * (-1 to 2), so it never equals a real type.
     */
    public int getEagleType() {
        if (mNativemodule == null) {
            return Integer.MAX_VALUE;
        } else {
            return mNativemodule.getType();
        }
    }

    /**
     * Parses once and caches the result. Each URL is split at its first "?" into the route and a
     * query of key=value pairs joined by "&"; keys icon, title, color and selectColor set fields,
     * other keys are ignored, and a value keeps any later "=". Example:
     * "/a/b?title=Home&color=#fff" yields url /a/b, title Home, colour #fff.
     */
    public List<TabOrMenuConfig> getConfig(){
        if (!mTabOrMenuConfigList.isEmpty()){
            return mTabOrMenuConfigList;
        }

        List<String> urls = mNativemodule.getUrls();
        for (int i = 0; i < urls.size();i++){
            //解析url
            String urlTmp = urls.get(i);
            TabOrMenuConfig config = new TabOrMenuConfig();
            config.setUrl(urlTmp.substring(0, urlTmp.indexOf("?")));
            int startI = urlTmp.indexOf("?");
            String[] split = urlTmp.substring(startI + 1, urlTmp.length()).split("&");
            for (int j = 0;j < split.length; j++){
                String key = split[j].substring(0, split[j].indexOf("="));
                String value = split[j].substring(split[j].indexOf("=")+1, split[j].length());
                if (!TextUtils.isEmpty(key)){
                    if (key.equals("icon")){
                        config.setIcon(!TextUtils.isEmpty(value) ? XDecoderUtil.unicodeToString("\\\\ue"+value) : "");
                    }else if (key.equals("title")){
                        config.setTitle(value);
                    }else if (key.equals("color")){
                        config.setColor(value);
                    }else if (key.equals("selectColor")){
                        config.setSelectColor(value);
                    }
                }
            }
            mTabOrMenuConfigList.add(config);
        }
        return mTabOrMenuConfigList;
    }

    /**
     * Relabels cached entries in order; does nothing before getConfig has filled the cache or when
     * fewer titles than entries are given, and extra titles are ignored. With three tabs,
     * ("A","B") changes nothing, while ("A","B","C","D") sets A, B, C.
     */
    public void updateTabTitle(String... titles){
        if (mTabOrMenuConfigList.isEmpty()){
            return;
        }

        if (titles == null || titles.length < mTabOrMenuConfigList.size()) return;

        int sz = mTabOrMenuConfigList.size();
        for (int i =0;i<sz;i++){
            mTabOrMenuConfigList.get(i).setTitle(titles[i]);
        }
    }

}
