/*
 * Main proxy screen: one tap on the rocket area starts or stops the V2ray tunnel. To connect, it
 * waits two seconds and sends a signed check for the stored node to the server. Only a reply with
 * code 1 starts V2ray with the stored proxy JSON; any other reply, or a failed request, goes
 * through stopProxy, sometimes with a dialog or a jump to login. A broadcast receiver then turns
 * the service's state and traffic reports into the labels, the spinner and the shared isProxyOn
 * flag. onResume and initDefaultLine fill and read the SpUtil keys proxy_json, proxy_vmess_name,
 * proxy_vmess_type and proxy_node_id, which the connect tap depends on.
 */
package com.beltatia.cloudproxy;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.beltatia.cloudproxy.net.bean.BaseBean;
import com.beltatia.cloudproxy.net.bean.MessInfoBean;
import com.beltatia.cloudproxy.net.bean.VPNLoadInfoBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.ui.BaseActivity;
import com.beltatia.cloudproxy.ui.LineChooseActivity;
import com.beltatia.cloudproxy.ui.LoginActivity;
import com.beltatia.cloudproxy.ui.MineActivity;
import com.beltatia.cloudproxy.ui.VIP_Activity;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.GlobalConfigManager;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;
import com.beltatia.cloudproxy.view.FullScreenDialog;
import com.beltatia.cloudproxy.view.FullScreenNoticeVIPDialog;
import com.beltatia.cloudproxy.view.FullScreenRealNameDialog;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xnjs.cloudproxy.v2raylib.V2rayController;
import xnjs.cloudproxy.v2raylib.utils.V2rayConfigs;
import xnjs.cloudproxy.v2raylib.utils.V2rayConstants;

/**
 * Screen state is spread over the views, isProxyOn and the single connectAnimator. Delayed Handler
 * posts and the receiver change all of them on the main thread, so their effects interleave by
 * time rather than by call order.
 */
public class MainActivity extends BaseActivity {
    private Button connection;
    private TextView connection_speed,connection_time,connection_traffic,server_delay,connection_mode,connected_server_delay;
    private LinearLayout proxyLl;
    private TextView core_version;
    private TextView line_name_tv,type_tv,download_tv,upload_tv,status_tv,proxy_time_tv,connect_tv;

    /**
     * Written only by the receiver: true on CONNECTED or CONNECTING, false on DISCONNECTED. The
     * line picker and the 4-second connect check read it.
     */
    private boolean isProxyOn=false;
    private SharedPreferences sharedPreferences;
    private BroadcastReceiver v2rayBroadCastReceiver;
    private ImageView wode_iv,huiyuan_iv,huojian_bg_iv,huojian_iv,status_iv,zhuan_iv;
    /**
     * One shared spinner on zhuan_iv. The connect tap and stopProxy start it; the receiver and the
     * 4-second check cancel it.
     */
    private ObjectAnimator connectAnimator;
    /**
     * Tap throttle for the line row. With a tap at t=10000 ms, a tap at 11500 is ignored (1500 is
     * not > 2000), and one at 12100 is handled.
     */
    private static final long CLICK_TIME_INTERVAL = 2000;
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before any other V2rayController call in this class, such as getCoreVersion and
        // getConnectionState below.
        V2rayController.init(this, R.drawable.ic_launcher, "V2ray Android");
        connection = findViewById(R.id.btn_connection);
        connection_speed=findViewById(R.id.connection_speed);
        connection_time=findViewById(R.id.connection_duration);
        connection_traffic=findViewById(R.id.connection_traffic);
        server_delay=findViewById(R.id.server_delay);
        connection_mode=findViewById(R.id.connection_mode);
        connected_server_delay=findViewById(R.id.connected_server_delay);
        wode_iv=findViewById(R.id.wode_iv);
        huiyuan_iv=findViewById(R.id.huiyuan_iv);
        huojian_bg_iv=findViewById(R.id.huojian_bg_iv);
        connect_tv=findViewById(R.id.connect_tv);
        huojian_iv=findViewById(R.id.huojian_iv);
        status_iv=findViewById(R.id.status_iv);
        status_tv=findViewById(R.id.status_tv);
        download_tv=findViewById(R.id.download_tv);
        upload_tv=findViewById(R.id.upload_tv);
        type_tv=findViewById(R.id.type_tv);
        line_name_tv=findViewById(R.id.line_name_tv);
        proxy_time_tv=findViewById(R.id.proxy_time_tv);
        zhuan_iv=findViewById(R.id.zhuan_iv);
        // 创建动画

        connectAnimator = ObjectAnimator.ofFloat(zhuan_iv, "rotation", 0f, 360f);
        connectAnimator.setInterpolator(new LinearInterpolator());

// 设置动画持续时间
        connectAnimator.setDuration(1000); // 1秒钟旋转一圈
// 设置无限重复
        connectAnimator.setRepeatCount(ObjectAnimator.INFINITE);


        // Line row: it opens line selection only when the user is logged in and no proxy is up;
        // otherwise it shows a toast or sends the user to login.
        findViewById(R.id.line_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is tracked on every tap, even on taps the throttle below drops.
                UserBehaviorManager.getInstance().trackEvent("indexLine");
// 防止快速点击
                if (System.currentTimeMillis() - lastClickTime > CLICK_TIME_INTERVAL) {
                    if (isLogin()){
                        // The user must disconnect before changing the line. The early return
                        // skips the timestamp update, so the next tap is not throttled.
                        if (isProxyOn){
                            Toast.makeText(MainActivity.this,"请先断开后，再重新选择线路",Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            // Does not open the picker directly; the server must first accept the
                            // token (see gotoLineChoose).
                            gotoLineChoose();
                        }

                    }else {
                        Intent intent=new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Only taps that pass the throttle reset the window.
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            }
        });
        wode_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("indexMore");
                //进入到我的
                Intent intent=new Intent(MainActivity.this,MineActivity.class);
                startActivity(intent);
            }
        });
        huiyuan_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("indexVip");
                //进入到VIP
                Intent intent=new Intent(MainActivity.this,VIP_Activity.class);
                startActivity(intent);
            }
        });

        core_version =findViewById(R.id.core_version);
        // Needs the init call above to have run first.
        core_version.setText(V2rayController.getCoreVersion());

        sharedPreferences = getSharedPreferences("conf", Context.MODE_PRIVATE);
        proxyLl=findViewById(R.id.huojian_ll);

        // The rocket tap both connects and disconnects, depending on the controller's current
        // state.
        proxyLl.setOnClickListener(view -> {

            // A logged-out user is sent to login, and no proxy state changes.
            if (!isLogin()){
                goLogin();
                return;
            }
            // Only DISCONNECTED starts a connection. CONNECTED and CONNECTING both fall to the
            // else branch and stop the proxy.
            if (V2rayController.getConnectionState() == V2rayConstants.CONNECTION_STATES.DISCONNECTED) {

                connect_tv.setText("连接中...");
                connect_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                // The server check runs two seconds after the tap, while the spinner started below
                // is already turning.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The node id is written by initDefaultLine or by the line picker. An
                        // empty default still goes into the signature and the request.
                        String node_id = (String) SpUtil.get(MainActivity.this, "proxy_node_id", "");

                        // The same literal must go into both the signature and the request
                        // parameter, or the server-side check of sign will not match.
                        String softwareversion = "1.1.1";
                        // Signature is MD5(token + "1.1.1" + packageName + node_id). The order of
                        // concatenation matters, and it matches the order of the request fields.
                        String sign = MD5Util.calculateMD5(getToken() + softwareversion + getPackageName() + node_id);
                        Log.i("test", getPackageName() + "\n" + node_id + "\n" + softwareversion);
                        Call<String> call = HttpRequest.getInstance().getApiService().postVerifyProxy(getToken(), getPackageName(), node_id, softwareversion, "1", sign);
                        call.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                String encryptedData = response.body();
                                // 解密数据
                                String decryptedData = Aes256EcbDecryptor.decrypt(encryptedData);
                                // 处理解密后的数据
                                Log.i("request", "解密后的内容：" + decryptedData);
                                Gson gson = new Gson();
                                BaseBean mineInfoBean = gson.fromJson(decryptedData, BaseBean.class);
                                // Gson returns null for null or empty input, so an empty reply is
                                // treated as a refusal and the UI is reset.
                                if (mineInfoBean == null) {
                                    stopProxy();
                                    return;
                                }
                                // Code 1 is the only path that actually starts V2ray. From then on
                                // the service's broadcasts drive the UI, through CONNECTING and
                                // then CONNECTED.
                                if (mineInfoBean.getCode() == 1) {

                                    String proxyJson = (String) SpUtil.get(MainActivity.this, "proxy_json", "");
                                    // Uses the config JSON stored by initDefaultLine (decrypted
                                    // before it was stored), not anything from this response.
                                    V2rayController.startV2ray(MainActivity.this, "网络代理", proxyJson, null);

                                    UserBehaviorManager.getInstance().trackEvent("indexStart");

                                } else if (mineInfoBean.getCode() == -1) {
                                    stopProxy();

                                    Toast.makeText(MainActivity.this, "该节点不存在", Toast.LENGTH_SHORT).show();
                                } else if (mineInfoBean.getCode() == -2) {
                                    stopProxy();

                                    Toast.makeText(MainActivity.this, "该用户已被冻结", Toast.LENGTH_SHORT).show();
                                } else if (mineInfoBean.getCode() == -3) {
                                    //用户不存在

                                    stopProxy();

                                    // User not found: local user data is cleared before the login
                                    // screen opens.
                                    resetUser();

                                    //显示退出登录
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                } else if (mineInfoBean.getCode() == -5) {
                                    stopProxy();

                                    // Code -5 shows the real-name dialog; the proxy stays off.
                                    FullScreenRealNameDialog dialog = new FullScreenRealNameDialog(MainActivity.this);
                                    dialog.show();
                                } else if (mineInfoBean.getCode() == -2001) {
                                    stopProxy();

                                    FullScreenNoticeVIPDialog dialog = new FullScreenNoticeVIPDialog(MainActivity.this);
                                    dialog.show();
                                    // The notice text is set after show(); this order is kept in
                                    // all three VIP branches.
                                    String msg = "您的试用时长已用完\n" +
                                            "开通会员体验超多优质线路";
                                    dialog.setNoticeInfo(msg);
                                } else if (mineInfoBean.getCode() == -2002) {
                                    stopProxy();

                                    FullScreenNoticeVIPDialog dialog = new FullScreenNoticeVIPDialog(MainActivity.this);
                                    dialog.show();
                                    String msg = "您还不是会员\n" +
                                            "无法使用会员专属线路";
                                    dialog.setNoticeInfo(msg);
                                } else if (mineInfoBean.getCode() == -2003) {
                                    stopProxy();

                                    FullScreenNoticeVIPDialog dialog = new FullScreenNoticeVIPDialog(MainActivity.this);
                                    dialog.show();
                                    String msg = "您还不是会员\n" +
                                            "无法使用会员专属线路";
                                    dialog.setNoticeInfo(msg);
                                }else {
                                    stopProxy();
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // A network or parse failure resets the UI the same way as a
                                // refusal.
                                stopProxy();

                            }
                        });

                    }
                }, 2000); // 2000 milliseconds delay

                Handler handler1 = new Handler();
                // Connect check at 4000 ms, two seconds after the server call goes out. If no
                // CONNECTING or CONNECTED broadcast has set isProxyOn by then, the spinner stops
                // and the button can be tapped again.
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       if (!isProxyOn){
                           connectAnimator.cancel();
                           proxyLl.setClickable(true);
                       }
                    }
                }, 4000); // 4000 milliseconds delay

                // The spinner starts at once, and taps are blocked so a second connect cannot be
                // queued. Clicks come back through a receiver broadcast or the 4-second check.
                connectAnimator.start();
                proxyLl.setClickable(false);



            } else {
                stopProxy();

            }
        });


        // The delay callback is posted back through runOnUiThread before it touches the TextView.
        connected_server_delay.setOnClickListener(view -> {
            connected_server_delay.setText("connected server delay : measuring...");
            V2rayController.getConnectedV2rayServerDelay(this, delay ->
                    runOnUiThread(() -> connected_server_delay.setText("connected server delay : " + delay + "ms")));
        });

        // The new mode is read back from V2rayConfigs after the toggle, so the label shows the
        // mode actually in effect.
        connection_mode.setOnClickListener(view -> {
            V2rayController.toggleConnectionMode();
            connection_mode.setText("connection mode : " + V2rayConfigs.serviceMode.toString());
        });

        // Sets the first label from the controller state, before any broadcast arrives. Reopening
        // the screen while connected measures the delay at once through callOnClick.
        switch (V2rayController.getConnectionState()) {
            case CONNECTED:
                connection.setText("目前是已连接代理");
                connected_server_delay.callOnClick();
                break;
            case DISCONNECTED:
                connection.setText("目前是已断开代理");
                // This event is sent on every onCreate that finds the proxy disconnected, not only
                // after a user stops it.
                UserBehaviorManager.getInstance().trackEvent("indexShutdown");

                break;
            case CONNECTING:
                connection.setText("目前是连接中");
                break;
        }

        // Handles the service's periodic statistics intents. Every extra is read by string key,
        // and requireNonNull throws if the extras or the state extra are missing.
        v2rayBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                runOnUiThread(() -> {
                    connection_time.setText("connection time : " + Objects.requireNonNull(intent.getExtras()).getString("SERVICE_DURATION_EXTRA"));
                    connection_speed.setText("connection speed : " + intent.getExtras().getString("UPLOAD_SPEED_EXTRA") + " | " + intent.getExtras().getString("DOWNLOAD_SPEED_EXTRA"));
                    connection_traffic.setText("connection traffic : " + intent.getExtras().getString("UPLOADED_TRAFFIC_EXTRA") + " | " + intent.getExtras().getString("DOWNLOADED_TRAFFIC_EXTRA"));
                    connection_mode.setText("connection mode : " + V2rayConfigs.serviceMode.toString());

                    upload_tv.setText(intent.getExtras().getString("UPLOAD_SPEED_EXTRA"));
                    download_tv.setText(intent.getExtras().getString("DOWNLOAD_SPEED_EXTRA"));

                    // The state arrives as a Serializable and is cast back to the controller's
                    // enum. The chosen case decides the icons, the labels and isProxyOn.
                    switch ((V2rayConstants.CONNECTION_STATES) Objects.requireNonNull(intent.getExtras().getSerializable("CONNECTION_STATE_EXTRA"))) {
                        case CONNECTED:
                            connection.setText("目前是已连接代理");
                            zhuan_iv.setImageResource(R.mipmap.zhuan3);
                            huojian_iv.setImageResource(R.mipmap.huojianbai);
                            huojian_bg_iv.setImageResource(R.drawable.main_proxy_circle_green_bg);
                            connectAnimator.cancel();
                            proxyLl.setClickable(true);
                            // Cancel then start restarts the rotation from 0, so the spinner keeps
                            // turning (with the zhuan3 image) for as long as the proxy is
                            // connected.
                            connectAnimator.start();
                            // The label changes to disconnect only while it still shows the
                            // connecting text. This keeps later broadcasts from overwriting the
                            // "disconnecting" text set by stopProxy.
                            boolean isConnect=(connect_tv.getText().toString()).equals("连接中...");

                            if (V2rayController.getConnectionState()==V2rayConstants.CONNECTION_STATES.CONNECTED&&isConnect){
                                connect_tv.setText("断开连接");
                                connect_tv.setTextColor(getResources().getColor(R.color.white));
                            }

                            status_tv.setText("连接成功");
                            status_iv.setImageResource(R.mipmap.yilianjie);
                            proxy_time_tv.setVisibility(View.VISIBLE);
                            // The duration is refreshed on each CONNECTED broadcast, so this view
                            // works as the live timer.
                            proxy_time_tv.setText(Objects.requireNonNull(intent.getExtras()).getString("SERVICE_DURATION_EXTRA"));
                            isProxyOn=true;
                            break;
                        case DISCONNECTED:
                            connection.setText("目前是断开代理");
                            connected_server_delay.setText("connected server delay : wait for connection");
                            zhuan_iv.setImageResource(R.mipmap.zhuan1);
                            huojian_iv.setImageResource(R.mipmap.huojian);
                            huojian_bg_iv.setImageResource(R.drawable.main_proxy_circle_white_bg);
                            connectAnimator.cancel();
                            // Here clicks come back after stopProxy disabled them.
                            proxyLl.setClickable(true);
                            status_tv.setText("未连接");
                            connect_tv.setText("点击连接");
                            connect_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                            status_iv.setImageResource(R.mipmap.wlj);
                            proxy_time_tv.setVisibility(View.INVISIBLE);
                            isProxyOn=false;
                            break;
                        case CONNECTING:
                            connection.setText("目前是连接中");
                            connect_tv.setText("连接中...");
                            connect_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                            zhuan_iv.setImageResource(R.mipmap.zhuan2);
                            // CONNECTING already counts as on, so the 4-second check leaves the
                            // spinner alone and the line picker stays blocked.
                            isProxyOn=true;
                            break;
                    }
                });
            }
        };

        // The action string must match the one the V2ray service broadcasts. From API 33 the
        // receiver is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(v2rayBroadCastReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before API 33, only senders that hold this package-scoped permission can deliver to
            // the receiver.
            registerReceiver(v2rayBroadCastReceiver, new IntentFilter("V2RAY_SERVICE_STATICS_INTENT"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }


        initUMeng();

    }

    /**
     * Shows the "disconnecting" text and the spinning zhuan2 image at once, and blocks taps. The
     * service is stopped only after two seconds, and clicks come back through the DISCONNECTED
     * broadcast.
     */
    private void stopProxy() {
        connect_tv.setText("正在断开...");
        connect_tv.setTextColor(getResources().getColor(R.color.white));
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect_tv.setText("点击连接");
                connect_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                //未连接
                V2rayController.stopV2ray(MainActivity.this);
            }
        }, 2000); // 2000 milliseconds delay

        zhuan_iv.setImageResource(R.mipmap.zhuan2);
        connectAnimator.start();
        proxyLl.setClickable(false);

    }

    private void initUMeng() {

        // Analytics init comes before the log and process flags below. The last argument is passed
        // as an empty string.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "YINGYONGBAO", UMConfigure.DEVICE_TYPE_PHONE, "");

        // 设置打开调试加密日志
        UMConfigure.setLogEnabled(true);
        // Lets events be recorded from more than one process of the app.
        UMConfigure.setProcessEvent(true);//支持多进程打点
    }

    private void goLogin() {
        //未登录, 执行登录
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Loads the stored line each time the screen is shown. If the name or the JSON config is
     * missing, a default line is fetched from the server.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String vmess_name = (String) SpUtil.get(this, "proxy_vmess_name", "");
        String vmess_type = (String) SpUtil.get(this, "proxy_vmess_type", "");

        if (!"".equals(vmess_name)) {
            line_name_tv.setText(vmess_name);
            String proxyJson = (String) SpUtil.get(this, "proxy_json", "");
            Log.i("request", proxyJson + " messjson");
            // A name without its config is not enough to connect, so the default line is fetched
            // again.
            if (proxyJson.equals("")) {
                //没有之前的配置
                initDefaultLine();
            }
        } else {
            initDefaultLine();
        }
        // Type "2" is shown as the trial badge and "1" as the member badge. Any other value,
        // including an empty one, leaves the badge as it was.
        if (vmess_type.equals("2")) {
            type_tv.setText("试用");
            type_tv.setBackground(getResources().getDrawable(R.drawable.line_item_free_bg));
            type_tv.setTextColor(getResources().getColor(R.color.mine_top_color));

        } else if (vmess_type.equals("1")) {
            type_tv.setText("会员");
            type_tv.setTextColor(getResources().getColor(R.color.mine_vip_top_color));
            type_tv.setBackground(getResources().getDrawable(R.drawable.line_item_vip_bg));

        }

        // The default of -1 means the key was never written. Only the value 1 shows the free-days
        // offer.
        int is_newer = (int) SpUtil.get(this, "is_newer", -1);
        Log.i("request", "是否新用户：" + is_newer);

        if (is_newer == 1) {
            // The listener is set before refreshConfig is called, so the refreshed config reaches
            // it. It is set again on every resume while is_newer stays 1.
            GlobalConfigManager.getInstance().setConfigUpdateListener((config) -> {
                Log.i("MainActivity", "配置已更新：" + config.toString());
                if (config.getCode() == 1) {
                    // A reply with Free_days "0" shows nothing and leaves is_newer at 1. With "7",
                    // the dialog shows 7 days and is_newer becomes 0, so the offer appears only
                    // once.
                    if (!config.getData().getFree_days().equals("0")) {
                        // 在这里更新UI或其他操作

                        UserBehaviorManager.getInstance().trackEvent("indexJumpShow");

                        FullScreenDialog fullScreenDialog = new FullScreenDialog(this);
                        fullScreenDialog.show();
                        fullScreenDialog.setDayView(config.getData().getFree_days());
                        SpUtil.put(MainActivity.this, "is_newer", 0);

                    }
                }

            });
            GlobalConfigManager.getInstance().refreshConfig();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards the unregister; registration happens in onCreate.
        if (v2rayBroadCastReceiver != null) {
            unregisterReceiver(v2rayBroadCastReceiver);
        }
        // 继承自 Activity 或 Service
        MobclickAgent.onKillProcess(this);

    }

    /**
     * Takes the first line the server lists for this app version, shows it, and stores the four
     * SpUtil keys the connect tap reads. Failures are ignored, and the stored values stay as they
     * were.
     */
    private void initDefaultLine() {
        //获取代理线路信息
        Call<String> call = HttpRequest.getInstance().getApiService().getVPNLoadInfo(BuildConfig.VERSION_NAME);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String encryptedData = response.body();
                // 解密数据
                String decryptedData = Aes256EcbDecryptor.decrypt(encryptedData);
                // 处理解密后的数据
                Log.i("request", "解密后的内容：" + decryptedData);
                Gson gson = new Gson();
                VPNLoadInfoBean vpnLoadInfoBean = gson.fromJson(decryptedData, VPNLoadInfoBean.class);
                // A null, data-less or empty reply changes neither the UI nor the stored keys.
                if (vpnLoadInfoBean == null || vpnLoadInfoBean.getData() == null || vpnLoadInfoBean.getData().isEmpty()) {
                    return;
                }
                VPNLoadInfoBean.DataBean dataBean = vpnLoadInfoBean.getData().get(0);
                String node_id = dataBean.getNode_id();
                String vmess_type = dataBean.getType();
                line_name_tv.setText(dataBean.getName());
                if (vmess_type.equals("2")) {
                    type_tv.setText("试用");
                    type_tv.setBackground(getResources().getDrawable(R.drawable.line_item_free_bg));
                    type_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                } else if (vmess_type.equals("1")) {
                    type_tv.setText("会员");
                    type_tv.setTextColor(getResources().getColor(R.color.mine_vip_top_color));
                    type_tv.setBackground(getResources().getDrawable(R.drawable.line_item_vip_bg));
                }
                // The node content is decrypted a second time, with decryptContent, so proxy_json
                // holds a config that startV2ray can take as it is.
                SpUtil.put(MainActivity.this, "proxy_json", Aes256EcbDecryptor.decryptContent(dataBean.getNode_content_scret()));
                SpUtil.put(MainActivity.this, "proxy_vmess_name", dataBean.getName());
                SpUtil.put(MainActivity.this, "proxy_vmess_type", vmess_type);
                // The node id is stored last; the connect tap signs with it.
                SpUtil.put(MainActivity.this, "proxy_node_id", node_id);

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Asks the server to confirm the stored token before opening the line picker. The token here
     * is read straight from the proxy_token key.
     */
    private void gotoLineChoose() {
        String token = (String) SpUtil.get(this, "proxy_token", "");
        // Signature is MD5(token + packageName), in that order.
        String sign = MD5Util.calculateMD5(token + getPackageName());
        Call<String> call = HttpRequest.getInstance().getApiService().getMessInfo(token, getPackageName(), sign);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String encryptedData = response.body();
                // 解密数据
                String decryptedData = Aes256EcbDecryptor.decrypt(encryptedData);
                // 处理解密后的数据
                Log.i("request", "解密后的内容：" + decryptedData);
                Gson gson = new Gson();
                MessInfoBean messInfoBean = gson.fromJson(decryptedData, MessInfoBean.class);
                if (messInfoBean == null) {
                    return;
                }
                // Code 1 opens the picker, and -3 clears the user and opens login. Any other code,
                // a null bean or a failed call does nothing.
                if (messInfoBean.getCode() == 1) {
                    Intent intent = new Intent(MainActivity.this, LineChooseActivity.class);
                    startActivity(intent);
                } else if (messInfoBean.getCode() == -3) {
                    //token 错误
                    resetUser();

                    //显示退出登录
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    public static String getDefaultConfig() {
        return "";
    }
}
