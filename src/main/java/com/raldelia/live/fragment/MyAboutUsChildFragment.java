/*
 * Shows one settings entry fetched from the server by its sid, as HTML text, an image or a web
 * page, depending on the returned stype. The back button hands control back to the hosting
 * MySystemSettingsActivity.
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

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MySystemSettingsActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.DTH;

import java.util.Map;

public class MyAboutUsChildFragment extends Fragment {
    private Context context;
    private int sid;
    /**
     * The sid is also stored in the arguments, so a fragment the system recreates through the
     * no-arg constructor can read it back in onCreateView.
     */
    public MyAboutUsChildFragment(Context context, int sid){
        this.context = context;
        this.sid = sid;
        Bundle args = new Bundle();
        args.putInt("sid", sid);
        setArguments(args);
    }

    public MyAboutUsChildFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) sid = getArguments().getInt("sid");
        View view = inflater.inflate(R.layout.fragment_my_aboutus_child, container ,false);
        ImageView ivBack = view.findViewById(R.id.iv_aboutus_child_back);
        TextView tvTitle = view.findViewById(R.id.tv_aboutus_child_title);
        TextView tvBody = view.findViewById(R.id.tv_aboutus_child_body);
        ImageView ivBody = view.findViewById(R.id.iv_aboutus_child_body);
        WebView wvBody = view.findViewById(R.id.wv_aboutus_child_body);
        // The entry is fetched with the user's token inside onCreateView, before the view is
        // returned.
        ResultMsg ret = RequestConnectionUtil.scripGet(UserInfo.token, sid);
        Map map = DTH.getMap(ret.getContent());
        String title = DTH.getStr(map.get("stitle"));
        String body = DTH.getStr(map.get("sbody"));
        int type = DTH.getInt(map.get("stype"));
        tvTitle.setText(title);
        // stype 0 treats the body as HTML text, 1 as an image address and 2 as a URL; any other
        // value leaves the three views as the layout sets them, with only the title filled.
        if (type == 0 ){
            tvBody.setVisibility(View.VISIBLE);
            ivBody.setVisibility(View.GONE);
            wvBody.setVisibility(View.GONE);
            tvBody.setText(Html.fromHtml(body));
        }
        if (type == 1 ) {
            tvBody.setVisibility(View.GONE);
            ivBody.setVisibility(View.VISIBLE);
            wvBody.setVisibility(View.GONE);
            AsynImageLoader loader = new AsynImageLoader();
            // The image is fetched asynchronously, so the view appears before the picture does.
            loader.showImageByAsynTask(ivBody, body);
        }
        if (type == 2 ){
            tvBody.setVisibility(View.GONE);
            ivBody.setVisibility(View.GONE);
            wvBody.setVisibility(View.VISIBLE);
            wvBody.loadUrl(body);
            // Links the page opens are loaded in this same WebView instead of being handed to
            // another app.
            wvBody.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
        // The cast needs the host to be MySystemSettingsActivity; back asks it for screen 4.
        MySystemSettingsActivity activity = (MySystemSettingsActivity) getActivity();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setFragment(4 , 0,0);
            }
        });
        return view;
    }
}
