package com.beltatia.cloudproxy.util;

import com.beltatia.cloudproxy.net.bean.UserConfigBean;

public interface ConfigUpdateListener {
    void onConfigUpdated(UserConfigBean config);
}
