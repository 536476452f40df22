// Stand-in for the ADBrix ad tracker, plain: each call is written to the log.
package com.igaworks.adbrixtracersdk.interfaces;

import android.app.Activity;
import android.util.Log;

public class ADBrixManager
{
	private static void log(String call) {
		Log.i("ADBrix", call);
	}

	public static void startSession(Activity activity) {
		log("startSession");
	}

	public static void endSession() {
		log("endSession");
	}

	public static void buy(String item) {
		log("buy " + item);
	}

	public static void retention(String activityName) {
		log("retention " + activityName);
	}

	public static void firstTimeExperience(String activityName) {
		log("firstTimeExperience " + activityName);
	}
}
