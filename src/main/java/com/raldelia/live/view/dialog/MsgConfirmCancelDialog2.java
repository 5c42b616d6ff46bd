/*
 * Shows a two-button prompt with an avatar, a title and an HTML-formatted body, all fixed at
 * construction, plus optional button labels. onCreate runs on the first show and loads the avatar
 * asynchronously from face. It renders body with Html.fromHtml, so tags in it become styling, and
 * copies non-empty button labels over the layout defaults. Button taps only call the registered
 * callbacks, leaving dismissal to the caller. Outside touches are ignored and the back key
 * cancels.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.util.AsynImageLoader;

//带两个按钮的文字提示弹窗(回退键取消，点击空白处无反应,头像框、标题、温馨提示控制)
public class MsgConfirmCancelDialog2 extends Dialog {

    private ConfirmClickListener confirmClickListener;
    private CancelClickListener cancelClickListener;

    private String title;//控制标题语言
    private String cancel2;//控制取消语
    private String confirm2;//控制确认语
    private String face;//控制头像框
    private String body;

    /**
     * face, title and body are stored as given and used only in onCreate, so they must be final
     * before the first show.
     */
    public MsgConfirmCancelDialog2(Context context,String face,String title,String body) {
        super(context);
        this.face = face;
        this.title = title;
        this.body = body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg_cancel_confirm2);
        setCanceledOnTouchOutside(false);//点击空白处不消失


        getWindow().setDimAmount(0.2f);

        ImageView tvFace = findViewById(R.id.tv_tip2_face);
        TextView tvTitle = findViewById(R.id.tv_tip2_title);
        TextView tvTipMsg = findViewById(R.id.tv_tip2_body);

        TextView tvConfirm = findViewById(R.id.tv_confirm2);
        TextView tvCancel = findViewById(R.id.tv_cancel2);

        AsynImageLoader asynImageLoader = new AsynImageLoader();
        // The image arrives after the dialog is shown; until then the ImageView keeps whatever the
        // layout gives it.
        asynImageLoader.showImageByAsynTask(tvFace, face);
        // Unlike the button labels, title and body are applied even when null or empty.
        tvTitle.setText(title);
        tvTipMsg.setText(Html.fromHtml(body));

        // Labels set by setCancel2Text or the two-argument listener setters after the first show
        // are not applied.
        if (cancel2 != null && !cancel2.equals("")) {
            tvCancel.setText(cancel2);
        }

        if (confirm2 != null && !confirm2.equals("")) {
            tvConfirm.setText(confirm2);
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick();
                }
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick();
                }
            }
        });

    }

    @Override
    public void show() {
        // Runs on every show, after super.show(). The window is widened to MATCH_PARENT in both
        // directions and given a transparent background, so the layout fills it from the top.
        super.show();

        //让输满屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        //让dialog的背景能到达顶部
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    //确认点击事件
    public interface ConfirmClickListener {
        void onClick();
    }

    public void setConfirmClickListener(ConfirmClickListener listener) {
        this.confirmClickListener = listener;
    }
    public void setConfirmClickListener(ConfirmClickListener listener,String text) {
        if (text != null) {
            this.confirm2 = text;
        }
        this.confirmClickListener = listener;
    }

    //取消点击事件
    public interface CancelClickListener {
        void onClick();
    }

    public void setCancelClickListener(CancelClickListener listener) {
        this.cancelClickListener = listener;
    }
    /**
     * A null text leaves cancel2 as it was. An empty one overwrites it, and the layout label then
     * shows.
     */
    public void setCancelClickListener(CancelClickListener listener,String text) {
        if (text != null) {
            this.cancel2 = text;
        }
        this.cancelClickListener = listener;
    }

    public void setCancel2Text(String msg) {
        cancel2 = msg;
    }
    public void setConfirm2Text(String msg) {
        confirm2 = msg;
    }

}
