/*
 * Collects a person's name, ID number and three ID photos, plus agreement to a scrip, and submits
 * them as a certification request. onCreateView builds everything. It fetches scrip 17 to label
 * the agreement text, and it makes each photo tile open a gallery-or-camera chooser that is
 * launched on the host MyRealNameActivity. It also installs the submit handler. Photo results are
 * delivered to the activity, not to the fragment. The submit handler reads the three paths back
 * through the activity's static getters at click time, and after a successful upload it backs out
 * of and finishes the host activity.
 */
package com.raldelia.live.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyRealNameActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.BtnToEditListenerUtils;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.PermissionUtil;
import com.raldelia.live.view.dialog.OpenScripDialog;

import java.io.File;
import java.util.Map;

public class MyCertificationPeopleAuthenticationFragment extends Fragment {

    // 身份证照片路径
    private String cardPath;
    /**
     * Path of the front ID photo. It is copied from MyRealNameActivity.getCardPathA only when
     * submit is clicked, so it stays null until then.
     */
    private String cardPathA;
    /**
     * Path of the back ID photo, read the same way from getCardPathB. cardPath above holds the
     * handheld photo path from getCardPath.
     */
    private String cardPathB;
    private ImageView back,ivCarda,ivCardb,ivCarduser;
    private EditText etName, etIdCard;
    private CheckBox cbArgee;
    private TextView tvBody;
    private Button submit;
    /**
     * Request type passed unchanged to certificationApply. It stays 0 unless the two-argument
     * constructor or the "stype" argument sets it.
     */
    private int stype=0;
    private Context context;
    /**
     * Leaves context and arguments unset, so onCreateView falls back to the activity for context
     * and stype stays 0.
     */
    public MyCertificationPeopleAuthenticationFragment(){ }
    /**
     * stype is also kept in the arguments, and a fragment re-created through the empty
     * constructor takes its activity as context. Every toast and the span colour below use that
     * context.
     */
    public MyCertificationPeopleAuthenticationFragment(Context context,int stype){
        this.context=context;
        this.stype=stype;
        Bundle args = new Bundle();
        args.putInt("stype", stype);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any view code, because the span colour below dereferences context.
        if (context == null) context = getActivity();
        if (getArguments() != null) stype = getArguments().getInt("stype");
        View view = inflater.inflate(R.layout.fragment_my_certification_people, container, false);

        back=view.findViewById(R.id.iv_people_authentication_back);
        etName=view.findViewById(R.id.et_people_authentication_realname);
        etIdCard=view.findViewById(R.id.et_people_authentication_idcard);
        ivCarda=view.findViewById(R.id.iv_people_authentication_carda);
        ivCardb=view.findViewById(R.id.iv_people_authentication_cardb);
        ivCarduser=view.findViewById(R.id.iv_people_authentication_carduser);

        cbArgee=view.findViewById(R.id.cb_people_authentication_argee);
        tvBody=view.findViewById(R.id.tv_people_authentication_body);
        submit=view.findViewById(R.id.tv_people_authentication_submit);

        // Scrip 17 is fetched synchronously here. If the request fails, tvBody keeps its layout
        // text and gets no click listener, so the agreement cannot be opened.
        final ResultMsg msg= RequestConnectionUtil.scripGet(UserInfo.token, 17);
        if(msg.success) {
            final Map scrip17Map = DTH.getMap(msg.getContent());
            String title = "我已阅读并同意《" + DTH.getStr(scrip17Map.get("stitle")) + "》";
            SpannableStringBuilder span = new SpannableStringBuilder();
            span.append(title);
            // Underline and colour cover only the bracketed title. For stitle "协议" the title is
            // "我已阅读并同意《协议》", with 《 at index 7 and 》 at index 10, so both spans run from 7 to 11
            // with an exclusive end.
            span.setSpan(new UnderlineSpan(), title.indexOf("《"), title.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorBottomBlue60)), title.indexOf("《"), title.indexOf("》") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvBody.setText(span);
            tvBody.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the helper reports a repeat tap for the "dialog" id, the tap is ignored
                    // and no second dialog is opened.
                    if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                        return;
                    }
                    // The dialog is handed the map fetched above instead of fetching the scrip
                    // again here.
                    OpenScripDialog dialog = new OpenScripDialog(context, scrip17Map, 1);
                    dialog.show();
                }
            });
        }
        // Ties the submit button to both text fields and the checkbox through the helper. The
        // submit handler still checks each of them itself before uploading.
        new BtnToEditListenerUtils().setBtn(submit)
                .addEditView(etName)
                .addEditView(etIdCard)
                .addCheckbox(cbArgee)
                .buildBtn(3);

        // The cast requires MyRealNameActivity as the host. Any other host throws
        // ClassCastException here, before any listener is set.
        MyRealNameActivity myRealNameActivity=(MyRealNameActivity)getActivity();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the host to swap fragments with setFragment(1,0), the same call the result
                // fragment's button makes.
                myRealNameActivity.setFragment(1,0);
            }
        });

        ivCarduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递imageview，判断是哪个项目在申请
                myRealNameActivity.setImageViewCarduser(ivCarduser);
                // Both writePermission and checkPermission must return true before the chooser
                // opens. If either fails, only a toast is shown and the tile has to be tapped
                // again once permission is granted.
                boolean permission0= PermissionUtil.writePermission(myRealNameActivity);
                if (permission0){
                    boolean permission1=PermissionUtil.checkPermission(myRealNameActivity);
                    if (permission1){
                        final String[] item = {"从相册选择图片","拍照","取消"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(myRealNameActivity);
                        builder.setItems(item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The == test matches because item holds the same string literals
                                // used in these comparisons, and Java interns literals. Building
                                // the labels any other way, such as from resources, would leave
                                // every branch unmatched.
                                if (item[which] == "从相册选择图片"){
                                    //选择相册
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                                    // Request codes tell the activity which tile a result belongs
                                    // to. 1005, 1006 and 1007 are gallery picks for the handheld,
                                    // front and back tiles, and 1008, 1009 and 1010 are the
                                    // matching camera shots.
                                    myRealNameActivity.startActivityForResult(intent, 1005);
                                    dialog.dismiss();
                                }
                                if (item[which] == "拍照") {
                                    //照相
                                    Intent intentCaptrue = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 存储照片文件
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    // The camera writes its full-size image to a file in the
                                    // public DCIM directory. Each tile passes a different
                                    // Constants field as the file name.
                                    intentCaptrue.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARUSER)));
                                    myRealNameActivity.startActivityForResult(intentCaptrue, 1008);
                                    dialog.dismiss();
                                }
                                if (item[which] == "取消") {
                                    // Cancel starts nothing, but the tile handed to the activity
                                    // above remains set.
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                    }else { DialogUtil.showToastTop(myRealNameActivity, "缺少必要的权限");}
                }else { DialogUtil.showToastTop(context, "缺少必要的权限"); }
            }
        });

        // Same flow as the handheld tile, but it registers with setImageViewCardA and uses request
        // codes 1006 for the gallery and 1009 for the camera.
        ivCarda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递imageview，判断是哪个项目在申请
                myRealNameActivity.setImageViewCardA(ivCarda);
                boolean permission0= PermissionUtil.writePermission(myRealNameActivity);
                if (permission0){
                    boolean permission1=PermissionUtil.checkPermission(myRealNameActivity);
                    if (permission1){
                        final String[] item = {"从相册选择图片","拍照","取消"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(myRealNameActivity);
                        builder.setItems(item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (item[which] == "从相册选择图片"){
                                    //选择相册
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                                    myRealNameActivity.startActivityForResult(intent, 1006);
                                    dialog.dismiss();
                                }
                                if (item[which] == "拍照") {
                                    //照相
                                    Intent intentCaptrue = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 存储照片文件
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentCaptrue.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDA)));
                                    myRealNameActivity.startActivityForResult(intentCaptrue, 1009);
                                    dialog.dismiss();
                                }
                                if (item[which] == "取消") {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                    }else {DialogUtil.showToastTop(myRealNameActivity, "缺少必要的权限");}
                }else { DialogUtil.showToastTop(context, "缺少必要的权限");}
            }
        });

        // Same flow again for the back photo, using setImageViewCardB and request codes 1007 for
        // the gallery and 1010 for the camera.
        ivCardb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //传递imageview，判断是哪个项目在申请
                myRealNameActivity.setImageViewCardB(ivCardb);
                boolean permission0= PermissionUtil.writePermission(myRealNameActivity);
                if (permission0){
                    boolean permission1=PermissionUtil.checkPermission(myRealNameActivity);
                    if (permission1){
                        final String[] item = {"从相册选择图片","拍照","取消"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(myRealNameActivity);
                        builder.setItems(item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (item[which] == "从相册选择图片"){
                                    //选择相册
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    // 如果限制上传到服务器的图片类型时可以直接写如："image/jpeg 、 image/png等的类型"
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                                    myRealNameActivity.startActivityForResult(intent, 1007);
                                    dialog.dismiss();
                                }
                                if (item[which] == "拍照") {
                                    //照相
                                    Intent intentCaptrue = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // 存储照片文件
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intentCaptrue.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path,Constants.REQUEST_CODE_CAMERA_IMAGE_IDCARDB)));
                                    myRealNameActivity.startActivityForResult(intentCaptrue, 1010);
                                    dialog.dismiss();
                                }
                                if (item[which] == "取消") {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                    }else {DialogUtil.showToastTop(myRealNameActivity, "缺少必要的权限"); }
                }else { DialogUtil.showToastTop(context, "缺少必要的权限"); }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paths come from static getters on MyRealNameActivity, so whatever the
                // activity holds at the moment of the click is what gets submitted.
                cardPath=MyRealNameActivity.getCardPath();
                cardPathA=MyRealNameActivity.getCardPathA();
                cardPathB=MyRealNameActivity.getCardPathB();
                String realName=etName.getText().toString();
                String cardId=etIdCard.getText().toString();

                // Checks run in a fixed order: name, ID number, front, back, handheld photo, then
                // agreement. Only the first failure is shown before returning. TextUtils.isEmpty
                // treats only null or zero length as empty, so a name made only of spaces passes.
                if (TextUtils.isEmpty(realName)){
                    DialogUtil.showToastTop(context, "请填写真实姓名");
                    return;
                }
                if (TextUtils.isEmpty(cardId)){
                    DialogUtil.showToastTop(context, "请填写真实身份证号");
                    return;
                }
                //先做非空检查，是否照片资料完整
                if (cardPathA == null || cardPathA.equals("")) {
                    DialogUtil.showToastTop(context, "请上传身份证正面照片");
                    return;
                }else if (cardPathB == null || cardPathB.equals("")) {
                    DialogUtil.showToastTop(context, "请上传身份证反面照片");
                    return;
                }else if (cardPath == null || cardPath.equals("")) {
                    DialogUtil.showToastTop(context, "请上传手持身份证照片");
                    return;
                }
                // An unchecked agreement blocks the upload here even when every field and photo is
                // present.
                if (cbArgee.isChecked()==false){
                    DialogUtil.showToastTop(context, "请同意人工实名认证协议说明");
                    return;
                }
                //上传数据
                ResultMsg msg=RequestConnectionUtil.certificationApply(stype,
                        etName.getText().toString(),
                        etIdCard.getText().toString(),
                        cardPathA,
                        cardPathB,
                        cardPath);
                // The upload sends stype, both field values and the three paths in front, back,
                // handheld order. msg.success alone decides which branch runs.
                if(msg.success){
                    DialogUtil.showToastTop(context, "提交成功，请等待审核通过");
                    // onBackPressed runs first, then finish closes the activity even if back only
                    // popped a fragment.
                    myRealNameActivity.onBackPressed();
                    myRealNameActivity.finish();
                }else{
                    // On failure the returned msg text is shown and the form stays filled, so the
                    // user can try again.
                    DialogUtil.showToastTop(context, msg.msg);
                }
            }
        });
        return view;
    }
}
