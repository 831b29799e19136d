/*
 * Gson target for the order-creation reply: the BaseBean code and message, plus a data object that
 * wraps the signed payment parameters in data.param.
 */
package com.beltatia.cloudproxy.net.bean;

public class CreateOrderBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ParamBean param;

        public ParamBean getParam() {
            return param;
        }

        /**
         * Field names must match the JSON keys exactly, including the mixed spellings partnerid,
         * prepay_id and nonceStr, because Gson maps by field name and no annotations rename them.
         */
        public static class ParamBean {
            private String appId;
            private String partnerid;
            private String prepay_id;
            private String nonceStr;
            private String timeStamp;
            private String paySign;

            public String getAppId() {
                return appId;
            }

            public String getPartnerid() {
                return partnerid;
            }

            public String getPrepay_id() {
                return prepay_id;
            }

            public String getNonceStr() {
                return nonceStr;
            }

            public String getTimeStamp() {
                return timeStamp;
            }

            public String getPaySign() {
                return paySign;
            }
        }
    }
}
