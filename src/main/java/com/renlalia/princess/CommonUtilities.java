/*
 * Builds the game's alert dialogs: one whose OK finishes the activity, and two whose OK sends a
 * response string back to the game through UnityPlayer.UnitySendMessage to the "KakaoManager"
 * object's AlertResponse method, one with a Cancel button and one without. Both response dialogs
 * come from one shared builder, so their message and OK handling stay alike.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public class CommonUtilities
{
	// Asks to quit: OK finishes the activity.
	public static void alert(final Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Cancel has a null listener, so it only dismisses the dialog and sends nothing to the game.
	 */
	public static void alertResponse(Activity activity, String msg, String response) {
		responseDialog(activity, msg, response).setNegativeButton(android.R.string.cancel, null).show();
	}

	public static void alertResponseOk(Activity activity, String msg, String response) {
		responseDialog(activity, msg, response).show();
	}

	// OK sends response to the game.
	private static AlertDialog.Builder responseDialog(Activity activity, String msg, final String response) {
		return new AlertDialog.Builder(activity).setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The response goes out unchanged as the message argument, which MessageTest
					// sees logged as "KakaoManager AlertResponse buy".
					UnityPlayer.UnitySendMessage("KakaoManager", "AlertResponse", response);
				}
			});
	}
}
