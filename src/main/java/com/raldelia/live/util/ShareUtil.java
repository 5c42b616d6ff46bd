/*
 * Shares a live-stream link to WeChat, WeChat Moments, QQ, Qzone or Weibo through the Umeng share
 * SDK. Each share method fetches the link from the server with getShareUrl and stops with a toast
 * when none comes back, then checks that the target app is installed. If it is, the method builds
 * a web card with the shared title, the logo as thumbnail and a description naming the anchor;
 * otherwise it opens a fallback page in a viewer. The link methods share an invitation the same
 * way, only to WeChat friends or Moments and without a fallback page. One static listener toasts
 * the outcome using the context the last call stored.
 */
package com.raldelia.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtil {
    /**
     * Application context from the most recent share call; shareListener toasts with it, so each
     * share method sets it before starting a ShareAction.
     */
    private static Context appContext;
    /**
     * Card title used for every platform and for invitations.
     */
    private static String title = "一起来乐舞间观看直播吧！";

    /**
     * One listener shared by all share calls; onStart does nothing, the other callbacks show a
     * long toast, and onError appends the throwable's message.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(appContext, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(appContext, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(appContext, "取消了分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Flow shared by the five platform methods, which differ only in the package checked, the
     * Umeng platform and the page opened when the app is missing.
     */
    public static void toWeChat(Context context,Activity myActivity, int shareId, int shareType, String anchorName) {
        appContext = context.getApplicationContext();
        String url = getShareUrl(shareId, shareType);
        // getShareUrl returns null when the server reports failure, and an empty string is treated
        // the same way.
        if (url == null || url.equals("")) {
            DialogUtil.showToastTop(context, "获取分享链接失败");
            return;
        }
        // When WeChat is missing, checkInstall has already shown its toast, and the else branch
        // then also opens the download page.
        if (checkInstall(context, "com.tencent.mm")) {
            UMWeb web = new UMWeb(url);
            UMImage image = new UMImage(context, R.drawable.logo_side);//通过资源文件
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription("我正在观看" + anchorName + "的直播");
            new ShareAction(myActivity)
                    .setPlatform(SHARE_MEDIA.WEIXIN)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
        } else {
            String msg = "http://weixin.qq.com/download";
            toInstallWebView(context, msg);
        }
    }

    public static void toWeChatCircle(Context context,Activity myActivity, int shareId, int shareType, String anchorName) {
        appContext = context.getApplicationContext();
        String url = getShareUrl(shareId, shareType);
        if (url == null || url.equals("")) {
            DialogUtil.showToastTop(context, "获取分享链接失败");
            return;
        }
        if (checkInstall(context, "com.tencent.mm")) {
            UMWeb web = new UMWeb(url);
            UMImage image = new UMImage(context, R.drawable.logo_side);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription("我正在观看" + anchorName + "的直播");
            new ShareAction(myActivity)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
        } else {
            String msg = "http://weixin.qq.com/download";
            toInstallWebView(context, msg);
        }
    }

    public static void toQQ(Context context,Activity myActivity, int shareId, int shareType, String anchorName) {
        appContext = context.getApplicationContext();
        String url = getShareUrl(shareId, shareType);
        if (url == null || url.equals("")) {
            DialogUtil.showToastTop(context, "获取分享链接失败");
            return;
        }
        // QQ and Qzone both depend on the QQ app package, so both fall back to the same page.
        if (checkInstall(context, "com.tencent.mobileqq")) {
            UMWeb web = new UMWeb(url);
            UMImage image = new UMImage(context, R.drawable.logo_side);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription("我正在观看" + anchorName + "的直播");
            new ShareAction(myActivity)
                    .setPlatform(SHARE_MEDIA.QQ)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
        } else {
            String msg = "https://im.qq.com/download/";
            toInstallWebView(context, msg);
        }
    }

    public static void toQQZone(Context context,Activity myActivity, int shareId, int shareType, String anchorName) {
        appContext = context.getApplicationContext();
        String url = getShareUrl(shareId, shareType);
        if (url == null || url.equals("")) {
            DialogUtil.showToastTop(context, "获取分享链接失败");
            return;
        }
        if (checkInstall(context, "com.tencent.mobileqq")) {
            UMWeb web = new UMWeb(url);
            UMImage image = new UMImage(context, R.drawable.logo_side);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription("我正在观看" + anchorName + "的直播");
            new ShareAction(myActivity)
                    .setPlatform(SHARE_MEDIA.QZONE)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
        } else {
            String msg = "https://im.qq.com/download/";
            toInstallWebView(context, msg);
        }
    }

    public static void toSinaWeiBo(Context context,Activity myActivity, int shareId, int shareType, String anchorName) {
        appContext = context.getApplicationContext();
        String url = getShareUrl(shareId, shareType);
        if (url == null || url.equals("")) {
            DialogUtil.showToastTop(context, "获取分享链接失败");
            return;
        }
        if (checkInstall(context, "com.sina.weibo")) {
            UMWeb web = new UMWeb(url);
            UMImage image = new UMImage(context, R.drawable.logo_side);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription("我正在观看" + anchorName + "的直播");
            new ShareAction(myActivity)
                    .setPlatform(SHARE_MEDIA.SINA)
                    .withMedia(web)
                    .setCallback(shareListener)
                    .share();
        } else {
            toInstallWebView(context, "https://weibo.com/");
        }
    }

    //分享邀请链接到微信好友 / 朋友圈
    public static void linkToWeChat(Context context, Activity myActivity) {
        linkTo(context, myActivity, SHARE_MEDIA.WEIXIN);
    }

    public static void linkToWeChatCircle(Context context, Activity myActivity) {
        linkTo(context, myActivity, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * Shared body of the two invitation methods; it requests the link with id 0 and type 0 and,
     * unlike the platform methods, opens no fallback page when WeChat is missing.
     */
    private static void linkTo(Context context, Activity myActivity, SHARE_MEDIA platform) {
        appContext = context.getApplicationContext();
        String url = getShareUrl(0, 0);
        if (url == null || url.equals("")) {
            DialogUtil.showToastTop(context, "获取分享链接失败");
            return;
        }
        // checkInstall itself tells the user when WeChat is missing.
        if (checkInstall(context, "com.tencent.mm")) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(new UMImage(context, R.drawable.logo_side));
            web.setDescription("邀请你一起来看直播");
            new ShareAction(myActivity).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
        }
    }

    //获取分享地址
    public static String getShareUrl(int shareId, int shareType) {
        // A result with success false gives null; otherwise the content is converted with
        // DTH.getStr, which callers then test for null or empty.
        ResultMsg resultMsg = RequestConnectionUtil.shareLink(shareId, shareType);
        //链接获取失败
        if (!resultMsg.success) {
            return null;
        }
        String url = DTH.getStr(resultMsg.getContent());
        return url;
    }

    //检查app是否安装
    public static boolean checkInstall(Context context, String uri) {
        try {
            // Only the lookup's outcome matters and the returned info is discarded:
            // NameNotFoundException means the package is absent, which shows a toast and returns
            // false.
            context.getPackageManager().getPackageInfo(uri, 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            DialogUtil.showToastTop(context, "请先安装应用app");
            return false;
        }
        return true;
    }

    public static void toInstallWebView(Context context, String msg) {
        // An implicit ACTION_VIEW intent, so the system chooses which installed app opens the
        // address, started from the given context.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(msg);
        intent.setData(content_url);
        context.startActivity(intent);
    }
}
