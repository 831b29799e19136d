/*
 * Runs the membership purchase screen. On create it builds the rule text with two tappable
 * agreement links, sets up a horizontal list of price cards and loads prices. onResume reloads
 * account info every time the screen comes back to the front. The first plan becomes the default:
 * its price fills price_count_tv and its apple_key goes into appleKeyId, and tapping another card
 * overwrites both values and clickPosition. For a logged-in user, the pay button sends appleKeyId
 * and device details to createOrder and hands the returned parameters to the WeChat SDK as a
 * PayReq. Logged-out users are routed to login instead.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.base.BaseApp;
import com.beltatia.cloudproxy.net.bean.CreateOrderBean;
import com.beltatia.cloudproxy.net.bean.MessInfoBean;
import com.beltatia.cloudproxy.net.bean.PriceListBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VIP_Activity extends BaseActivity {
    private RecyclerView price_rv;
    private TextView price_count_tv;
    private TextView name_tv;
    private TextView pay_tv;
    private TextView pay_rule_tv;
    private TextView mess_days_tv;
    private ImageView avatar_iv;
    /**
     * Key of the selected plan, sent with createOrder. It is null until the price list loads, is
     * then set to the first plan, and changes when a card is tapped.
     */
    private String appleKeyId;
    /**
     * Index of the highlighted price card, read by every ViewHolder on bind. It starts at 0 to
     * match the first plan, which initPriceList sets as the default.
     */
    private int clickPosition = 0;
    private ImageView vip_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edge-to-edge lets content draw under the system bars. The listener pads the root view by
        // the bar insets so views stay clear of them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_vip);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        price_rv = findViewById(R.id.price_rv);
        price_count_tv = findViewById(R.id.price_count_tv);
        name_tv = findViewById(R.id.name_tv);
        pay_tv = findViewById(R.id.pay_tv);
        pay_rule_tv = findViewById(R.id.pay_rule_tv);
        mess_days_tv = findViewById(R.id.mess_days_tv);
        avatar_iv = findViewById(R.id.avatar_iv);
        vip_iv = findViewById(R.id.vip_iv);

        // The rule text is static, so it is built before any network data arrives.
        initRuleTV();


        pay_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, the order request is sent and the toast is shown at once, before
                // the server has answered.
                if (isLogin()) {
                    createOrder();
                    UserBehaviorManager.getInstance().trackEvent("vipGo");
                    Toast.makeText(VIP_Activity.this, "跳转支付", Toast.LENGTH_SHORT).show();
                } else {
                    // Logged-out users are sent to login and this screen closes.
                    gotoLogin();
                    finish();
                }
            }
        });

        // The avatar, name and expiry line all lead to login; gotoLogin ignores these taps once
        // the user is logged in.
        avatar_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });
        name_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });
        mess_days_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Price cards scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        price_rv.setLayoutManager(layoutManager);

        Window window = getWindow();
        // setStatusBarColor only takes effect with this flag set. The bar is tinted to match the
        // top of this screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(VIP_Activity.this, R.color.mine_vip_top_color));

        // Account info is not loaded here, because onResume runs after onCreate and loads it.
        initPriceList();
    }

    /**
     * Returns at once for a logged-in user. Otherwise it logs "vipLogin", opens LoginActivity and
     * closes this screen.
     */
    private void gotoLogin() {
        if (isLogin()) {
            return;
        }
        UserBehaviorManager.getInstance().trackEvent("vipLogin");
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void initRuleTV() {
        // Each span subclass overrides onClick to log its own event and then open its document
        // through an ACTION_VIEW intent.
        CustomClickableSpan spanYszc = new CustomClickableSpan(getResources().getColor(R.color.mine_top_color)) {
            @Override
            public void onClick(View widget) {
                UserBehaviorManager.getInstance().trackEvent("vipPrivate");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.app.example/android/yszc.html"));
                startActivity(intent);
            }
        };
        CustomClickableSpan spanFwtk = new CustomClickableSpan(getResources().getColor(R.color.mine_top_color)) {
            @Override
            public void onClick(View widget) {
                UserBehaviorManager.getInstance().trackEvent("vipUse");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.app.example/android/fwtk.html"));
                startActivity(intent);
            }
        };
        // Both span ranges are found by searching this text, so both bracketed titles must stay in
        // it exactly. If either is missing, indexOf returns -1 and setSpan throws.
        String text = "1、购买前请仔细阅读《隐私政策》与《用户协议》\n\n2、加速器用于访问中国大陆地区网络加速，请勿用于非法用途\n\n3、会员包括：30天、90天、365天3种会员";

        SpannableStringBuilder spannable = new SpannableStringBuilder(
                text);
        // Each range runs from the title's first character to just past its closing bracket.
        // SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the end of a title join its span.
        spannable.setSpan(spanYszc, text.indexOf("《隐私政策》"), text.indexOf("《隐私政策》")
                + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannable.setSpan(spanFwtk, text.indexOf("《用户协议》"), text.indexOf("《用户协议》")
                + "《用户协议》".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod passes touches on the text to each ClickableSpan's onClick; without
        // it the links are drawn but do nothing.
        pay_rule_tv.setMovementMethod(LinkMovementMethod.getInstance());
        pay_rule_tv.setText(spannable);
    }

    private void initPriceList() {
        String packageName = getPackageName();
        // Here the signature is the MD5 of the package name alone.
        String md5Str = MD5Util.calculateMD5(packageName);
        HttpRequest.getInstance().getApiService().getPriceList(packageName, md5Str).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String data = response.body();
                //解密接口数据
                String jsonStr = Aes256EcbDecryptor.decrypt(data);
                Log.i("request", "解密后的内容：" + jsonStr);
                Gson gson = new Gson();
                PriceListBean priceListBean = gson.fromJson(jsonStr, PriceListBean.class);
                // An early return leaves the price list empty and appleKeyId null.
                if (priceListBean == null || priceListBean.getData() == null) {
                    return;
                }
                MyAdapter adapter = new MyAdapter(priceListBean.getData());
                price_rv.setAdapter(adapter);

                // Prices arrive as strings and are divided by 100 with integer division, so "2990"
                // shows as ￥29. Choosing the first plan here matches clickPosition 0, which keeps
                // the total, the highlight and appleKeyId in agreement.
                if (priceListBean.getData().size() > 0) {
                    PriceListBean.DataBean dataBean = priceListBean.getData().get(0);
                    price_count_tv.setText("￥" + Integer.valueOf(dataBean.getPrice()) / 100);
                    appleKeyId = dataBean.getApple_key();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Signs the request with the MD5 of token plus package name. Code 1 fills the name, avatar and
     * membership state, and code -3 calls resetUser.
     */
    private void initInfo() {
        String token = (String) SpUtil.get(this, "proxy_token", "");
        String md5Str = MD5Util.calculateMD5(token + getPackageName());
        HttpRequest.getInstance().getApiService().getMessInfo(token, getPackageName(), md5Str).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String data = response.body();
                //解密接口数据
                String jsonStr = Aes256EcbDecryptor.decrypt(data);
                Log.i("request", "解密后的内容：" + jsonStr);
                Gson gson = new Gson();
                //账户信息接口
                MessInfoBean messInfoBean = gson.fromJson(jsonStr, MessInfoBean.class);
                if (messInfoBean == null) {
                    return;
                }
                MessInfoBean.DataBean dataBean = messInfoBean.getData();
                if (messInfoBean.getCode() == 1) {
                    name_tv.setText(dataBean.getName());

                    // Glide.with throws on a destroyed activity, and the reply may arrive after
                    // the user has left, so the avatar load is skipped in that case.
                    if (!isDestroyed()) {
                        Glide.with(VIP_Activity.this)
                                .load(dataBean.getHeadimgurl())
                                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                .into(avatar_iv);
                    }

                    // is_vip 1 shows the expiry date and the badge. INVISIBLE hides the badge but
                    // keeps its space, so the layout does not shift.
                    if (dataBean.getIs_vip() == 1) {
                        mess_days_tv.setText("会员到期时间：" + dataBean.getUser_end_date());
                        vip_iv.setVisibility(View.VISIBLE);
                    } else {
                        mess_days_tv.setText("您尚未开通会员");
                        vip_iv.setVisibility(View.INVISIBLE);
                    }
                } else if (messInfoBean.getCode() == -3) {
                    // A code of -3 hands the session reset to resetUser.
                    resetUser();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {

            }
        });
    }

    private void createOrder() {
        String token = (String) SpUtil.get(this, "proxy_token", "");
        String deviceModel = Build.MODEL;
        String sysVersion = Build.VERSION.RELEASE;
        // The signature joins token, package name, appleKeyId, device model and OS release in the
        // same order they are passed. A null appleKeyId is concatenated as the text "null".
        String md5Str = MD5Util.calculateMD5(token + getPackageName() + appleKeyId + deviceModel + sysVersion);
        HttpRequest.getInstance().getApiService().createOrder(token, getPackageName(), appleKeyId, deviceModel, sysVersion, md5Str).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String data = response.body();
                //解密接口数据
                String jsonStr = Aes256EcbDecryptor.decrypt(data);
                Log.i("request", "解密后的内容：" + jsonStr);
                Gson gson = new Gson();
                CreateOrderBean orderBean = gson.fromJson(jsonStr, CreateOrderBean.class);
                if (orderBean == null) {
                    return;
                }
                if (orderBean.getCode() == 1) {
                    // BaseApp supplies the shared IWXAPI instance used to launch payment.
                    IWXAPI iwxapi = BaseApp.getWXAPI();
                    if (iwxapi.isWXAppInstalled()) {
                        PayReq request = new PayReq();

                        CreateOrderBean.DataBean.ParamBean paramBean = orderBean.getData().getParam();
                        request.appId = paramBean.getAppId();
                        request.partnerId = paramBean.getPartnerid();
                        request.prepayId = paramBean.getPrepay_id();
                        // packageValue is a fixed literal; every other field is copied from the
                        // server's param block.
                        request.packageValue = "Sign=WXPay";
                        request.nonceStr = paramBean.getNonceStr();
                        request.timeStamp = paramBean.getTimeStamp();
                        request.sign = paramBean.getPaySign();

                        // Only launches the payment; this callback does not wait for or read a
                        // payment result.
                        iwxapi.sendReq(request);
                    } else {
                        Toast.makeText(VIP_Activity.this, "未安装微信应用", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // Any code other than 1, including -3, shows the failure toast.
                    Toast.makeText(VIP_Activity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from login or payment refreshes the name, avatar
        // and expiry line.
        initInfo();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<PriceListBean.DataBean> dataList = new ArrayList<>();

        /**
         * Copies the plans into the adapter's own list. Selection state lives in the activity's
         * clickPosition, not in the adapter.
         */
        public MyAdapter(List<PriceListBean.DataBean> dataBeans) {
            dataList.clear();
            dataList.addAll(dataBeans);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_price_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.bind(dataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView price_name_tv;
            TextView price_tv;
            ImageView tj_iv;
            View select_view;
            View select_bg_view;

            public ViewHolder(View itemView) {
                super(itemView);

            }

            /**
             * Views are looked up on every bind instead of once in the constructor.
             */
            public void bind(PriceListBean.DataBean item, int position) {
                price_name_tv = itemView.findViewById(R.id.price_name_tv);
                price_tv = itemView.findViewById(R.id.price_price_tv);
                tj_iv = itemView.findViewById(R.id.tj_iv);
                select_view = itemView.findViewById(R.id.select_view);
                select_bg_view = itemView.findViewById(R.id.select_bg_view);

                // The recommendation badge shows only on the first card, whichever card is
                // selected.
                if (position != 0) {
                    tj_iv.setVisibility(View.INVISIBLE);
                } else {
                    tj_iv.setVisibility(View.VISIBLE);
                }
                // The highlight follows clickPosition, and both branches set both views because
                // holders are recycled.
                if (position == clickPosition) {
                    select_view.setVisibility(View.VISIBLE);
                    select_bg_view.setVisibility(View.VISIBLE);
                } else {
                    select_view.setVisibility(View.INVISIBLE);
                    select_bg_view.setVisibility(View.INVISIBLE);
                }
                price_name_tv.setText(item.getName());
                // The card shows the price without a currency sign, for example "9900" becomes
                // "99".
                price_tv.setText(String.valueOf(Integer.valueOf(item.getPrice()) / 100));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap updates the total, clickPosition and appleKeyId together.
                        // notifyDataSetChanged then redraws every card so the old highlight
                        // clears.
                        price_count_tv.setText("￥" + Integer.valueOf(item.getPrice()) / 100);
                        clickPosition = position;
                        appleKeyId = item.getApple_key();
                        notifyDataSetChanged();
                        // Tracking events are tied to positions 0, 1 and 2 only. A fourth card
                        // sends no event, and reordering the server list changes which event a
                        // plan reports.
                        if(position == 0) {
                            UserBehaviorManager.getInstance().trackEvent("vip30Day");
                        }
                        if(position == 1) {
                            UserBehaviorManager.getInstance().trackEvent("vip90Day");
                        }
                        if(position == 2) {
                            UserBehaviorManager.getInstance().trackEvent("vip365Day");
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws link text in a given color with no underline. Its onClick is empty, so each instance
     * overrides it, as initRuleTV does.
     */
    class CustomClickableSpan extends ClickableSpan {
        private int color;

        public CustomClickableSpan(int color) {
            super();
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The color is set after super, so it replaces the default link color that super
            // applies.
            ds.setColor(color);
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
