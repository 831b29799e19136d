/*
 * Gson target for the line list from getVPNLoadInfo: one entry per node, with its id, name, type,
 * load status and node_content_scret string.
 */
package com.beltatia.cloudproxy.net.bean;

import java.util.List;

public class VPNLoadInfoBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String node_id;
        private String name;
        private String type;
        private String load_status;
        /**
         * The spelling node_content_scret matches the JSON key; renaming the field without a
         * SerializedName annotation would leave it null after parsing.
         */
        private String node_content_scret;

        public String getNode_id() {
            return node_id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getLoad_status() {
            return load_status;
        }

        public String getNode_content_scret() {
            return node_content_scret;
        }
    }
}
