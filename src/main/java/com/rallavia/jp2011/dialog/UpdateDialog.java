package com.rallavia.jp2011.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rallavia.jp2011.R;

/**
 * Offers a newer version: confirm starts the download, cancel carries on without it.
 */
public class UpdateDialog {

    public interface UpdateConfirmListener {
        void onConfirm();
    }

    public interface UpdateCancelListener {
        void onCancel();
    }

    public void show(Context context, String description, final UpdateConfirmListener confirmListener,
                     final UpdateCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.update_title);
        builder.setMessage(description);
        // Only the buttons close the dialog, so one of the two listeners always runs.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmListener.onConfirm();
            }
        });
        builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelListener.onCancel();
            }
        });
        builder.show();
    }
}
