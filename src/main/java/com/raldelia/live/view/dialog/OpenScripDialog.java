/*
 * Shows one notice dialog whose body is text, an image or a web page, chosen by the "stype" value
 * in the supplied map, with "sbody" as the content. The state passed to the constructor picks the
 * buttons: either a single close button, or agree and cancel buttons. Agree and cancel report true
 * or false through OnItemClickListener and then dismiss. Close only dismisses. Every dismissal
 * also clears the "dialog" command id in NoDoubleClickUtils.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.AsynImageLoader;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;

import java.util.Map;

/*************************************
 * 功能描述：开启弹窗
 ***********************************/
public class OpenScripDialog extends Dialog {
    //上下文
    private Context context;
    //数据信息
    private Map map;
    //按钮状态 1只显示关闭 其他显示同意和取消
    private int state;

    /**
     * Stores the data map and the button state for use in onCreate. The window background is made
     * transparent here, before onCreate inflates the layout.
     */
    public OpenScripDialog(Context context, Map map, int state) {
        super(context);
        this.context = context;
        this.map = map;
        this.state = state;
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_scrip);
        //背景不变暗
        getWindow().setDimAmount(0);
        // With both flags false, neither the back key nor a tap outside closes the dialog, so only
        // the buttons below can end it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        //声明对象
        ScrollView svBody = findViewById(R.id.sv_scrip_body);
        TextView tvBody = findViewById(R.id.tv_scrip_body);
        ImageView ivBody = findViewById(R.id.iv_scrip_body);
        WebView wvBody = findViewById(R.id.wv_scrip_body);
        TextView tvAgree = findViewById(R.id.tv_scrip_agree);
        TextView tvCancel = findViewById(R.id.tv_scrip_cancel);
        TextView tvClose = findViewById(R.id.tv_scrip_close);
        LinearLayout layoutBtn = findViewById(R.id.layout_scrip_okAndCancle);
        LinearLayout layoutClose = findViewById(R.id.layout_scrip_close);
        //获取信息
        String body = DTH.getStr(map.get("sbody"));
        int type = DTH.getInt(map.get("stype"));
        //文字
        if (type == 0) {
            // For type 0 the body is parsed as HTML into the TextView inside the ScrollView. An
            // stype other than 0, 1 or 2 changes no visibility and leaves the layout defaults.
            svBody.setVisibility(View.VISIBLE);
            ivBody.setVisibility(View.GONE);
            wvBody.setVisibility(View.GONE);
            tvBody.setText(Html.fromHtml(body));
        }
        //图片
        if (type == 1) {
            svBody.setVisibility(View.GONE);
            ivBody.setVisibility(View.VISIBLE);
            wvBody.setVisibility(View.GONE);
            //异步加载图片
            AsynImageLoader imageLoader = new AsynImageLoader();
            // The image is fetched asynchronously into ivBody from the address held in body.
            imageLoader.showImageByAsynTask(ivBody, body);
        }
        //链接
        if (type == 2) {
            svBody.setVisibility(View.GONE);
            ivBody.setVisibility(View.GONE);
            wvBody.setVisibility(View.VISIBLE);
            //加载链接
            wvBody.loadUrl(body);
            //控制浏览器内跳转
            wvBody.setWebViewClient(new WebViewClient() {
                // The clicked URL is loaded into the same view and true is returned, so followed
                // links stay inside this WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //使用WebView加载显示url
                    view.loadUrl(url);
                    //返回true
                    return true;
                }
            });
        }
        //处理按钮布局
        if (state == 1) {
            // A state of 1 shows only the close row; any other value, such as 0, shows agree and
            // cancel.
            layoutBtn.setVisibility(View.GONE);
            layoutClose.setVisibility(View.VISIBLE);
        } else {
            layoutBtn.setVisibility(View.VISIBLE);
            layoutClose.setVisibility(View.GONE);
        }
        //同意
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onItemClickListener is dereferenced without a check, so it must be set through
                // setOnItemClickListener before agree or cancel can be tapped. The callback runs
                // before dismiss.
                onItemClickListener.onItemClick(true);
                dismiss();
            }
        });
        //不同意
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same path as agree, but the callback receives false.
                onItemClickListener.onItemClick(false);
                dismiss();
            }
        });
        //关闭弹窗
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing does not call the listener at all, so callers cannot tell this path from
                // nothing happening.
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss and frees the shared "dialog" id, so a double-click guard keyed
        // on that id can pass again.
        NoDoubleClickUtils.removeCmdId("dialog");
    }

    public interface OnItemClickListener {
        //返回真或假
        void onItemClick(boolean istrue);
    }

    /**
     * A public field, so it can also be assigned directly instead of through the setter.
     */
    public OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
