// Stand-in for the Unity engine's player, plain: its view is one solid colour, and each call
// from the activity and each message sent to the game is written to the log.
package com.unity3d.player;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(ContextWrapper context) {
		super(context);
		setBackgroundColor(0xFF2E7D32);
		setFocusable(true);
	}

	/**
	 * Only logs, unlike Unity, which calls the named method on the named scene object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + " " + method + " " + message);
	}

	private static void log(String call) {
		Log.i("UnityPlayer", call);
	}

	public Bundle getSettings() {
		return new Bundle();
	}

	public void init(int glesMode, boolean trueColor8888) {
		log("init " + glesMode + " " + trueColor8888);
	}

	public View getView() {
		return this;
	}

	public void pause() {
		log("pause");
	}

	public void resume() {
		log("resume");
	}

	public void quit() {
		log("quit");
	}

	public void configurationChanged(Configuration newConfig) {
		log("configurationChanged " + newConfig.orientation);
	}

	public void windowFocusChanged(boolean hasFocus) {
		log("windowFocusChanged " + hasFocus);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		log("onKeyDown " + keyCode);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		log("onKeyUp " + keyCode);
		return true;
	}
}
