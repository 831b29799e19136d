/*
 * Shows a help screen. A feedback button opens FeedBackActivity, and a vertical list is filled
 * once from the getUseHelp endpoint when the activity is created. The reply is decrypted, parsed
 * into UseHelpBean, and its data list is copied into MyAdapter, which shows each entry as a title
 * with a collapsible body. The adapter keeps a single expandedPosition, so at most one entry is
 * open at a time; taps move that selection or clear it. Until a usable reply arrives the list
 * stays empty.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.UseHelpBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UseHelpActivity extends BaseActivity {

    private TextView feebback_iv;
    private RecyclerView line_rv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);

        findViewById(R.id.feebback_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UseHelpActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });


        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The layout manager is set before any adapter exists, so the list can take an adapter as
        // soon as the reply arrives. Rows stack top to bottom, not reversed.
        line_rv = findViewById(R.id.line_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        line_rv.setLayoutManager(layoutManager);

        // The list is requested only in onCreate, so coming back to this screen does not reload
        // it.
        initHelpList();
    }

    private void initHelpList() {
        HttpRequest.getInstance().getApiService().getUseHelp().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body is encrypted and is decrypted before JSON parsing.
                String data = response.body();
                //解密接口数据
                String jsonStr = Aes256EcbDecryptor.decrypt(data);
                Gson gson = new Gson();
                UseHelpBean useHelpBean = gson.fromJson(jsonStr, UseHelpBean.class);
                // A null bean or a null data list returns early and leaves line_rv without an
                // adapter, so nothing is drawn.
                if (useHelpBean == null || useHelpBean.getData() == null) {
                    return;
                }
                // A new adapter is built for each reply, so expandedPosition starts at -1 and
                // every entry first appears collapsed.
                MyAdapter adapter = new MyAdapter(useHelpBean.getData());
                line_rv.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {

            }
        });
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        /**
         * Holds the index of the single open entry, or -1 when all entries are collapsed. Every
         * ViewHolder shares it and reads it on each bind.
         */
        private int expandedPosition = -1;

        private List<UseHelpBean.DataBean> dataList = new ArrayList<>();

        /**
         * Copies the entries into the adapter's own list, so later changes to the caller's list do
         * not reach it. The argument must not be null, because addAll is called on it.
         */
        public MyAdapter(List<UseHelpBean.DataBean> dataBeans) {
            dataList.clear();
            dataList.addAll(dataBeans);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_use_help, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Passes the bind-time position so the holder can compare it with expandedPosition and
            // capture it for its click handler.
            holder.bind(dataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView title_tv;
            TextView content_tv;
            ImageView arrow_iv;
            LinearLayout contentLayout;

            /**
             * Views are looked up once per holder. The title goes into the view with id free_tv.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                title_tv = itemView.findViewById(R.id.free_tv);
                content_tv = itemView.findViewById(R.id.content_tv);
                arrow_iv = itemView.findViewById(R.id.arrow_iv);
                contentLayout = itemView.findViewById(R.id.content_layout);
            }

            /**
             * Every bind sets both the visibility and the arrow rotation, because a recycled
             * holder keeps whatever state it last showed. An open entry has its arrow turned 90
             * degrees.
             */
            public void bind(UseHelpBean.DataBean item, int position) {
                title_tv.setText(item.getTitle());
                content_tv.setText(item.getContent());

                // 设置展开状态和箭头方向
                if (position == expandedPosition) {
                    contentLayout.setVisibility(View.VISIBLE);
                    arrow_iv.setRotation(90);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    arrow_iv.setRotation(0);
                }

                // 设置点击事件
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 如果点击的是当前展开项，则收起
                        if (expandedPosition == position) {
                            // Tapping the entry that is already open clears the selection, so only
                            // this row needs a redraw, which happens below.
                            expandedPosition = -1;
                        } else {
                            // 否则展开当前项并收起其他项
                            int previousExpanded = expandedPosition;
                            // For example, with row 2 open and row 5 tapped, expandedPosition
                            // becomes 5. Row 2 is rebound to collapse and row 5 is rebound to
                            // expand. The position used here is the one captured when the row was
                            // bound.
                            expandedPosition = position;

                            // 通知适配器数据集变化
                            notifyItemChanged(previousExpanded);
                        }
                        // Runs in both branches, so the tapped row always redraws in its new
                        // state.
                        notifyItemChanged(position);
                    }
                });
            }

        }
    }
}
