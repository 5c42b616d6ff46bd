/*
 * Shows one system notice, chosen by id, from the SQLite store. Its stitle fills the header and
 * title, and its sbody is shown in one of three ways by stype: 0 as HTML text, 1 as an image
 * loaded from sbody, 2 as a web page loaded from sbody. Only the view that matches is made
 * visible. Any other stype, or a missing row, leaves the views as the layout set them apart from
 * the header. Back goes to screen 1 of MySystemNoticeActivity.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemNoticeActivity;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.SqliteUtil;

import java.util.HashMap;

public class MySystemNoticeBodyFragment extends Fragment {
    private int id;//系统消息ID

    private Context context;//上下文

    /**
     * The id is also kept in the arguments, so a fragment the system recreates through the empty
     * constructor shows the same notice.
     */
    public MySystemNoticeBodyFragment(Context context, int id) {
        this.context = context;
        this.id = id;
        Bundle args = new Bundle();
        args.putInt("id", id);
        setArguments(args);
    }

    public MySystemNoticeBodyFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (context == null) context = getActivity();
        // The argument replaces the constructor's id, so a recreated fragment shows the same
        // notice.
        if (getArguments() != null) id = getArguments().getInt("id");
        View view = inflater.inflate(R.layout.fragment_systemnotice_body, container, false);
        ImageView ivBack = view.findViewById(R.id.iv_noticebody_back);
        TextView tvStitle = view.findViewById(R.id.tv_noticebody_stitle);

        TextView tvTitle = view.findViewById(R.id.tv_noticebody_title);
        TextView tvBody = view.findViewById(R.id.tv_noticebody_body);
        ImageView ivBody = view.findViewById(R.id.iv_noticebody_body);
        WebView wbBody = view.findViewById(R.id.wv_noticebody_body);
        HashMap systemMsg = SqliteUtil.querySystemMsgBody(context, id);
        // A null or empty result leaves every field unfilled, and only the back button works.
        if (systemMsg != null && systemMsg.size() > 0) {
            String stitle = DTH.getStr(systemMsg.get("stitle"));
            int stype = DTH.getInt(systemMsg.get("stype"));
            String sbody = DTH.getStr(systemMsg.get("sbody"));
            tvStitle.setText(stitle);
            if (stype == 0) {
                //仅文字
                tvTitle.setText(stitle);
                tvBody.setVisibility(View.VISIBLE);
                ivBody.setVisibility(View.GONE);
                wbBody.setVisibility(View.GONE);
                // sbody is parsed as HTML, so its tags become formatting and are not shown as
                // text.
                tvBody.setText(Html.fromHtml(sbody));
            }
            if (stype == 1) {
                //图片
                tvTitle.setText(stitle);
                tvBody.setVisibility(View.GONE);
                ivBody.setVisibility(View.VISIBLE);
                wbBody.setVisibility(View.GONE);
                AsynImageLoader asynImageLoader = new AsynImageLoader();
                // sbody is passed to the loader as the image source, and the image appears once
                // the async load finishes.
                asynImageLoader.showImageByAsynTask(ivBody, sbody);
            }
            if (stype == 2) {
                //网页
                tvTitle.setText(stitle);
                tvBody.setVisibility(View.GONE);
                ivBody.setVisibility(View.GONE);
                wbBody.setVisibility(View.VISIBLE);

                wbBody.loadUrl(sbody);
                // This client loads each clicked link in the same WebView; returning true tells
                // the WebView the click is handled, so the system does not open the link
                // elsewhere.
                wbBody.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
        }

        MySystemNoticeActivity myNoticeActivity = (MySystemNoticeActivity) getActivity();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Screen 1 is the notice list, and the id of 0 is not used to pick a notice there.
                myNoticeActivity.setFragment(1, 0);
            }
        });

        return view;
    }
}
