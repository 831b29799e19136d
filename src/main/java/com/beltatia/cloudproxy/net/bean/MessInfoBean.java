/*
 * Gson target for the user-info reply, with name, avatar URL, VIP flag, end date, days and
 * certification fields under data.
 */
package com.beltatia.cloudproxy.net.bean;

public class MessInfoBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String headimgurl;
        /**
         * is_vip is a primitive int, so a missing JSON key reads as 0, while the string fields
         * read as null.
         */
        private int is_vip;
        private String user_end_date;
        /**
         * days is kept as text exactly as the server sends it; nothing here parses it as a number.
         */
        private String days;
        private String is_cert_status;
        private String real_name;
        private String idnum;

        public String getName() {
            return name;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public int getIs_vip() {
            return is_vip;
        }

        public String getUser_end_date() {
            return user_end_date;
        }

        public String getDays() {
            return days;
        }

        public String getIs_cert_status() {
            return is_cert_status;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getIdnum() {
            return idnum;
        }
    }
}
