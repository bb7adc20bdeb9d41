/*
 * Groups service settings inside AppConfig: a bugly block holding an app id, a shareSDK block with
 * per-platform credentials and an umeng string, the login settings, and a list of guide strings.
 * The nested types are static, so each can be built and read without an outer instance. Every
 * field stays null until its setter runs, and lists are stored as given.
 */
package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

import java.util.List;

public class ConfigurationsBean extends BaseModel {
    private BuglyBean bugly;

    private ShareSDKBean shareSDK;

    /**
     * The LoginBean from this package, holding login page text and the dev and product API
     * endpoints.
     */
    private LoginBean login;

    /**
     * Stored as passed, with no copy and no null check.
     */
    private List<String> guide;

    public BuglyBean getBugly() {
        return bugly;
    }

    public List<String> getGuide() {
        return guide;
    }

    public LoginBean getLogin() {
        return login;
    }

    /**
     * Returns the block as stored, so callers check for null before reaching the platforms.
     */
    public ShareSDKBean getShareSDK() {
        return shareSDK;
    }

    public void setBugly(BuglyBean bugly) {
        this.bugly = bugly;
    }

    public void setGuide(List<String> guide) {
        this.guide = guide;
    }

    public void setLogin(LoginBean login) {
        this.login = login;
    }

    public void setShareSDK(ShareSDKBean shareSDK) {
        this.shareSDK = shareSDK;
    }

    /**
     * Holds only the appId string for the bugly block, with no default value.
     */
    public static class BuglyBean {
        private String appId;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
    }

    /**
     * Pairs the per-platform credentials with a separate umeng string, which is not part of
     * PlatformsBean.
     */
    public static class ShareSDKBean {
        private PlatformsBean platforms;
        private String umeng;

        /**
         * Null until setPlatforms runs. Callers go through it to reach each platform's
         * credentials.
         */
        public PlatformsBean getPlatforms() {
            return platforms;
        }

        public String getUmeng() {
            return umeng;
        }

        public void setPlatforms(PlatformsBean platforms) {
            this.platforms = platforms;
        }

        public void setUmeng(String umeng) {
            this.umeng = umeng;
        }

        /**
         * Has one slot each for wechat, tencent and weibo. A platform whose slot was never set
         * reads as null.
         */
        public static class PlatformsBean {
            private WechatBean wechat;

            private TencentBean tencent;

            private WeiboBean weibo;

            public TencentBean getTencent() {
                return tencent;
            }

            public WechatBean getWechat() {
                return wechat;
            }

            public WeiboBean getWeibo() {
                return weibo;
            }

            public void setTencent(TencentBean tencent) {
                this.tencent = tencent;
            }

            public void setWechat(WechatBean wechat) {
                this.wechat = wechat;
            }

            public void setWeibo(WeiboBean weibo) {
                this.weibo = weibo;
            }

            /**
             * Holds three strings per platform: key, secret and redirect URL. TencentBean and
             * WeiboBean repeat this shape field for field, but they are separate types, so values
             * cannot pass between them without copying.
             */
            public static class WechatBean {
                private String appKey;
                private String appSecret;
                private String redirectURL;

                public String getAppKey() {
                    return appKey;
                }

                public String getAppSecret() {
                    return appSecret;
                }

                public String getRedirectURL() {
                    return redirectURL;
                }

                public void setAppKey(String appKey) {
                    this.appKey = appKey;
                }

                public void setAppSecret(String appSecret) {
                    this.appSecret = appSecret;
                }

                public void setRedirectURL(String redirectURL) {
                    this.redirectURL = redirectURL;
                }
            }

            /**
             * Has the same three fields as WechatBean, filled independently.
             */
            public static class TencentBean {
                private String appKey;
                private String appSecret;
                private String redirectURL;

                public String getAppKey() {
                    return appKey;
                }

                public String getAppSecret() {
                    return appSecret;
                }

                public String getRedirectURL() {
                    return redirectURL;
                }

                public void setAppKey(String appKey) {
                    this.appKey = appKey;
                }

                public void setAppSecret(String appSecret) {
                    this.appSecret = appSecret;
                }

                public void setRedirectURL(String redirectURL) {
                    this.redirectURL = redirectURL;
                }
            }

            /**
             * Has the same three fields again. None of the three platform beans shares a base
             * type.
             */
            public static class WeiboBean {
                private String appKey;
                private String appSecret;
                private String redirectURL;

                public String getAppKey() {
                    return appKey;
                }

                public String getAppSecret() {
                    return appSecret;
                }

                public String getRedirectURL() {
                    return redirectURL;
                }

                public void setAppKey(String appKey) {
                    this.appKey = appKey;
                }

                public void setAppSecret(String appSecret) {
                    this.appSecret = appSecret;
                }

                public void setRedirectURL(String redirectURL) {
                    this.redirectURL = redirectURL;
                }
            }
        }
    }
}
