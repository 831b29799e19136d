// Stand-in for the VPN core library (a native VPN engine, not available here); it carries no traffic.
package xnjs.cloudproxy.v2raylib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONObject;
import xnjs.cloudproxy.v2raylib.utils.V2rayConfigs;
import xnjs.cloudproxy.v2raylib.utils.V2rayConstants.CONNECTION_STATES;
import xnjs.cloudproxy.v2raylib.utils.V2rayConstants.SERVICE_MODES;

/**
 * Fakes a connection without carrying traffic. startV2ray takes the first vnext address and port
 * from the config and moves the shared state to CONNECTED at once. A once-a-second tick then
 * broadcasts the session duration, with all traffic figures fixed at zero.
 */
public class V2rayController {
    public interface LatencyDelayListener { void OnResultDelay(long delay); }

    private static Handler handler;
    private static Context appContext;
    private static volatile String serverAddress;
    private static volatile int serverPort;
    private static long seconds;
    private static final Runnable TICK = new Runnable() {
        @Override public void run() {
            if (V2rayConfigs.connectionState != CONNECTION_STATES.CONNECTED) return;
            seconds++;
            broadcast();
            handler().postDelayed(this, 1000);
        }
    };

    private static synchronized Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * iconRes and name are ignored here.
     */
    public static void init(Context context, int iconRes, String name) {
        appContext = context.getApplicationContext();
    }

    public static String getCoreVersion() { return "stand-in core 1.0"; }

    public static CONNECTION_STATES getConnectionState() { return V2rayConfigs.connectionState; }

    public static void toggleConnectionMode() {
        V2rayConfigs.serviceMode = V2rayConfigs.serviceMode == SERVICE_MODES.VPN_MODE
                ? SERVICE_MODES.PROXY_MODE : SERVICE_MODES.VPN_MODE;
    }

    /**
     * remark and blockedApps are ignored.
     */
    public static void startV2ray(Context context, String remark, String config, ArrayList<String> blockedApps) {
        appContext = context.getApplicationContext();
        handler().removeCallbacks(TICK);
        seconds = 0;
        try {
            JSONObject vnext = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0)
                    .getJSONObject("settings").getJSONArray("vnext").getJSONObject(0);
            serverAddress = vnext.getString("address");
            serverPort = vnext.getInt("port");
        } catch (Exception e) { // null, empty, unparsable or missing fields
            V2rayConfigs.connectionState = CONNECTION_STATES.DISCONNECTED;
            broadcast();
            return;
        }
        V2rayConfigs.connectionState = CONNECTION_STATES.CONNECTING;
        broadcast();
        V2rayConfigs.connectionState = CONNECTION_STATES.CONNECTED;
        broadcast();
        handler().postDelayed(TICK, 1000);
    }

    public static void stopV2ray(Context context) {
        if (context != null) appContext = context.getApplicationContext();
        handler().removeCallbacks(TICK);
        V2rayConfigs.connectionState = CONNECTION_STATES.DISCONNECTED;
        seconds = 0;
        broadcast();
    }

    /**
     * Measures only a plain TCP connect to the server, with a 3-second timeout, not a request
     * through the tunnel; it reports -1 when not connected or when the connect fails.
     */
    public static void getConnectedV2rayServerDelay(Context context, LatencyDelayListener callback) {
        final boolean connected = V2rayConfigs.connectionState == CONNECTION_STATES.CONNECTED;
        final String host = serverAddress;
        final int port = serverPort;
        new Thread(() -> {
            long delay;
            if (!connected || host == null) {
                callback.OnResultDelay(-1);
                return;
            }
            try (Socket socket = new Socket()) {
                long start = System.currentTimeMillis();
                socket.connect(new InetSocketAddress(host, port), 3000);
                delay = System.currentTimeMillis() - start;
            } catch (Exception e) {
                delay = -1;
            }
            callback.OnResultDelay(delay);
        }).start();
    }

    private static void broadcast() {
        if (appContext == null) return;
        Intent intent = new Intent("V2RAY_SERVICE_STATICS_INTENT");
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("SERVICE_DURATION_EXTRA", String.format(Locale.US, "%02d:%02d:%02d",
                seconds / 3600, (seconds / 60) % 60, seconds % 60));
        intent.putExtra("UPLOAD_SPEED_EXTRA", "0 B/s");
        intent.putExtra("DOWNLOAD_SPEED_EXTRA", "0 B/s");
        intent.putExtra("UPLOADED_TRAFFIC_EXTRA", "0 B");
        intent.putExtra("DOWNLOADED_TRAFFIC_EXTRA", "0 B");
        intent.putExtra("CONNECTION_STATE_EXTRA", V2rayConfigs.connectionState);
        appContext.sendBroadcast(intent);
    }
}
