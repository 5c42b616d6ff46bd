/*
 * A bottom-anchored input dialog that sends a chat message for one live room, either as plain text
 * or, with the switch on, as a barrage. The send button posts the text through
 * RequestConnectionUtil with the room's liveId, then reports it to a listener held in a static
 * field. That one listener, set through setEditInfoListener, serves every instance and must be set
 * before any send. Sending is wrapped in a double-click check keyed on "dialog", and dismiss()
 * removes that key.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.R;
import com.raldelia.live.bean.ResultMsg;
import com.raldelia.live.connect.RequestConnectionUtil;
import com.raldelia.live.util.DTH;
import com.raldelia.live.util.DialogUtil;
import com.raldelia.live.util.KeyBoardUtil;
import com.raldelia.live.util.NoDoubleClickUtils;

public class EditInfoDialog extends Dialog {
    private String message = "";
    private EditText message_input;
    private Switch swMessage;
    private LinearLayout layView;
    private Context context;
    private int liveId;
    /**
     * Static, so setting it affects every EditInfoDialog. It must be non-null by the time send is
     * tapped.
     */
    private static EditInfoListener editInfoListener;


    public EditInfoDialog(Context context, int themeResId, int liveId) {
        super(context, themeResId);
        this.context = context;
        this.liveId = liveId;
    }

    /**
     * Prefills the input with message. The shorter constructor keeps message as "", which onCreate
     * treats as nothing to prefill.
     */
    public EditInfoDialog(Context context, int themeResId, int liveId, String message) {
        super(context, themeResId);
        this.context = context;
        this.liveId = liveId;
        this.message = message;
    }

    public static void setEditInfoListener(EditInfoListener editInfoListener) {
        EditInfoDialog.editInfoListener = editInfoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_chat_input);
        Window win = this.getWindow();
        // Full width, content height, no decor padding, bottom gravity and no dim, so the dialog
        // sits flush against the bottom edge.
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.getDecorView().setPadding(0, 0, 0, 0);
        win.setGravity(Gravity.BOTTOM);
        win.setDimAmount(0f);
        layView = findViewById(R.id.lay_chat_view);
        message_input = findViewById(R.id.message_input);
        Button send_button = findViewById(R.id.send_message_btn);
        swMessage = findViewById(R.id.sw_message);
        // The switch starts off on every creation, so an earlier barrage choice is not kept.
        swMessage.setChecked(false);
        swMessage.setSwitchTextAppearance(context, R.style.danmu_false);
        swMessage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When on, the hint shows the per-message price from Constants.BARRAGE_PRICE; when
                // off, it shows the plain hint. The switch text style changes along with it.
                if (swMessage.isChecked()) {
                    swMessage.setSwitchTextAppearance(context, R.style.danmu_true);
                    message_input.setHint("开启弹幕，" + Constants.BARRAGE_PRICE + "金币/条");
                } else {
                    swMessage.setSwitchTextAppearance(context, R.style.danmu_false);
                    message_input.setHint("说点什么吧");
                }
            }
        });
        message_input.setFocusable(true);
        message_input.setFocusableInTouchMode(true);
        message_input.requestFocus();
        // Requesting focus together with SOFT_INPUT_STATE_ALWAYS_VISIBLE brings up the keyboard as
        // soon as the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        if (!message.equals("")) {
            message_input.setText(message);
            // Places the cursor after the prefilled text.
            message_input.setSelection(message.length());
        }
        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NoDoubleClickUtils.isDoubleClickByCmdId("dialog")) {
                    String msg = DTH.getStr(message_input.getText());
                    ResultMsg rs;
                    // Empty input sends nothing and leaves the dialog open.
                    if (!msg.equals("")) {
                        if (swMessage.isChecked()) {
                            // Barrage sends use message type 5. The listener call, clearing and
                            // dismissal happen only when the server reports success. Otherwise the
                            // server's message is shown as a toast and the text stays for another
                            // try.
                            rs = RequestConnectionUtil.sendStudioMessage(liveId, 5, msg);
                            if (rs.success) {
                                editInfoListener.sendDanmu(msg);
                                message_input.setText("");
                                KeyBoardUtil.closeKeyboard(layView);
                                EditInfoDialog.this.dismiss();
                            } else {
                                DialogUtil.showToastTop(context,rs.msg);
                            }
                        } else {
                            // Plain sends use type 1. Here the listener call, clearing and
                            // dismissal run whatever the result is.
                            rs = RequestConnectionUtil.sendStudioMessage(liveId, 1, msg);
                            editInfoListener.sendMsg(msg);
                            message_input.setText("");
                            KeyBoardUtil.closeKeyboard(layView);
                            EditInfoDialog.this.dismiss();
                        }

                    }
                }

            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on, so taps still reach the
        // views after the keyboard closes.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (KeyBoardUtil.isShouldHideKeyboard(layView, ev)) {
                KeyBoardUtil.closeKeyboard(layView);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the "dialog" id that the send handler checks with isDoubleClickByCmdId.
        NoDoubleClickUtils.removeCmdId("dialog");
    }

    public interface EditInfoListener {
        void sendMsg(String msg);

        void sendDanmu(String msg);

    }
}
