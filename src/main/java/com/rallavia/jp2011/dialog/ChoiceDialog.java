package com.rallavia.jp2011.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rallavia.jp2011.R;

/**
 * Asks how to reach the monitor: choice 0 scans its QR code, choice 1 searches by Bluetooth.
 */
public class ChoiceDialog {
    private Context context;
    private AlertDialog dialog = null;
    private int selectedIndex = 0;

    public ChoiceDialog(Context context) {
        this.context = context;
    }

    /**
     * Builds the dialog with ok and exit as its two buttons and shows it. Back does not close it.
     */
    public void setButtonListeners(DialogInterface.OnClickListener ok, DialogInterface.OnClickListener exit) {
        String[] choices = new String[]{context.getString(R.string.choice_scan_qrcode),
                context.getString(R.string.choice_bluetooth)};
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.choice_title)
                .setSingleChoiceItems(choices, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .setPositiveButton(R.string.app_ok, ok)
                .setNegativeButton(R.string.choice_exit, exit)
                .setCancelable(false)
                .show();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
