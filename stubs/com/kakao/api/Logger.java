// Stand-in for Kakao's logger: writes to the Android log.
package com.kakao.api;

import android.util.Log;

public class Logger
{
	private static final Logger instance = new Logger();

	public static Logger getInstance() {
		return instance;
	}

	public void e(String tag, String message) {
		Log.e(tag, message);
	}
}
