/*
 * Keeps one Toast per instance and reuses it. Repeated show calls on the same instance replace the
 * text and show it again instead of queuing new toasts.
 */
package com.quametec.xinhuar.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private Context mContext;
    private Toast mToast;

    public static ToastUtils makeToast(Context context) {
        ToastUtils instance = new ToastUtils();
        instance.mContext = context;
        return instance;
    }

    public void show(String string) {
        if (mToast == null) {
            // The first call creates the Toast with a short duration. Later calls only change its
            // text.
            mToast = Toast.makeText(mContext, string, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(string);
        }
        mToast.show();
    }
}
