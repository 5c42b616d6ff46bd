/*
 * Shows an incoming PK request (avatar with VIP frame, name, ID and charm level of the applicant
 * applyid) and lets the accepting room agree to it or refuse it. Both buttons call
 * RequestConnectionUtil.agreePk with acceptliveId and applyid, passing true or false. On a
 * successful agree, the server's "mult_push" value goes to an AgreePkClickListener, which must be
 * set before the user can agree.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.view.FaceVipView;
import com.raldelia.live.view.LevelCharmView;

import java.util.Map;

public class GetPkRequestDialog extends Dialog{
    private int applyid;
    private int viplevel;
    private String nickname;
    private String uface;
    private Context context;
    private int acceptliveId;
    private LevelCharmView lcvLevel;
    private int charmlevel;
    private AgreePkClickListener agreePkClickListener;
    /**
     * nickname and uface must be non-null, because trim() is called on them here. The views show
     * the trimmed values.
     */
    public GetPkRequestDialog(Context context, int acceptliveId, int applyid, String nickname, String uface, int viplevel, int charmlevel, int themeResId) {
        super(context, themeResId);
        this.applyid = applyid;
        this.viplevel = viplevel;
        this.nickname = nickname.trim();
        this.uface = uface.trim();
        this.context = context;
        this.acceptliveId = acceptliveId;
        this.charmlevel = charmlevel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_liveroom_pkrequest);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView(){
        FaceVipView fvvFace = findViewById(R.id.fvv_pkrequest_face);
        TextView tvName = findViewById(R.id.tv_pkrequest_name);
        TextView tvId = findViewById(R.id.tv_pkrequest_id);
        Button btnAgree = findViewById(R.id.btn_pkrequest_agree);
        Button btnRefuse = findViewById(R.id.btn_pkrequest_refuse);
        lcvLevel = findViewById(R.id.lcv_pkrequest_level);

        // setUserFace receives the applicant id together with the face string, and viplevel
        // chooses the head frame.
        fvvFace.setUserFace(applyid,uface,67f);
        fvvFace.setHeadFrame(viplevel);
        tvName.setText(nickname);

        lcvLevel.setLevelCharmNum(charmlevel,13);
        // DTH.getInt converts applyid for the "ID：" label.
        tvId.setText("ID："+ DTH.getInt(applyid));


        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResultMsg rm = RequestConnectionUtil.agreePk(acceptliveId,applyid,true);
                // On failure nothing happens and the dialog stays open, so the agree button can be
                // tapped again.
                if(rm.success){
                    Map<String,Object> data = DTH.getMap(rm.getContent());
                    // The listener gets the "mult_push" string from the response content map, so
                    // it must already be set when this runs.
                    String multPush = DTH.getStr(data.get("mult_push"));
                    agreePkClickListener.agreePkClick(multPush);
                    dismiss();
                }
            }
        });
        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing ignores the server result and always dismisses the dialog.
                RequestConnectionUtil.agreePk(acceptliveId,applyid,false);
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Full width and content height with a white window background. These are applied after
        // super.show() so they take effect on the window as shown.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawableResource(android.R.color.white);
    }

    public void setAgreePkClickListener(AgreePkClickListener agreePkClickListener) {
        this.agreePkClickListener = agreePkClickListener;
    }

    public interface AgreePkClickListener{
        void agreePkClick(String multPush);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the "dialog" id kept by NoDoubleClickUtils when the dialog closes.
        NoDoubleClickUtils.removeCmdId("dialog");
    }
}
