/*
 * Shows the proxy lines offered by the server and lets the user pick one, saving the choice to
 * preferences. onCreate wires the help and back buttons and a vertical RecyclerView, then
 * initLineList fetches the line list for the app version. It decrypts the reply with
 * Aes256EcbDecryptor, parses it with Gson into VPNLoadInfoBean, and installs a MyAdapter over its
 * data. Each bound row compares its node id with the stored "proxy_node_id" to show the check
 * mark, recording clickPosition and last_check_select_iv on the activity. Tapping a row runs
 * saveLine, which stores the decrypted node content with its name, type and id, then closes the
 * screen.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.BuildConfig;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.VPNLoadInfoBean;
import com.beltatia.cloudproxy.net.bean.VPNLoadInfoBean.DataBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LineChooseActivity extends BaseActivity {

    /**
     * Stays empty until the network reply arrives, because the adapter is only set in the response
     * callback.
     */
    private RecyclerView line_rv;

    /**
     * Position of the row currently marked as chosen; -1 until a row matching the stored node id
     * is bound or a row is tapped.
     */
    private int clickPosition = -1;

    /**
     * Check image of the row last bound as matching the stored node id; the click handler resets
     * it to unchecked before marking the tapped row. Clicks do not update it, since saveLine
     * closes the screen right after.
     */
    ImageView last_check_select_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_choose);

        // 线路介绍
        findViewById(R.id.introduce_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserBehaviorManager.getInstance().trackEvent("LineHelp");
                Intent intent = new Intent(LineChooseActivity.this, LoadInfoActivity.class);
                startActivity(intent);
            }
        });

        // 返回键
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        line_rv = findViewById(R.id.line_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        line_rv.setLayoutManager(layoutManager);
        // Called after the layout manager is set; the request is asynchronous, so onCreate returns
        // with an empty list.
        initLineList();
    }

    private void initLineList() {
        Call<String> call = HttpRequest.getInstance().getApiService().getVPNLoadInfo(BuildConfig.VERSION_NAME);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // 解密内容
                String decryptVal = Aes256EcbDecryptor.decrypt(response.body());
                Log.i("request", "解密后的内容：" + decryptVal);
                Gson gson = new Gson();
                // A null body decrypted to null gives a null bean here, which the guard below
                // turns into an early return.
                VPNLoadInfoBean vpnLoadInfoBean = gson.fromJson(decryptVal, VPNLoadInfoBean.class);
                // With no bean or no data the list simply stays empty and nothing tells the user.
                if (vpnLoadInfoBean == null || vpnLoadInfoBean.getData() == null) {
                    return;
                }

                MyAdapter adapter = new MyAdapter(vpnLoadInfoBean.getData());
                line_rv.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }


    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * The adapter keeps its own copy of the rows, so later changes to the bean's list do not
         * reach the RecyclerView.
         */
        private List<DataBean> dataList = new ArrayList<>();

        public MyAdapter(List<DataBean> dataBeans) {
            dataList.clear();
            dataList.addAll(dataBeans);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_line_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DataBean item = dataList.get(position);
            holder.bind(item, position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView free_tv;

            TextView line_tv;

            View line_color_tv;

            ImageView check_select_iv;

            View select_bg_view;

            public ViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Views are looked up again on every bind instead of once in the constructor. Each
             * bind sets every badge, colour and check image, so a recycled row never keeps state
             * from its earlier item.
             */
            public void bind(DataBean bean, int position) {
                free_tv = itemView.findViewById(R.id.free_tv);
                line_tv = itemView.findViewById(R.id.line_tv);
                line_color_tv = itemView.findViewById(R.id.line_color_tv);
                check_select_iv = itemView.findViewById(R.id.check_select_iv);
                // Type "2" gets the trial badge ("试用") in the top colour; any other type, null
                // included, gets the member badge ("会员") in the VIP colour.
                if ("2".equals(bean.getType())) {
                    free_tv.setText("试用");
                    free_tv.setTextColor(getResources().getColor(R.color.mine_top_color));
                    free_tv.setBackground(getResources().getDrawable(R.drawable.line_item_free_bg));
                } else {
                    free_tv.setText("会员");
                    free_tv.setBackground(getResources().getDrawable(R.drawable.line_item_vip_bg));
                    free_tv.setTextColor(getResources().getColor(R.color.mine_vip_top_color));
                }
                // 按负载状态设置线路颜色
                String load_status = bean.getLoad_status();
                // Statuses "2", "3" and "4" each have their own drawable; any other value, null
                // included, falls back to the default line colour.
                if ("2".equals(load_status)) {
                    line_color_tv.setBackground(getResources().getDrawable(R.drawable.line_road_color_2_bg));
                } else if ("3".equals(load_status)) {
                    line_color_tv.setBackground(getResources().getDrawable(R.drawable.line_road_color_3_bg));
                } else if ("4".equals(load_status)) {
                    line_color_tv.setBackground(getResources().getDrawable(R.drawable.line_road_color_4_bg));
                } else {
                    line_color_tv.setBackground(getResources().getDrawable(R.drawable.line_road_color_bg));
                }
                line_tv.setText(bean.getName());
                // Read with an empty-string default, so a user who never picked a line matches no
                // row.
                String proxy_node_id = (String) SpUtil.get(LineChooseActivity.this, "proxy_node_id", "");
                if (proxy_node_id == null) {
                    check_select_iv.setImageResource(R.mipmap.wxz);
                } else {
                    // The matching row is marked and remembered so that a later tap elsewhere can
                    // uncheck it.
                    if (bean.getNode_id().equals(proxy_node_id)) {
                        check_select_iv.setImageResource(R.mipmap.cb_xz);
                        clickPosition = position;
                        last_check_select_iv = check_select_iv;

                    } else {
                        check_select_iv.setImageResource(R.mipmap.wxz);
                    }
                }

                // The listener captures this bind's bean and position, and is replaced on each
                // rebind, so recycled rows act on their current item.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (last_check_select_iv != null) {
                            last_check_select_iv.setImageResource(R.mipmap.wxz);
                        }
                        check_select_iv.setImageResource(R.mipmap.cb_xz);
                        clickPosition = position;
                        saveLine(bean);
                    }
                });

            }
        }

    }

    /**
     * The keys written here are read back by bind, which compares "proxy_node_id" with each row's
     * node id, so a stored choice shows as checked on the next visit. The node's secret content is
     * decrypted with decryptContent and stored as "proxy_json". finish() then returns to the
     * previous screen.
     */
    private void saveLine(DataBean bean) {
        String proxy_content = Aes256EcbDecryptor.decryptContent(bean.getNode_content_scret());
        String proxy_vmess_name = bean.getName();
        String proxy_vmess_type = bean.getType();
        String proxy_node_id = bean.getNode_id();

        SpUtil.put(this, "proxy_json", proxy_content);
        SpUtil.put(this, "proxy_vmess_name", proxy_vmess_name);
        SpUtil.put(this, "proxy_vmess_type", proxy_vmess_type);
        SpUtil.put(this, "proxy_node_id", proxy_node_id);
        finish();
    }


}
