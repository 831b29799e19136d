/*
 * Holds one process-wide copy of the user configuration. refreshConfig sends an asynchronous
 * config request. When the decrypted reply parses with code 1, the bean is stored on the singleton
 * and passed to the single registered listener. A listener must therefore be set before the reply
 * arrives to hear about it, and getUserConfigBean stays null until a first success.
 */
package com.beltatia.cloudproxy.util;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.net.bean.UserConfigBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GlobalConfigManager {
    private static GlobalConfigManager instance;

    private UserConfigBean userConfigBean;

    /**
     * Only one listener is kept; setting another replaces it.
     */
    private ConfigUpdateListener configUpdateListener;

    public interface ConfigUpdateListener {
        void onConfigUpdated(UserConfigBean config);
    }

    public void setConfigUpdateListener(ConfigUpdateListener listener) {
        this.configUpdateListener = listener;
    }

    public void refreshConfig() {
        fetchConfig();
    }

    private GlobalConfigManager() {
    }

    private void fetchConfig() {
        // Both version strings are fixed literals here, so the request does not change with the
        // app build; MD5Util salts the hash input.
        String packageMd5 = MD5Util.calculateMD5("1.1.11");
        String VERSION_SHORT = "1.1.1";
        HttpRequest.getInstance().getApiService().getConfig(VERSION_SHORT, "1", packageMd5).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String decrypt = Aes256EcbDecryptor.decrypt(response.body());
                UserConfigBean bean = new Gson().fromJson(decrypt, UserConfigBean.class);
                if (bean != null) {
                    if (bean.getCode() == 1) {
                        // Other codes, null parses and failures keep the previous bean and skip
                        // the listener.
                        getInstance().setUserConfigBean(bean);
                        if (configUpdateListener != null) {
                            configUpdateListener.onConfigUpdated(bean);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Creates the instance lazily, rechecking inside the class lock so that two threads racing
     * past the first check create only one.
     */
    public static GlobalConfigManager getInstance() {
        if (instance == null) {
            synchronized (GlobalConfigManager.class) {
                if (instance == null) {
                    instance = new GlobalConfigManager();
                }
            }
        }
        return instance;
    }

    public void setUserConfigBean(UserConfigBean userConfigBean) {
        this.userConfigBean = userConfigBean;
    }

    public UserConfigBean getUserConfigBean() {
        return userConfigBean;
    }
}
