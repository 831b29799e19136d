/*
 * Builds the account page: onCreate binds views and wires click handlers, and onResume calls
 * initInfo so that data is fetched again every time the page returns to the front. Handlers for
 * login-only destinations check isLogin() from BaseActivity. When the user is logged out they open
 * LoginActivity and finish this page. initInfo signs the stored token, loads the profile
 * asynchronously, decrypts and parses it, and fills in the name, avatar, expiry text, VIP colours
 * and certification label. It also saves the certification status under "is_real_name_verify",
 * which RealNameActivity reads in its own onResume.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.beltatia.cloudproxy.BuildConfig;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.MessInfoBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MineActivity extends BaseActivity {

    private ImageView back_iv;
    private ImageView setting_iv;

    /**
     * These are bound once in onCreate and rewritten by the initInfo callback on each resume, so
     * every view must be found before the first onResume.
     */
    private TextView name_tv,mess_days_tv;
    private TextView name_unverify_tv;

    private View mine_top_view;
    private TextView go_vip_tv;
    private ImageView avatar_iv;
    /**
     * A TextView despite its name; initInfo sets it to "v" plus the build's version name.
     */
    private TextView version_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge lets content draw behind the system bars, which is why the insets listener
        // further down pads the root view.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_mine);

        setting_iv = findViewById(R.id.setting_iv);
        name_tv = findViewById(R.id.name_tv);
        mess_days_tv = findViewById(R.id.mess_days_tv);
        mine_top_view = findViewById(R.id.mine_top_view);
        name_unverify_tv  = findViewById(R.id.name_unverify_tv);
        go_vip_tv = findViewById(R.id.go_vip_tv);
        avatar_iv = findViewById(R.id.avatar_iv);
        version_rl = findViewById(R.id.version_rl);
        setting_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("mySet");

                Intent  intent = new Intent(MineActivity.this, SettingActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.feedback_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gated pattern shared by several handlers: logged-in users go to the target page,
                // and others go to login. This page is finished so that Back from login does not
                // return to a logged-out account page.
                if(isLogin()){
                    UserBehaviorManager.getInstance().trackEvent("myFeedback");
                    Intent  intent = new Intent(MineActivity.this, FeedBackActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent1 = new Intent(MineActivity.this, LoginActivity.class);

                    startActivity(intent1);
                    finish();
                }
            }

        });
        findViewById(R.id.realname_verify_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogin()){
                    Intent  intent2 = new Intent(MineActivity.this, RealNameActivity.class);

                    startActivity(intent2);
                }else{
                    Intent intent2 = new Intent(MineActivity.this, LoginActivity.class);

                    startActivity(intent2);
                    finish();
                }
            }
        });
        findViewById(R.id.mess_days_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This label only reacts when logged out; for a logged-in user a tap does nothing.
                if(!isLogin()){

                    Intent  intent2 = new Intent(MineActivity.this, LoginActivity.class);

                    startActivity(intent2);
                    finish();
                }
            }
        });
        findViewById(R.id.use_help_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("myHelp");

                Intent  intent = new Intent(MineActivity.this, UseHelpActivity.class);

                startActivity(intent);
            }
        });
        findViewById(R.id.avatar_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLogin()){
                    Intent intent2 = new Intent(MineActivity.this, UpdateNickNameActivity.class);

                    startActivity(intent2);
                }else{
                    Intent intent2 = new Intent(MineActivity.this, LoginActivity.class);

                    startActivity(intent2);
                    finish();
                }
            }
        });
        name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(isLogin()){
                    Intent intent2 = new Intent(MineActivity.this,UpdateNickNameActivity.class);

                    startActivity(intent2);
                }else{
                    UserBehaviorManager.getInstance().trackEvent("myLogin");
                    Intent intent2 = new Intent(MineActivity.this,LoginActivity.class);

                    startActivity(intent2);
                    finish();
                }
            }
        });
        go_vip_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("myVip");

                Intent intent2 = new Intent(MineActivity.this, VIP_Activity.class);
                startActivity(intent2);
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("myBack");
                finish();
            }
        });

        // Pads the root view "main" by the system bar insets so content is not hidden under the
        // status or navigation bar once edge-to-edge is on. The insets are returned unconsumed so
        // children still see them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });


        // Sets the default status bar colour. When the response reports is_vip == 1, the callback
        // overrides it with the VIP colour.
        Window window = getWindow();

        // 由窗口绘制系统栏背景，并设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.mine_top_color));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here rather than in onCreate means changes made in Settings, RealName,
        // UpdateNickName or VIP pages show up on return.
        initInfo();
    }

    private void initInfo() {

        version_rl.setText("v" + BuildConfig.VERSION_NAME);

        // The token defaults to an empty string when none is stored; the request is still sent and
        // the server's code decides the outcome.
        String token = (String) SpUtil.get(this, "proxy_token", "");
        // The signature is the MD5 of the token directly followed by the package name, with no
        // separator; the server must build the same string to match.
        String sign = MD5Util.calculateMD5(token+this.getPackageName());
        Call<String> call = HttpRequest.getInstance().getApiService()
                .getMessInfo(token,this.getPackageName(),sign);

        // 发起非阻塞请求
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                // Retrofit's enqueue delivers this callback on the Android main thread, so the
                // views can be updated directly here.
                String body = response.body();
                String decrypt = Aes256EcbDecryptor.decrypt(body);

                Gson gson = new Gson();
                MessInfoBean messInfoBean = gson.fromJson(decrypt, MessInfoBean.class);
                if (messInfoBean == null) {
                    return;
                }
                MessInfoBean.DataBean data = messInfoBean.getData();
                // Code 1 fills the page, code -3 hands over to resetUser() from BaseActivity, and
                // any other code leaves the views as they were.
                if(messInfoBean.getCode() ==1){

                    name_tv.setText(data.getName());

                    // 使用 Glide 加载圆形头像
                    if (!isDestroyed()) {
                        Glide.with(MineActivity.this)
                                .load(data.getHeadimgurl())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(avatar_iv);
                    }
                    // 设置时间 vip 优先
                    if(data.getIs_vip()==1){
                        mess_days_tv.setText("会员到期时间：" + data.getUser_end_date());
                    }else{
                        double days = Double.parseDouble(data.getDays());
                        if(  days > 0){
                            mess_days_tv.setText("试用到期时间：" + getDate(days));
                        }else{
                            mess_days_tv.setText("开通会员畅享所有线路");
                        }
                    }

                    // VIP users get the VIP colour on both the header view and the status bar,
                    // replacing the colour set in onCreate.
                    if(data.getIs_vip()==1){
                        mine_top_view.setBackgroundColor(getResources().getColor(R.color.mine_vip_top_color));
                        Window window = getWindow();

                        // 由窗口绘制系统栏背景，并设置会员状态栏颜色
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.mine_vip_top_color));

                    }
                    // The status is compared as the string "1"; any other value leaves the label
                    // as defined in the layout.
                    if(data.getIs_cert_status().equals("1")){
                        // 实名认证通过
                        name_unverify_tv.setText("已认证");
                        name_unverify_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                    }

                    // Stored on every successful load, so RealNameActivity's onResume sees the
                    // latest status.
                    SpUtil.put(getApplicationContext(),"is_real_name_verify",data.getIs_cert_status());

                }else if(messInfoBean.getCode() == -3){
                    resetUser();
                }



            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Converts a possibly fractional day count to a calendar date: restDay times 86,400,000 ms,
     * cast to long, is added to the current time. For example, 2.5 gives 216,000,000 ms, or 60
     * hours ahead. The result is formatted as yyyy-MM-dd in the device's default time zone.
     */
    private String getDate(double restDay){
        Calendar calendar = Calendar.getInstance();

        // 类型转换
        long resMills = (long) (restDay*24*60*60*1000L);

        // 当前时间戳 + 增加的试用天数
        calendar.setTimeInMillis(calendar.getTime().getTime()+resMills);
        Date resultDate =calendar.getTime();

        // 返回结果
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        return sdf.format(resultDate);
    }
}
