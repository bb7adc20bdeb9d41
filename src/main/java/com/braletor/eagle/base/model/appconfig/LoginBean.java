package com.braletor.eagle.base.model.appconfig;

import com.braletor.eagle.base.model.BaseModel;

public class LoginBean extends BaseModel {
    private ApiBean api;
    /**
     * The getter is isIsLoginAlways, formed by prefixing "is" to a field name that already starts
     * with "is". Code looking for isLoginAlways() will not find it.
     */
    private boolean isLoginAlways;
    private String loginUrl;
    private String loginTitle;
    private String loginIcon;
    private String loginCopyRight;

    public ApiBean getApi() {
        return api;
    }

    public String getLoginCopyRight() {
        return loginCopyRight;
    }

    public String getLoginIcon() {
        return loginIcon;
    }

    public String getLoginTitle() {
        return loginTitle;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public boolean isIsLoginAlways() {
        return isLoginAlways;
    }

    public void setApi(ApiBean api) {
        this.api = api;
    }

    public void setIsLoginAlways(boolean isLoginAlways) {
        this.isLoginAlways = isLoginAlways;
    }

    public void setLoginCopyRight(String loginCopyRight) {
        this.loginCopyRight = loginCopyRight;
    }

    public void setLoginIcon(String loginIcon) {
        this.loginIcon = loginIcon;
    }

    public void setLoginTitle(String loginTitle) {
        this.loginTitle = loginTitle;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * Holds both environments side by side. env is a free string, so which block applies is
     * decided by the caller.
     */
    public static class ApiBean {
        private DevBean dev;

        private ProductBean product;
        private String env;

        public DevBean getDev() {
            return dev;
        }

        public String getEnv() {
            return env;
        }

        public ProductBean getProduct() {
            return product;
        }

        public void setDev(DevBean dev) {
            this.dev = dev;
        }

        public void setEnv(String env) {
            this.env = env;
        }

        public void setProduct(ProductBean product) {
            this.product = product;
        }

        /**
         * DevBean and ProductBean carry the same login and verify strings but are distinct types,
         * so a helper written for one cannot accept the other.
         */
        public static class DevBean {
            private String login;
            private String verify;

            public String getLogin() {
                return login;
            }

            public String getVerify() {
                return verify;
            }

            public void setLogin(String login) {
                this.login = login;
            }

            public void setVerify(String verify) {
                this.verify = verify;
            }
        }

        /**
         * Mirror of DevBean for the product environment.
         */
        public static class ProductBean {
            private String login;
            private String verify;

            public String getLogin() {
                return login;
            }

            public String getVerify() {
                return verify;
            }

            public void setLogin(String login) {
                this.login = login;
            }

            public void setVerify(String verify) {
                this.verify = verify;
            }
        }
    }
}
