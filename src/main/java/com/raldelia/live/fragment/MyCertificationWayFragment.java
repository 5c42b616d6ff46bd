/*
 * Shows a real-name certification form that checks a name and ID number locally, asks the server
 * for certification details and passes the result to the host activity. When the view is built, an
 * intro text is fetched with RequestConnectionUtil.scripGet and shown above the form, and a biz
 * code is read once from ServiceFactory. The confirm handler then runs its checks in order: name,
 * ID number, ID validity, then age. Only when all of them pass does it make the server request.
 * The host must be a MyRealNameActivity, because the back button, the link and a successful
 * request all call into it.
 */
package com.raldelia.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.IDCardUtil;
import com.raldelia.live.view.dialog.MsgOkDialog;

import java.util.Map;

public class MyCertificationWayFragment extends Fragment {
    private Context context;

    private EditText etName;
    private EditText etAccount;
    private Button btnConfirm;

    /**
     * Sent with each certification request and copied into UserInfo.stype on success; it stays 0
     * unless the two-argument constructor set it.
     */
    private int stype = 0;

    public MyCertificationWayFragment(){

    }
    /**
     * context and stype are set only through this constructor, so an instance rebuilt through the
     * empty constructor has stype 0 and takes its context from the host activity in onCreateView.
     */
    public MyCertificationWayFragment(Context context, int stype) {
        this.context = context;
        this.stype = stype;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_certification_way,container,false);
        ImageView ivWayBack = rootView.findViewById(R.id.iv_way_back);
        TextView tvWayPeople = rootView.findViewById(R.id.tv_way_people);

        TextView tvBody = rootView.findViewById(R.id.tv_people_body);
        etName = rootView.findViewById(R.id.et_real_name);
        etAccount = rootView.findViewById(R.id.et_alipay_account);
        btnConfirm = rootView.findViewById(R.id.btn_realname_confirm);

        BtnToEditListenerUtils btnToEdit = new BtnToEditListenerUtils();
        // Binds the confirm button to both input fields through BtnToEditListenerUtils.
        btnToEdit.setBtn(btnConfirm).addEditView(etName).addEditView(etAccount).buildBtn(3);

        // If this request fails, tvBody keeps the text from the layout and no error is shown.
        ResultMsg msgPeople = RequestConnectionUtil.scripGet(UserInfo.token, 17);
        if(msgPeople.success){
            Map mPeople = DTH.getMap(msgPeople.getContent());
            String sbody = DTH.getStr(mPeople.get("sbody"));
            tvBody.setText(sbody);
        }

        // The cast throws ClassCastException at this line if the fragment is attached to any other
        // activity, so every listener below relies on that host type.
        MyRealNameActivity myRealNameActivity = (MyRealNameActivity)getActivity();
        ivWayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the activity's back handling and then also finishes the activity.
                myRealNameActivity.onBackPressed();
                myRealNameActivity.finish();
            }
        });
        tvWayPeople.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands navigation to the host, which decides what setFragment(3, 0) shows.
                myRealNameActivity.setFragment(3,0);
            }
        });

        /**
         * 支付宝实名认证
         * */
        if (context == null) {
            context = getActivity();
        }
        // Computed once per view and captured by the click listener, so every confirm tap sends
        // the same biz code to the server and to alipayCertifyResponse.
        String my_bizCode = ServiceFactory.build().getBizCode(context);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realName = etName.getText().toString();
                String cardId = etAccount.getText().toString();
                // Each failed check returns or branches away before any request, so the server is
                // only called with a non-empty name and an ID number that IDCardUtil accepts.
                if(TextUtils.isEmpty(realName)){
                    DialogUtil.showToastTop(context,"请填写真实姓名");
                    return;
                }
                if(TextUtils.isEmpty(cardId)){
                    DialogUtil.showToastTop(context,"请填写真实身份证号");
                    return;
                }
                if(IDCardUtil.isValid(cardId)){
                    // Both age bounds are inclusive: an age of 18 or 60 passes, while 17 or 61
                    // falls to the messages below.
                    if(IDCardUtil.getAge(cardId)>=18 && IDCardUtil.getAge(cardId)<=60){
                        ResultMsg msg = RequestConnectionUtil.getAlipayCertifyinfo(stype,realName,cardId, my_bizCode, "live://zhibo:51234/certification?stype=1");
                        if(msg.success){
                            Map m = DTH.getMap(msg.getContent());
                            String mCertifying_id = DTH.getStr(m.get("certify_id"));
                            String mSurl = DTH.getStr(m.get("surl"));
                            // Name, ID number, stype and certify id are stored in the static
                            // UserInfo before the hand-off, so they remain readable after this
                            // fragment is gone.
                            UserInfo.realname = realName;
                            UserInfo.cardid = cardId;
                            UserInfo.stype = stype;
                            UserInfo.certifyId = mCertifying_id;
                            myRealNameActivity.alipayCertifyResponse(mSurl,mCertifying_id,my_bizCode,realName,cardId);
                        }else{
                            DialogUtil.showMsgOkDialog(context, "温馨提示", msg.msg, "好的");
                            // The listener is set after the dialog is shown; tapping the button
                            // only dismisses the dialog, and the form keeps its input for another
                            // try.
                            DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                                @Override
                                public void showMsgOkClick(MsgOkDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }else{
                        // Each message includes the computed age, for example "您的年龄：16岁" for a
                        // 16-year-old.
                        if(IDCardUtil.getAge(cardId)<18){
                            DialogUtil.showMsgOkDialog(context, "温馨提示", "实名认证年龄不能小于18岁，请重新进行认证。您的年龄：" + IDCardUtil.getAge(cardId) + "岁。", "我知道了");
                            DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                                @Override
                                public void showMsgOkClick(MsgOkDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        if(IDCardUtil.getAge(cardId)>60){
                            DialogUtil.showMsgOkDialog(context, "温馨提示", "实名认证年龄不能大于60岁，请重新进行认证。您的年龄：" + IDCardUtil.getAge(cardId) + "岁。", "我知道了");
                            DialogUtil.setMsgOkDialogListener(new DialogUtil.OkDialogListener() {
                                @Override
                                public void showMsgOkClick(MsgOkDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }else{
                    // Only the ID field is cleared, so the typed name is kept for the next
                    // attempt.
                    DialogUtil.showToastTop(context,"身份证号号码错误，请重新输入");
                    etAccount.setText("");
                }

            }
        });

        return rootView;
    }
}
