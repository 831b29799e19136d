/*
 * Gson target for the price list: data is an array of plans, each with a display name, a price as
 * text and an apple_key.
 */
package com.beltatia.cloudproxy.net.bean;

import java.util.List;

public class PriceListBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String price;
        /**
         * ApiService.createOrder takes a form field with this same name, apple_key.
         */
        private String apple_key;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getApple_key() {
            return apple_key;
        }
    }
}
