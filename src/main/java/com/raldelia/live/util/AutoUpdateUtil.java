package com.raldelia.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.view.dialog.AutoUpdateDialog;

import java.util.Map;

/**
 * App version and update check. The getupdate reply names the newest version when there is one:
 * {version, url (download page), sbody (what is new)}; no url, or the same version, means the app
 * is up to date.
 */
public class AutoUpdateUtil {
    /** The check was started by the user (settings), who is told when there is nothing new. */
    public static final int CHECK_MANUAL = 2;

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static void isUpdateApp(Context context, final Activity activity, int checkType) {
        String current = getVersionName(context);
        ResultMsg resultMsg = RequestConnectionUtil.getUpdate(current);
        if (!resultMsg.success) {
            if (checkType == CHECK_MANUAL) {
                DialogUtil.showToastTop(context, resultMsg.msg);
            }
            return;
        }
        Map map = DTH.getMap(resultMsg.getContent());
        final String url = map == null ? "" : DTH.getStr(map.get("url"));
        String version = map == null ? "" : DTH.getStr(map.get("version"));
        if (url.equals("") || version.equals(current)) {
            if (checkType == CHECK_MANUAL) {
                DialogUtil.showToastTop(context, "当前已是最新版本");
            }
            return;
        }
        String sbody = DTH.getStr(map.get("sbody"));
        final AutoUpdateDialog dialog = new AutoUpdateDialog(activity);
        dialog.setTipMsg("发现新版本" + version + (sbody.equals("") ? "" : "\n" + sbody));
        dialog.setCancelText("以后再说");
        dialog.setConfirmText("立即更新");
        dialog.setCancelClickListener(new AutoUpdateDialog.CancelClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setConfirmClickListener(new AutoUpdateDialog.ConfirmClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        dialog.show();
    }
}
