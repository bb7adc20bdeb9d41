/*
 * Keeps a single shared manager that reads the environment list and module list from
 * SettingsHolder, caches environments by name, and stores the current and user-defined
 * environments through SharePreUtil under the "pre_env" group. resolveEnv is the entry point: it
 * clears cached APIs, gets the current environment (falling back to a named default and saving
 * it), then builds each module's URL and writes it to the application's URL config. While loading,
 * an environment marked modifiable takes its URL from the saved user-defined environment. Two
 * preference flags, needRestart and show_switch, are also read and written here.
 */
package com.braletor.eagle.base.http.env;

import android.os.Build;
import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.api.Api;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.SettingsHolder;
import com.braletor.eagle.base.utils.SharePreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 灵活的环境配置对象，能与外层联合使用
 * 维护多个环境配置对象。
 */
public class EnvManager {
    // 引用当前的环境配置
    private static final String KEY_CURRENT_ENV = "current_env";
    // 缓存自定义的环境配置
    private static final String KEY_SELF_DEFINE_ENV = "self_define_env";
    // tag
    private static final String PRE_ENV = "pre_env";
    /**
     * Keyed by the exact environment name; the constructor fills it, so it is non-null once
     * getInstance returns.
     */
    private Map<String, Env> envMap;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built manager to
     * other threads.
     */
    private volatile static EnvManager instance;

    private EnvManager() {
        loadAllEnvironments(false);
    }

    public static EnvManager getInstance() {
        if (instance == null) {
            synchronized (EnvManager.class) {
                if (instance == null) {
                    instance = new EnvManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载全部模块配置信息
     *
     * @return 模块信息列表
     */
    private List<ModuleInfo> loadAllModules() {
        List<ModuleInfo> moduleInfoList = new ArrayList<>();
        try {
            // 获取所有的模块列表
            JSONObject modulesObj = (JSONObject) SettingsHolder.getInstance().getSettingValue("settings/modules", "/");
            if (modulesObj == null) {
                return moduleInfoList;
            }
            Iterator<String> it = modulesObj.keys();
            if (it == null) {
                return moduleInfoList;
            }
            while (it.hasNext()) {
                String key = it.next();
                JSONObject dataChild = modulesObj.optJSONObject(key);
                // Entries whose value is not a JSON object are skipped rather than failing the
                // whole list.
                if (dataChild == null) {
                    continue;
                }
                // optString gives "" for missing keys, so none of these fields are null when built
                // here.
                ModuleInfo moduleInfo = new ModuleInfo(key, dataChild.optString("urlSuffix"), dataChild.optString("urlType"), dataChild.optString("forceUrl"));
                moduleInfoList.add(moduleInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return moduleInfoList;
    }

    /**
     * 初始化环境配置对象
     */
    public static void resolveEnv(String ENVS) {
        // 切换环境，先把所有的api清除掉
        Api.getInstance().clearAllApi();
        // 取出当前的环境配置
        Env env = EnvManager.getInstance().loadCurrentEnv(ENVS);
        // 获取到所有的模块信息
        List<ModuleInfo> moduleInfoList = EnvManager.getInstance().loadAllModules();
        // 当前环境配置不能为空
        if (env == null) {
            // This check runs after clearAllApi, so a missing environment leaves the API cache
            // already cleared when the exception is thrown.
            throw new NullPointerException("No current Env found!");
        }
        // 模块信息不能为空
        if (moduleInfoList == null || moduleInfoList.size() == 0) {
            throw new NullPointerException("No Module found!");
        }
        // 给各个module对应的url赋值
        for (ModuleInfo moduleInfo : moduleInfoList) {
            // 先取出module的urlType
            final String urlType = moduleInfo.getUrlType();
            // urlType为空，不设置url
            if (TextUtils.isEmpty(urlType)) {
                // Modules without a urlType never touch the URL config.
                continue;
            }
            // 再取出forceUrl，为空的话，说明使用全局的url
            // 取出后缀名
            String urlSuffix = moduleInfo.getUrlSuffix();
            String forceUrl = moduleInfo.getForceUrl();
            String url;
            // No separator is added between the parts, so with env.url "X/" and suffix "biz" the
            // result is "X/biz/"; the environment URL needs its own trailing slash, and an empty
            // suffix yields env.url plus "/".
            if (TextUtils.isEmpty(forceUrl)) {
                // 全局url
                url = env.url + urlSuffix + "/";
            } else {
                // 局部url
                url = forceUrl;
            }
            // 根据urlType取出设置config。
            resolveUrl(moduleInfo.getUrlType(), url);
        }
        // Logged at error level so the resolved URLs show up regardless of log filtering by level.
        L.e("EnvManager", "Base_URL:" + BaseApplication.getDefault().getUrlConfig().getBASE_URL());
        L.e("EnvManager", "BIZ_URL:" + BaseApplication.getDefault().getUrlConfig().getBIZ_URL());
        L.e("EnvManager", "MOBILE_URL:" + BaseApplication.getDefault().getUrlConfig().getMOBILE_URL());
    }

    /**
     * 设置urlConfig
     *
     * @param urlType
     * @param url
     */
    private static void resolveUrl(String urlType, String url) {
        // An empty URL is never written, so the previous value in the config stays.
        if (TextUtils.isEmpty(urlType) || TextUtils.isEmpty(url)) {
            return;
        }
        // urlType is matched ignoring case; any other value is ignored.
        if ("BASE_URL".equalsIgnoreCase(urlType)) {
            BaseApplication.getDefault().getUrlConfig().setBASE_URL(url);
        } else if ("BIZ_URL".equalsIgnoreCase(urlType)) {
            BaseApplication.getDefault().getUrlConfig().setBIZ_URL(url);
        } else if ("MOBILE_URL".equalsIgnoreCase(urlType)) {
            BaseApplication.getDefault().getUrlConfig().setMOBILE_URL(url);
        }
    }

    /**
     * 通过环境名获取相应的配置对象
     *
     * @param envName 环境名
     * @return 环境配置对象
     */
    public Env getEnv(String envName) {
        if ((envMap == null) || TextUtils.isEmpty(envName)) {
            return null;
        }
        // The lookup is case-sensitive, unlike Env.equals, so "test" does not find an entry stored
        // as "Test".
        return envMap.get(envName);
    }

    public Map<String, Env> getEnvMap() {
        return envMap;
    }

    public boolean getNeedRestart() {
        // Defaults to false when the flag has never been stored.
        return SharePreUtil.getBoolean(PRE_ENV, BaseApplication.getDefault(), "needRestart", false);
    }

    public boolean getShowSwitch() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Defaults to true when the flag has never been stored.
        return SharePreUtil.getBoolean(PRE_ENV, BaseApplication.getDefault(), "show_switch", true);
    }

    /**
     * 加载所有环境配置
     *
     * @param reload 是否需要重载环境配置列表
     * @return 环境配置列表
     */
    public Map<String, Env> loadAllEnvironments(boolean reload) {
        // 判断临时变量是否存在，判断是否需要重新加载环境
        if ((envMap != null) && (envMap.size() > 0) && (!reload)) {
            return envMap;
        }
        if (envMap == null) {
            envMap = new HashMap<String, Env>();
        }
        // The same map instance is cleared and refilled, so a map held from getEnvMap is emptied
        // and refilled too.
        envMap.clear();
        try {
            // 获取到所有的环境与名称列表
            JSONArray envArr = (JSONArray) SettingsHolder.getInstance().getSettingValue("settings/envs", "/");
            if (envArr == null || envArr.length() <= 0) {
                return envMap;
            }
            int size = envArr.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws on a non-object entry; the catch below then keeps only the
                // environments read before it.
                JSONObject dataChild = envArr.getJSONObject(i);
                Env env = new Env(dataChild.optString("name"), dataChild.optString("url"), dataChild.optString("description"), dataChild.optString("entryClass"), dataChild.optBoolean("modifiable", false));

                // Only the URL is taken from the saved user-defined environment; name, description
                // and entry class stay from settings.
                if (env.modifiable) {
                    Env self = loadSelfDefineEnv();
                    if (self != null) {
                        env.url = self.url;
                    }
                }
                // Unnamed environments are dropped, and when two share a name the later one
                // replaces the earlier.
                if (!TextUtils.isEmpty(env.name)) {
                    envMap.put(env.name, env);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return envMap;
    }

    /**
     * 读取当前的环境配置对象
     *
     * @return 环境配置对象
     */
    public synchronized Env loadCurrentEnv(String defaultEnv) {
        // A saved environment is returned as stored, so later changes to the settings list do not
        // reach it until the saved value is replaced.
        Env env = SharePreUtil.getObject(PRE_ENV, BaseApplication.getDefault(), KEY_CURRENT_ENV, Env.class);
        // 缓存数据为空
        if (env == null) {
            // 加载所有的环境列表, 确保在setCurrentEnv时不为空
            loadAllEnvironments(false);
            // 获取当前环境的默认配置
            env = getEnv(defaultEnv);
            // 缓存初始数据
            setCurrentEnv(env);
        }
        L.e("EnvManager", defaultEnv + "-->loadCurrentEnv:" + env);
        return env;
    }

    /**
     * 加载一般模块
     *
     * @param module 模块名
     * @return 模块对象
     */
    public ModuleInfo loadModule(String module) {
        if (TextUtils.isEmpty(module)) {
            return null;
        }

        try {
            // 获取到module列表
            JSONObject dataChild = (JSONObject) SettingsHolder.getInstance().getSettingValue("settings/modules/" + module, "/");
            if (dataChild != null) {
                // 包装成module对象
                ModuleInfo moduleInfo = new ModuleInfo(module, dataChild.optString("urlSuffix"), dataChild.optString("urlType"), dataChild.optString("forceUrl"));

                // Built the same way as in loadAllModules, so missing keys become empty strings.
                return moduleInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 读取用户自定义的环境配置对象
     *
     * @return 用户自定义的环境配置对象
     */
    public Env loadSelfDefineEnv() {
        return SharePreUtil.getObject(PRE_ENV, BaseApplication.getDefault(), KEY_SELF_DEFINE_ENV, Env.class);
    }

    /**
     * 设置当前的环境配置
     *
     * @param env 环境配置
     */
    public synchronized boolean setCurrentEnv(Env env) {
        if (env == null) {
            return false;
        }
        L.e("EnvManager", "setCurrentEnv:" + env);
        // Returns whatever SharePreUtil reports for the write.
        return SharePreUtil.putObject(PRE_ENV, BaseApplication.getDefault(), KEY_CURRENT_ENV, Env.class, env);
    }

    public void setNeedRestart(boolean needRestart) {
        SharePreUtil.putBoolean(PRE_ENV, BaseApplication.getDefault(), "needRestart", needRestart);

    }

    /**
     * 缓存用户自定义的环境配置
     *
     * @param env 自定义模式下的环境配置
     */
    public boolean setSelfDefineEnv(Env env) {
        if (env == null) {
            return false;
        }

        // The saved value is applied to modifiable environments the next time loadAllEnvironments
        // actually reloads.
        return SharePreUtil.putObject(PRE_ENV, BaseApplication.getDefault(), KEY_SELF_DEFINE_ENV, Env.class, env);
    }

    public void setShowSwitch(boolean showSwitch) {
        SharePreUtil.putBoolean(PRE_ENV, BaseApplication.getDefault(), "show_switch", showSwitch);
    }
}
