/*
 * Builds a bottom-anchored action sheet from dialog_camera and returns it unshown, so the caller
 * must call show(). Its four options, cancel included, share one listener. That listener must tell
 * them apart by view id and dismiss the dialog itself, since clicks do not close it here.
 */
package com.app.demos.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ellevex.R;

public class DialogUtil {

    public static Dialog createCameraDialog(Context context, View.OnClickListener mOnClick){
        final android.app.Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_camera, null);
        dialog.setContentView(dialogView);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With BOTTOM gravity, y is an offset up from the bottom edge in pixels, so the sheet sits
        // 20 px above that edge.
        lp.y = 20;

        dialogWindow.setAttributes(lp);
        TextView mobilePics = (TextView) dialogView.findViewById(R.id.mobile_pics);
        TextView camera = (TextView) dialogView.findViewById(R.id.camera);
        TextView myAlbum = (TextView) dialogView.findViewById(R.id.tengxun);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);

        mobilePics.setOnClickListener(mOnClick);
        camera.setOnClickListener(mOnClick);
        myAlbum.setOnClickListener(mOnClick);
        cancel.setOnClickListener(mOnClick);
        return dialog;
    }

}
