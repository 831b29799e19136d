/*
 * Measures roughly how long a reachability probe to a host takes on a background thread, then
 * writes the result in milliseconds into the given TextView on the UI thread.
 */
package com.beltatia.cloudproxy.util;

import android.app.Activity;
import android.widget.TextView;

import java.net.InetAddress;

public class IPDelayTest {
    public static void getIpDelay(String ip, TextView textView, Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The name lookup also runs on the worker thread; it and the probe can throw,
                    // and the exception is only printed.
                    InetAddress address = InetAddress.getByName(ip);
                    long start = System.currentTimeMillis();
                    // Waits up to 5000 ms. The delay counts only the probe, not the lookup, so
                    // start 1000 and end 1042 shows 42ms. An unreachable host leaves the TextView
                    // unchanged.
                    boolean reachable = address.isReachable(5000);
                    if (reachable) {
                        long end = System.currentTimeMillis();
                        long delay = end - start;
                        System.out.println("延迟约为：" + delay + "ms");
                        // 在UI线程中更新TextView
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText(delay+"ms");
                            }
                        });
                    } else {
                        System.out.println("无法在规定时间内连接到该IP");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
