/*
 * Shows a dialog with a message and two buttons, and passes each button's click to a listener that
 * is set after the dialog is built. The click handlers read the listener fields when the click
 * happens, so a listener may be set or replaced at any time. A button with no listener does
 * nothing, and the dialog stays open, because neither handler dismisses it.
 */
package com.mivivan.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dy.csj.s.guopan.R;

/**
 * A tip with a text and two buttons: retry (yes) and quit (no).
 */
public class ConnectNetTip extends Dialog {
    private onOkClickListener yesOnclickListener;
    private onNoClickListener noOnclickListener;

    public interface onOkClickListener {
        void onOKClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }

    public ConnectNetTip(Context context, String tipInfo) {
        super(context);
        setContentView(R.layout.connect_net_tip);
        // Back presses and touches outside cannot close the dialog, so the player has to pick one
        // of the two buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.tip_text)).setText(tipInfo);
        findViewById(R.id.tip_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onOKClick();
                }
            }
        });
        findViewById(R.id.tip_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
    }

    public void setYesOnclickListener(onOkClickListener listener) {
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(onNoClickListener listener) {
        noOnclickListener = listener;
    }
}
