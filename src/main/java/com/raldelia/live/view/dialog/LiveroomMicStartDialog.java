/*
 * Shows a bottom dialog whose single action row calls MicStartListener.StartMic and then closes
 * the dialog. SetListener must be called before that row is tapped. Closing the dialog clears the
 * shared "dialog" debounce id.
 */
package com.raldelia.live.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.raldelia.live.R;
import com.raldelia.live.util.NoDoubleClickUtils;

public class LiveroomMicStartDialog extends Dialog {

    private Context context;
    /**
     * Must be set through SetListener first, or the tap dereferences null.
     */
    MicStartListener MicStartListener;

    public void SetListener(MicStartListener listener)
    {
        MicStartListener=listener;
    }

    public LiveroomMicStartDialog(Context context) {
        super(context);
        this.context=context;
    }


    public LiveroomMicStartDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mic_start);
        Window win = this.getWindow();
        win.setGravity(Gravity.BOTTOM);
        win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        win.setDimAmount(0);
        setCanceledOnTouchOutside(true);
        win.getDecorView().setPadding(0,0,0,0);

        LinearLayout layoutnextstart=findViewById(R.id.layout_micstart);


        layoutnextstart.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

               // The callback runs before dismiss, so the listener acts while this dialog is still
               // showing.
               MicStartListener.StartMic();
               dismiss();
            }
        });


    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared "dialog" debounce id used by other dialogs' click guards.
        NoDoubleClickUtils.removeCmdId("dialog");
    }



    public  interface MicStartListener{

        void StartMic();

    }

}
