/*
 * Gson target for the config reply; all three data fields are kept as strings, so any numeric or
 * flag meaning is parsed by the caller.
 */
package com.beltatia.cloudproxy.net.bean;

public class UserConfigBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String free_days;
        private String az_status;
        private String az_func_module;

        public String getFree_days() {
            return free_days;
        }

        public String getAz_status() {
            return az_status;
        }

        public String getAz_func_module() {
            return az_func_module;
        }
    }
}
