/*
 * Every show call runs its body on the main thread through runOnMain and uses the given context or
 * the current activity. A dialog is built only when an unfinished activity stands behind that
 * context, and toasts fall back to the application context. Each dialog kind keeps a one-slot
 * listener holder: the show call makes a fresh holder current before posting, and the matching
 * setter fills the current holder. When tapped, a dialog's buttons read their own holder and call
 * the listener, or just dismiss if none is set. The more-op grid is kept in a field so that only
 * one is referenced.
 */
package com.raldelia.live.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.faceunity.nama.module.FaceBeautyModule;
import com.raldelia.live.AppContext;
import com.raldelia.live.Comm.MyLog;
import com.raldelia.live.R;
import com.raldelia.live.view.dialog.LiveroomBeautyDialog;
import com.raldelia.live.view.dialog.LiveroomUserMoreOpDialog;
import com.raldelia.live.view.dialog.MsgConfirmCancelDialog;
import com.raldelia.live.view.dialog.MsgIOSConfirmCancelDialog;
import com.raldelia.live.view.dialog.MsgOkDialog;
import com.raldelia.live.view.dialog.TopToastDialog;

/**
 * One place to show the app's messages and dialogs. May be called from any thread; a null context
 * means the current activity. The button listeners are set right after the show call
 * (setClickBtnListener, setMsgOkDialogListener, setIOSClickBtnListener) and belong to the dialog
 * shown last; the buttons read them when tapped and get that dialog, which they dismiss.
 */
public class DialogUtil {
    /**
     * Main-looper handler used by runOnMain when it is called from another thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Each slot is replaced by a fresh array on the matching show call. A dialog keeps the array
     * that was current when it was shown, so a setter call reaches only the newest dialog of that
     * kind.
     */
    private static ClickBtnListener[] confirmCancelListener = new ClickBtnListener[1];
    private static OkDialogListener[] okListener = new OkDialogListener[1];
    private static msgIOSClickBtnListener[] iosListener = new msgIOSClickBtnListener[1];
    /**
     * The open more-op grid, if any, so a new one replaces it and closeLiveroomMoreOpDialog can
     * find it.
     */
    private static LiveroomUserMoreOpDialog liveroomMoreOpDialog;

    public interface ClickBtnListener {
        void onCancelClick(MsgConfirmCancelDialog dialog);

        void onConfirmClick(MsgConfirmCancelDialog dialog);
    }

    public interface OkDialogListener {
        void showMsgOkClick(MsgOkDialog dialog);
    }

    public interface msgIOSClickBtnListener {
        void onCancelClick(MsgIOSConfirmCancelDialog dialog);

        void onConfirmClick(MsgIOSConfirmCancelDialog dialog);
    }

    /** A short message at the top of the screen that closes itself after about two seconds. */
    public static void showToastTop(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = orCurrent(context);
                if (usable(ctx)) {
                    try {
                        // Returning here skips the system toast. When the context has no live
                        // activity, or the dialog throws, the message falls back to a plain toast.
                        new TopToastDialog(ctx, msg).show();
                        return;
                    } catch (Exception e) {
                        MyLog.e("DialogUtil", "showToastTop: " + e.getMessage());
                    }
                }
                toast(ctx, msg, Gravity.NO_GRAVITY);
            }
        });
    }

    /** A plain system toast. */
    public static void showToast(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                toast(orCurrent(context), msg, Gravity.NO_GRAVITY);
            }
        });
    }

    /** A system toast in the middle of the screen. */
    public static void showToastCenter(final Context context, final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                toast(orCurrent(context), msg, Gravity.CENTER);
            }
        });
    }

    /**
     * A message with two buttons: cancelText fires onCancelClick, confirmText fires
     * onConfirmClick.
     */
    public static void showMsgConfirmCancelDialog(final Context context, final String msg, final String cancelText, final String confirmText) {
        final ClickBtnListener[] holder = new ClickBtnListener[1];
        // Swapped synchronously before posting, so a setClickBtnListener call right after this,
        // from any thread, lands in this dialog's holder even if the dialog is built later on the
        // main thread. Called before the show call, it fills the previous holder instead.
        confirmCancelListener = holder;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = orCurrent(context);
                // With no live activity nothing is shown, and the listener put in this holder is
                // never called.
                if (!usable(ctx)) {
                    return;
                }
                final MsgConfirmCancelDialog dialog = new MsgConfirmCancelDialog(ctx);
                dialog.setTipMsg(msg);
                dialog.setCancelText(cancelText);
                dialog.setConfirmText(confirmText);
                dialog.setCancelClickListener(new MsgConfirmCancelDialog.CancelClickListener() {
                    @Override
                    public void onClick() {
                        // The holder is read at tap time, not at show time, so a listener set
                        // after the dialog appears still counts; without one, the button only
                        // dismisses.
                        if (holder[0] != null) {
                            holder[0].onCancelClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setConfirmClickListener(new MsgConfirmCancelDialog.ConfirmClickListener() {
                    @Override
                    public void onClick() {
                        if (holder[0] != null) {
                            holder[0].onConfirmClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Writes into the holder of the last confirm-cancel dialog shown. The listener receives the
     * dialog and must dismiss it itself, since the button then does not.
     */
    public static void setClickBtnListener(ClickBtnListener listener) {
        confirmCancelListener[0] = listener;
    }

    /** A message with a title and one button, which fires showMsgOkClick. */
    public static void showMsgOkDialog(final Context context, final String title, final String msg, final String buttonText) {
        // Uses the same holder scheme as the confirm-cancel dialog, with a single button that
        // fires showMsgOkClick.
        final OkDialogListener[] holder = new OkDialogListener[1];
        okListener = holder;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = orCurrent(context);
                if (!usable(ctx)) {
                    return;
                }
                final MsgOkDialog dialog = new MsgOkDialog(ctx);
                dialog.setTitleMsg(title);
                dialog.setTipMsg(msg);
                // The single button is the dialog's cancel button, labelled with buttonText.
                dialog.setCancelText(buttonText);
                dialog.setCancelClickListener(new MsgOkDialog.CancelClickListener() {
                    @Override
                    public void onClick() {
                        if (holder[0] != null) {
                            holder[0].showMsgOkClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Must follow showMsgOkDialog, as it fills the holder that call made current.
     */
    public static void setMsgOkDialogListener(OkDialogListener listener) {
        okListener[0] = listener;
    }

    /** A bottom sheet with two buttons: cancelText fires onCancelClick, confirmText onConfirmClick. */
    public static void showIOSMsgConfirmCancelDialog(final Context context, final String cancelText, final String confirmText) {
        // Uses the same holder scheme for the bottom-sheet dialog, whose listener is set with
        // setIOSClickBtnListener.
        final msgIOSClickBtnListener[] holder = new msgIOSClickBtnListener[1];
        iosListener = holder;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Context ctx = orCurrent(context);
                if (!usable(ctx)) {
                    return;
                }
                final MsgIOSConfirmCancelDialog dialog = new MsgIOSConfirmCancelDialog(ctx);
                dialog.setCancelText(cancelText);
                dialog.setConfirmText(confirmText);
                dialog.setIOSCancelClickListener(new MsgIOSConfirmCancelDialog.IOSCancelClickListener() {
                    @Override
                    public void onClick() {
                        if (holder[0] != null) {
                            holder[0].onCancelClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setIOSConfirmClickListener(new MsgIOSConfirmCancelDialog.IOSConfirmClickListener() {
                    @Override
                    public void onClick() {
                        if (holder[0] != null) {
                            holder[0].onConfirmClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Must follow showIOSMsgConfirmCancelDialog, as it fills the holder that call made current.
     */
    public static void setIOSClickBtnListener(msgIOSClickBtnListener listener) {
        iosListener[0] = listener;
    }

    /** The anchor's beauty panel, driving the given beauty module. */
    public static void showLiveroomBeautyDialog(Context context, FaceBeautyModule faceBeautyModule) {
        // Runs on the calling thread without runOnMain and needs a context with a live activity;
        // the panel's controls change the module passed in.
        if (!usable(context)) {
            return;
        }
        LiveroomBeautyDialog dialog = new LiveroomBeautyDialog(context, R.style.gift_dialog_style);
        dialog.setModuleManager(faceBeautyModule);
        dialog.show();
    }

    /** The anchor's "more" grid: 0 beauty, 1 mirror, 2 switch camera, 3 share. */
    public static void showLiveroomMoreOpDialog(Activity activity, LiveroomUserMoreOpDialog.OnGridItemClickListener listener) {
        if (!usable(activity)) {
            return;
        }
        // Any previous grid is dismissed and dropped first, so at most one is referenced at a
        // time.
        closeLiveroomMoreOpDialog();
        liveroomMoreOpDialog = new LiveroomUserMoreOpDialog(activity, listener, R.style.gift_dialog_style);
        liveroomMoreOpDialog.show();
    }

    public static void closeLiveroomMoreOpDialog() {
        if (liveroomMoreOpDialog != null) {
            // Dismissed only if still showing; the field is cleared either way.
            if (liveroomMoreOpDialog.isShowing()) {
                liveroomMoreOpDialog.dismiss();
            }
            liveroomMoreOpDialog = null;
        }
    }

    private static void toast(Context context, String msg, int gravity) {
        if (context == null) {
            // With no context and no current activity, the application instance is used.
            context = AppContext.getInstance();
        }
        // A null or empty message shows nothing.
        if (context == null || msg == null || msg.equals("")) {
            return;
        }
        // The application context lets the toast outlive the activity that asked for it.
        Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context, msg, Toast.LENGTH_SHORT);
        if (gravity != Gravity.NO_GRAVITY) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }

    /** The given context, or the current activity when it is null. */
    private static Context orCurrent(Context context) {
        return context != null ? context : AppContext.getCurrentActivity();
    }

    /** A dialog needs a live activity behind its context. */
    private static boolean usable(Context context) {
        // A null context, a non-activity context, or a finishing or destroyed activity gives
        // false.
        Activity activity = findActivity(context);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers, such as ContextThemeWrapper, until an Activity appears.
        // An Activity is itself a ContextWrapper, so it is checked before unwrapping, and a null
        // or non-wrapper context ends with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the body runs at once, so the dialog exists when the show call
        // returns; otherwise it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
