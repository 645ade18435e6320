/*
 * Shows a simple info-icon alert dialog with one OK button, from either a literal message or a
 * string resource id resolved first.
 */
package net.lanrerio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.lanrerio.R;

public class ViewUtils {

	public static void showAlertDialog(String msg, Context context) {

		// The OK listener does nothing, so pressing it only closes the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setMessage(msg)
				.setPositiveButton(R.string.common_button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	public static void showAlertDialog(int msgRid, Context context) {
		String msg = context.getString(msgRid);
		showAlertDialog(msg, context);
	}

}
