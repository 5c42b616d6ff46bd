/*
 * Shows the youth-mode explanation and an on/off button inside MySystemSettingsActivity.
 * onCreateView fetches text 11 and shows its body as HTML text, an image or a web page depending
 * on stype. It labels the button from UserInfo.isyouth and routes back and button taps to the
 * activity's setFragment or finish. backView, kept in the arguments, decides whether back closes
 * the activity.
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
import android.widget.Button;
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

/**
 * 青少年模式
 */

public class MyYouthFragment extends Fragment {

    private Context context;

    /**
     * 0 makes back call setFragment(1,0,0); any other value finishes the activity instead.
     */
    private int backView=0;

    public MyYouthFragment(Context context,int backView){
        this.context=context;
        this.backView=backView;
        // Stored in the arguments so a fragment recreated through the no-argument constructor
        // still reads backView in onCreateView; context is not restored that way.
        Bundle args = new Bundle();
        args.putInt("backView", backView);
        setArguments(args);
    }

    public MyYouthFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) backView = getArguments().getInt("backView");
        View view = inflater.inflate(R.layout.fragment_youth_mode,container,false);

        final ImageView ivBack= (ImageView) view.findViewById(R.id.iv_youth_back);
        final Button btnyouth= (Button) view.findViewById(R.id.btn_youth_open);
        TextView tvmodeexplain= (TextView) view.findViewById(R.id.tv_youth_modeexplain);
        ImageView ivmodeexplain= (ImageView) view.findViewById(R.id.iv_youth_modeexplain);
        WebView wvmodeexplain= (WebView) view.findViewById(R.id.wv_youth_modeexplain);

        ResultMsg scripResult = RequestConnectionUtil.scripGet(UserInfo.token,11);
        if (scripResult.success){
            Map scripMap = DTH.getMap(scripResult.getContent());
            String content = DTH.getStr(scripMap.get("sbody"));
            int stype = DTH.getInt(scripMap.get("stype"));


            // stype 0 is HTML text, 1 an image URL loaded asynchronously, 2 a page URL; these are
            // three independent ifs, and any other value leaves the layout's default visibility.
            if (stype==0){
                tvmodeexplain.setVisibility(View.VISIBLE);
                ivmodeexplain.setVisibility(View.GONE);
                wvmodeexplain.setVisibility(View.GONE);
                tvmodeexplain.setText(Html.fromHtml(content));
            } if (stype==1){
                tvmodeexplain.setVisibility(View.GONE);
                ivmodeexplain.setVisibility(View.VISIBLE);
                wvmodeexplain.setVisibility(View.GONE);
                AsynImageLoader asynImageLoader = new AsynImageLoader();
                asynImageLoader.showImageByAsynTask(ivmodeexplain,content);
            } if (stype==2){
                tvmodeexplain.setVisibility(View.GONE);
                ivmodeexplain.setVisibility(View.GONE);
                wvmodeexplain.setVisibility(View.VISIBLE);
                wvmodeexplain.loadUrl(content);//加载网址
                // Overriding shouldOverrideUrlLoading to load the URL in the same view keeps
                // tapped links inside this WebView.
                wvmodeexplain.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // 在内部加载新网页
                        view.loadUrl(url);
                        return true;
                    }
                });

            }
        }


        // Values other than "0" and "1" leave the button's layout text unchanged; a null isyouth
        // throws here.
        if (UserInfo.isyouth.equals("0")){
            btnyouth.setText("开启青少年模式");
        }else if (UserInfo.isyouth.equals("1")){
            btnyouth.setText("关闭青少年模式");
        }


        final MySystemSettingsActivity msa= (MySystemSettingsActivity) getActivity();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backView!=0){
                    msa.finish();
                }else {
                    msa.setFragment(1,0,0);
                }
            }
        });

        btnyouth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open fragment 7, passing the current state (0 or 1) as the second
                // argument; for "0" or "1" only one branch matches.
                if (UserInfo.isyouth.equals("0")){
                    msa.setFragment(7,0,0);
                }
                if (UserInfo.isyouth.equals("1")){
                    msa.setFragment(7,1,0);
                }
            }
        });

        return view;
    }
}
