/*
 * Shows a modal, non-cancelable dialog whose only content is an AnimUpload view. Construct it with
 * a Context, then call show and later hide.
 */
package com.brivafen.ownerji.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;

public class Process {

    AlertDialog dialog;

    public Process(Context context) {
        AnimUpload animUpload = new AnimUpload(context, null);
        animUpload.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(animUpload);
        dialog = builder.create();
        // getWindow is read after create(). A 0.6 dim behind the dialog and a transparent window
        // background leave only the animation visible.
        dialog.getWindow().setDimAmount(0.6f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        if (dialog != null)
            dialog.dismiss();
    }
}
