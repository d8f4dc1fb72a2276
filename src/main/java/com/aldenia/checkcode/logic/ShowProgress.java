/*
 * A singleton wrapping one ProgressDialog. Show and Close post messages to a Handler, so the
 * dialog is built and dismissed on the handler's thread even when callers such as NewRegister's
 * worker thread call them. Each getInstance call rebinds the activity used for the next dialog.
 */
package com.aldenia.checkcode.logic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

public class ShowProgress {

    private static ShowProgress hInstance = null;
    private Activity context;
    private Handler handler;
    private ProgressDialog tip;
    private String msg;

    public static synchronized ShowProgress getInstance(Activity context) {
        if (hInstance != null) {
            hInstance.context = context;
            return hInstance;
        } else {
            hInstance = new ShowProgress();
            hInstance.context = context;
            return hInstance;
        }
    }

    /**
     * Dropping the static reference makes the next getInstance build a new instance with a new
     * Handler.
     */
    public void Release() {
        if (hInstance != null) {
            hInstance = null;
        }
    }

    public ShowProgress() {
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Exceptions from showing or dismissing, for example with a finished activity, are
                // caught and printed.
                try {
                    switch (msg.what) {
                        case 1:
                            show();
                            break;
                        case 2:
                            close();
                            break;
                    }
                } catch (Exception e) {
                    System.out.println("ProgressShow err " + e.toString());
                }
            }
        };
    }

    private void close() {
        if (tip != null) {
            tip.cancel();
            tip.dismiss();
            tip = null;
        }
    }

    private void show() {
            // Closing first keeps at most one dialog open.
            close();
            tip = new ProgressDialog(context);
            tip.setMessage(msg);
            tip.setCanceledOnTouchOutside(false);
            tip.show();
    }

    public void Show(String msg) {
        // Any open dialog is closed on the calling thread right away. The new one appears later,
        // when the handler runs message 1 with this msg.
        close();
        this.msg = msg;
        handler.sendEmptyMessage(1);
    }

    public void Close() {
        handler.sendEmptyMessage(2);
    }
}
