/*
 * Builds title-and-message alert dialogs from one shared builder. createNoticeDialog returns its
 * dialog unshown, so the caller chooses when to show it, while showDialog shows at once.
 * dismissDialog acts only on a non-null dialog that is showing, so repeated calls are harmless.
 */
package com.oblavik.cskqr.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {

    public static AlertDialog.Builder createDialogBuilder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    /** A dialog with one confirm button; the dismiss listener runs however it is closed. */
    public static AlertDialog createNoticeDialog(Context context, String title, String message,
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog dialog = createDialogBuilder(context, title, message)
                .setPositiveButton("确定", confirmListener).create();
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    public static AlertDialog showDialog(Context context, String title, String message) {
        // A null listener means the button only dismisses the dialog.
        return createDialogBuilder(context, title, message).setPositiveButton("确定", null).show();
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
