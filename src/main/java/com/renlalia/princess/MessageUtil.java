/*
 * Shows simple alert dialogs, with or without a title, whose OK button only closes them.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.app.AlertDialog;

public class MessageUtil
{
	public static void alert(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}

	public static void alert(Activity activity, String message) {
		alert(activity, null, message);
	}
}
