/*
 * A profile-editing screen that shows the current user's details and lets the user change them.
 * The profile is fetched once, synchronously, in onCreateView using the static UserInfo.uid, and
 * the result fills the labels. Taps on the photo row open a gallery or camera chooser, whose
 * result goes back to the host activity. Taps on gender or birthday open a dialog and save the
 * change on the spot. Taps on the other rows ask the host MyEditingActivity to switch to another
 * fragment, passing the field key to edit.
 */
package com.raldelia.live.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.activity.MyEditingActivity;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.PermissionUtil;
import com.raldelia.live.view.dialog.MyEditingBirthdayDialog;
import com.raldelia.live.view.dialog.MyEditingGenderDialog;
import com.bigkoo.pickerview.view.TimePickerView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyEditingMaterialsFragment extends Fragment {
    /**
     * Context used for dialogs, toasts and permission requests; set by the second constructor, or
     * filled from the host activity in onCreateView when still null.
     */
    private Context context;
    private TimePickerView pvTime;
    private ImageView back,ivMaterialsFace;
    private LinearLayout ufaceLay,nicknameLay,describetxtLay,usexLay,birthdayLay,areaLay,liveclassLay;
    /**
     * Kept as a field, unlike the other labels, and rewritten by the birthday dialog listener
     * after a successful save.
     */
    private TextView birthdayView;

    /**
     * No-argument constructor that the framework uses when it recreates the fragment; context then
     * stays null until onCreateView fills it.
     */
    public MyEditingMaterialsFragment() {
        // Required empty public constructor
    }

    /**
     * Lets the caller supply the context up front; onCreateView keeps it instead of using
     * getActivity().
     */
    public MyEditingMaterialsFragment(Context context) {
        this.context=context;
    }


    /**
     * Inflates the layout, fills the labels from a single viewUserInfo call, and attaches a click
     * handler to each row; nothing is reloaded later, so labels change only through the dialog
     * listeners below.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_editing_materials, container, false);
        // A fragment made with the no-argument constructor reaches this point with no context, so
        // the host activity is used.
        if(context==null){
            context = getActivity();
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        back = (ImageView)view.findViewById(R.id.iv_materials_back);
        ivMaterialsFace = (ImageView)view.findViewById(R.id.iv_materials_face);
        ufaceLay = (LinearLayout)view.findViewById(R.id.layout_materials_uface);
        nicknameLay = (LinearLayout)view.findViewById(R.id.layout_materials_nickname);
        describetxtLay = (LinearLayout)view.findViewById(R.id.layout_materials_describetxt);
        usexLay = (LinearLayout)view.findViewById(R.id.layout_materials_usex);
        birthdayLay = (LinearLayout)view.findViewById(R.id.layout_materials_birthday);
        areaLay = (LinearLayout)view.findViewById(R.id.layout_materials_area);
        liveclassLay = (LinearLayout)view.findViewById(R.id.layout_materials_liveclass);

        TextView idView,nicknameView,describetxtView,usexView,areaView,liveclassView;
        idView = (TextView) view.findViewById(R.id.tv_materials_id);
        nicknameView = (TextView) view.findViewById(R.id.tv_materials_nickname);
        describetxtView = (TextView) view.findViewById(R.id.tv_materials_describetxt);
        usexView = (TextView) view.findViewById(R.id.tv_materials_usex);
        birthdayView = (TextView) view.findViewById(R.id.tv_materials_birthday);
        areaView = (TextView) view.findViewById(R.id.tv_materials_area);
        liveclassView = (TextView) view.findViewById(R.id.tv_materials_liveclass);

        //图片加缓存
        ImageCacheHelper.showImageByThread(ivMaterialsFace,
                ImageCacheHelper.getUserFaceKey(UserInfo.uid), //图片缓存名字
                UserInfo.uface, //图片网址
                4, //图片宽度
                Constants.DefaultUserFace //默认图片
        );

        // Runs on the calling thread; when the request fails, results stays null and every label
        // keeps its layout default.
        ResultMsg resultMsg = RequestConnectionUtil.viewUserInfo(UserInfo.uid);
        Map results=null;
        if(resultMsg.success){
            results = DTH.getMap(resultMsg.getContent());
        }
        if(results!=null){
        int uid = DTH.getInt(results.get("uid"));
        String nickname = DTH.getStr(results.get("nickname"));
        String describetxt = DTH.getStr(results.get("describetxt"));
        String birthday = DTH.getStr(results.get("birthday"));
        Boolean usex = DTH.getBool(results.get("usex"));
        String city = DTH.getStr(results.get("city"));
        String live_class_name = DTH.getStr(results.get("live_class_name"));
        String gnumber = DTH.getStr(results.get("gnumber"));
        // An empty description is shown as the placeholder text meaning "tap to edit" rather than
        // a blank label.
        String describetxtStr = describetxt;
        if(describetxt.equals("") || describetxt==null ){
            describetxtStr = "点击编辑";
        }
        idView.setText(uid+"");
        // The uid is written first as a fallback, then replaced by gnumber whenever gnumber is
        // non-empty; for example, uid 1024 with gnumber "888" shows "888".
        if(gnumber!=null && !gnumber.equals("")){
            idView.setText(gnumber);
        }
        nicknameView.setText(nickname);
        describetxtView.setText(describetxtStr);
        birthdayView.setText(birthday);
        // usex true is shown as female and false as male; the gender dialog later writes its own
        // returned label straight into this view.
        if(usex==true){
            usexView.setText("女");
        }
        else{
            usexView.setText("男");
        }
        // An empty city falls back to the placeholder text meaning "on Mars".
        String areaStr = "在火星";
        if(!city.equals("") && city!=null ){
            areaStr = city;
        }
        areaView.setText(areaStr);
        liveclassView.setText(live_class_name);
        }

        // The host must be a MyEditingActivity, or this cast throws; every listener below uses
        // this reference to switch fragments.
        MyEditingActivity myEditingActivity = (MyEditingActivity) getActivity();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditingActivity.setFragment(1, null);
            }
        });

        ufaceLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two gates apply: writePermission must pass to go on at all, and checkPermission
                // must pass at click time for the chooser to appear.
                if(PermissionUtil.writePermission(myEditingActivity)) {

                    //请求sd卡读写权限
                    XXPermissions.with(context)
                            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                            .request(new OnPermissionCallback() {
                                // Granting does nothing here; the chooser opens only from the
                                // checkPermission branch on this same click, not from this
                                // callback.
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                }
                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // When the user has refused for good, a toast is shown and the
                                    // system permission settings are opened instead of asking
                                    // again.
                                    if (never) {
                                        DialogUtil.showToastTop(context,"被永久拒绝授权，请手动授予存储权限");
                                        XXPermissions.startPermissionActivity(context, permissions);
                                    } else {
                                        DialogUtil.showToastTop(context,"获取存储权限失败");
                                    }
                                }
                            });

                    if (PermissionUtil.checkPermission(myEditingActivity)) {
                        // The handler below matches a choice by comparing items[which] with the
                        // same string literals, so the texts there must stay identical to these.
                        final String items[] = {"从相册选择图片", "拍照", "取消"};
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (items[which] == "从相册选择图片") {
                                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                                    // 如果限制上传到服务器的图片类型时可以直接写如：image/jpeg 、 image/png等的类型
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpg");
                                    // Started through the activity, so the picked image arrives in
                                    // the activity's onActivityResult under request code 1003, not
                                    // in this fragment.
                                    getActivity().startActivityForResult(intent, 1003);
                                    dialog.dismiss();
                                }

                                if (items[which] == "拍照") {
                                    Intent q_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes its photo to a fixed file, faceImage.jpg
                                    // in the public DCIM folder, so each shot replaces the
                                    // previous one; the result comes back to the activity with
                                    // code 1004.
                                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM); //要保存的路径
                                    Uri uri = Uri.fromFile(new File(path, "faceImage.jpg")); //要保存图片的路径+名称
                                    q_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    getActivity().startActivityForResult(q_intent, 1004);
                                    dialog.dismiss();
                                }

                                if (items[which] == "取消") {
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.create().show();
                    }
                    else{
                        // The write check passed, but checkPermission did not at click time.
                        DialogUtil.showToastTop(myEditingActivity,"缺少必要的权限");
                    }
                }else{
                    DialogUtil.showToastTop(context,"缺少必要的权限");
                }
            }
        });

        nicknameLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each text field opens the same target fragment; only the key passed here
                // ("nickname", "describetxt", "city" or "liveclassid") tells it which field to
                // edit.
                myEditingActivity.setFragment(3, "nickname");
            }
        });

        describetxtLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditingActivity.setFragment(3, "describetxt");
            }
        });

        usexLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender and birthday both use the id "dialog", so they are throttled under one
                // key.
                if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    return;
                }
                MyEditingGenderDialog myEditingGenderDialog = new MyEditingGenderDialog(context, R.style.top_style);
                myEditingGenderDialog.show();
                myEditingGenderDialog.SexListener(new MyEditingGenderDialog.sexListener() {
                    @Override
                    public void changeSex(String editContent) { //返回 男 或者 女

                        // The dialog returns the gender label itself, which is sent as the value
                        // of "usex"; the label changes only on success, while the server message
                        // is shown as a toast either way.
                        ResultMsg requestResult = RequestConnectionUtil.editUserInfo("usex",editContent);
                        if(requestResult.success){
                            usexView.setText(editContent);
                        }
                        DialogUtil.showToastTop(context,requestResult.msg);
                        myEditingGenderDialog.dismiss();
                    }
                });
            }
        });

        birthdayLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    return;
                }

                MyEditingBirthdayDialog myEditingBirthdayDialog = new MyEditingBirthdayDialog(context, R.style.top_style);
                myEditingBirthdayDialog.show();
                myEditingBirthdayDialog.BirthdaayListener(new MyEditingBirthdayDialog.BirthdaayListener() {
                    @Override
                    public void changeBirthdaayListener(String year, String month, String day) {
                        // The parts are joined with dashes exactly as the dialog returns them, so
                        // year "1995", month "3", day "7" gives "1995-3-7", with no zero padding
                        // added here.
                        String editContent = year+'-'+month+'-'+day;
                        ResultMsg requestResult = RequestConnectionUtil.editUserInfo("birthday",editContent);
                        // On failure the old date stays on screen; the dialog is dismissed in both
                        // cases, after the toast.
                        if(requestResult.success){
                            birthdayView.setText(editContent);
                        }
                        DialogUtil.showToastTop(context,requestResult.msg);
                        myEditingBirthdayDialog.dismiss();
                    }
                });

            }
        });

        areaLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myEditingActivity.setFragment(3, "city");
            }
        });

        liveclassLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live-class row passes the key "liveclassid", while the label was filled from
                // live_class_name.
                myEditingActivity.setFragment(3, "liveclassid");
            }
        });

        // Every listener holds references to views in this inflated tree and to the host activity,
        // so they act on this view only.
        return view;
    }


}
