// Stand-in for the GCM push service, plain: hands this device a registration id and takes it back.
package com.google.android.gcm;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar
{
	private static String registrationId = "";

	/** The device's registration id for the sender: the one it holds, else a new one. */
	public static String register(Context context, String senderId) {
		if (registrationId.length() == 0) {
			registrationId = senderId + ":" + UUID.randomUUID();
			Log.i("GCM", "registered " + registrationId);
		}
		return registrationId;
	}

	public static void unregister(Context context) {
		registrationId = "";
		Log.i("GCM", "unregistered");
	}
}
