/*
 * A centred dialog that builds a share card and saves it to the gallery. On creation it asks
 * RequestConnectionUtil for a share link; on success it draws a 73-pixel QR code of that link, the
 * user's face, uid and a download line into the card, then 500 ms later snapshots the card view
 * and writes it as a JPEG to external storage. On failure it shows a toast and closes itself.
 * getBitmap stores the snapshot in finalBitmap, which saveImageToGallery then reads, so the two
 * calls must run in that order.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.Comm.UserInfo;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.ImageCacheHelper;
import com.raldelia.live.util.NoDoubleClickUtils;
import com.raldelia.live.util.QrCodeUtil;

import java.io.File;
import java.io.FileOutputStream;

public class LianjieLinkDialog extends Dialog {

    private Context context;

    private RelativeLayout rlayImage;

    private ImageView ivBg;
    private ImageView ivFace;
    private ImageView ivZheZhao;
    private TextView tvNickname;
    private LinearLayout layLine;
    private ImageView ivErweimaImage;
    private TextView tvBody;

    private Bitmap bitmap;
    /**
     * 最终图片
     */
    private Bitmap finalBitmap;

    /**
     * The theme resource decides the dialog's window style; context is kept for resources, toasts
     * and the broadcast.
     */
    public LianjieLinkDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_lianjie_sharelink);
        this.getWindow().setGravity(Gravity.CENTER);
        //点击外部区域可以取消
        this.setCanceledOnTouchOutside(true);
        //弹窗背景透明度
        this.getWindow().setDimAmount(0.2f);
        //绑定页面
        initView();
        //初始化数据
        initData();
    }

    /**
     * Called from onCreate after setContentView, since findViewById needs the layout to be set.
     */
    private void initView() {
        rlayImage = findViewById(R.id.rlayout_sharelink_bg);

        ivBg = findViewById(R.id.iv_erweima_bg);
        ivFace = findViewById(R.id.iv_erweima_uface);
        ivZheZhao = findViewById(R.id.iv_erweima_uface_zhezhao);
        tvNickname = findViewById(R.id.iv_erweima_nickname);
        layLine = findViewById(R.id.layout_erweima_line);
        ivErweimaImage = findViewById(R.id.iv_erweima_image);
        tvBody = findViewById(R.id.iv_erweima_body);
    }

    private void initData() {
        // The result is read right away on the calling thread; success and failure are two
        // separate checks on the same flag, so exactly one branch runs.
        final ResultMsg resultMsg = RequestConnectionUtil.shareLink(0,0);
        if(resultMsg.success){
            String mMsg = DTH.getStr(resultMsg.getContent());
            String url = ""+mMsg;
            // 生成二维码
            bitmap = QrCodeUtil.createQRCodeBitmap(url, 73, 73);
            ivErweimaImage.setImageBitmap(bitmap);
            ivBg.setImageDrawable(context.getResources().getDrawable(R.drawable.lianjie_erweima));
            ivZheZhao.setImageDrawable(context.getResources().getDrawable(R.drawable.lianjie_uface_zhezhao));
            layLine.setVisibility(View.VISIBLE);
            //设置用户头像
            ImageCacheHelper.showImageByThread(ivFace, ImageCacheHelper.getUserFaceKey(UserInfo.uid),
                    UserInfo.uface, 4, Constants.DefaultUserFace);
            // The nickname view shows the user's uid, not a nickname.
            tvNickname.setText(""+UserInfo.uid);
            tvBody.setText("扫描图片识别二维码下载"+context.getString(R.string.app_name)+"APP");

            // The no-argument Handler posts to the current looper, so the capture runs 500 ms
            // after this setup rather than inside onCreate, after the views have been given their
            // content.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getBitmap(rlayImage);
                    saveImageToGallery(context,finalBitmap);
                }
            }, 500);
        }
        if(!resultMsg.success){
            DialogUtil.showToastCenter(context, "图片生成失败，请检查网络重试");
            // Dismissing through a post with 0 delay lets onCreate finish before the dialog
            // closes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 0);
        }
    }

    /**
     * 获取图片
     */
    private Bitmap getBitmap(View view) {
        //测量使得view指定大小
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //调用layout方法布局后，可以得到view的尺寸大小
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // The old cache is destroyed first so buildDrawingCache renders the view's current content
        // rather than returning an earlier snapshot.
        view.destroyDrawingCache();
        //打开图像缓存
        view.buildDrawingCache();
        //获取缓存而获得图像
        finalBitmap = view.getDrawingCache();
        // The snapshot is the view's own drawing-cache bitmap; the caller uses the finalBitmap
        // field rather than this return value.
        return finalBitmap;
    }

    @Override
    public void dismiss() {
        // Every way of closing, including a touch outside and the failure path, removes the
        // "dialog" id from NoDoubleClickUtils after the window closes.
        super.dismiss();
        NoDoubleClickUtils.removeCmdId("dialog");
    }

    /**
     * 保存bitmap到本地
     *
     * @param context
     * @param mBitmap
     */
    public void saveImageToGallery(Context context, Bitmap mBitmap) {
        // mkdir creates only this one folder directly under the external storage root.
        File appDir = new File(Environment.getExternalStorageDirectory(), "lewujian");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The millisecond timestamp gives each save its own file name, so repeated shares do not
        // overwrite one another.
        String fileName = "lewujian_sharelink_" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; a null bitmap throws here and takes the
            // catch path like any write error.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            DialogUtil.showToastCenter(context, e.getMessage());
            e.printStackTrace();
            // On any failure the error message is toasted and the method returns, so no scan
            // broadcast and no success toast follow.
            return;
        } finally {
            // The stream is closed on both the success and failure paths; a failing close is only
            // printed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //保存图片后发送广播通知更新数据库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The broadcast asks the media scanner to index this file so it shows up in gallery apps.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);

        DialogUtil.showToastCenter(context, "图片已保存到本地相册");
    }
}
