/*
 * Gson target for a login reply; on code 1, AccLoginActivity stores data.user_token and
 * data.is_newer in preferences.
 */
package com.beltatia.cloudproxy.net.bean;

public class LoginInfoBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_token;
        private Integer is_newer;

        public String getUser_token() {
            return user_token;
        }

        public Integer getIs_newer() {
            return is_newer;
        }
    }
}
