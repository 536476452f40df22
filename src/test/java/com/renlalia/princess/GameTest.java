/*
 * Base class for the app tests. It runs them under Robolectric, resets the Kakao stub's server
 * data and the shared Kakao before each test, and offers helpers that launch the app, sign in, and
 * read log lines by tag. Tests treat log lines as the record of what the app sent to the game, the
 * player and the stubs.
 */
package com.renlalia.princess;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.api.Kakao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// Kakao holds a user and three friends: Lily (app friend), Iris (blocks messages), Fern (unsupported device).
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	@Before
	public void freshApp() throws Exception {
		// serve also clears the issued tokens, the push token and the push alert flag, so no test
		// starts with another test's sign-in.
		Kakao.serve(new JSONObject("{user_id: '1', nickname: 'Rose', profile_image_url: 'rose.png', message_blocked: false}"),
				new JSONObject("{app_friends_info: [{user_id: '2', nickname: 'Lily', profile_image_url: 'lily.png', message_blocked: false, supported_device: true}],"
						+ " friends_info: [{user_id: '2', nickname: 'Lily', profile_image_url: 'lily.png', message_blocked: false, supported_device: true},"
						+ " {user_id: '3', nickname: 'Iris', profile_image_url: 'iris.png', message_blocked: true, supported_device: true},"
						+ " {user_id: '4', nickname: 'Fern', profile_image_url: 'fern.png', message_blocked: false, supported_device: false}]}"));
		// Dropping the shared Kakao makes the next getKakao build a new one and load the token
		// from the stored preferences.
		KakaoManager.kakao = null;
	}

	// Starts the app as the launcher does.
	static UnityActivity launch() throws Exception {
		// The launcher intent decides which activity starts, so the test follows the manifest.
		// That class must extend UnityActivity, or asSubclass throws ClassCastException.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.renlalia.princess");
		Class<? extends UnityActivity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(UnityActivity.class);
		// setup drives create, start, postCreate, resume and visible, so all launch-time work has
		// run when this returns.
		return Robolectric.buildActivity(activity, launch).setup().get();
	}

	// Signs in through the KakaoTalk app's place.
	static UnityActivity login() throws Exception {
		UnityActivity activity = launch();
		activity.CallLogin();
		Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
		// RESULT_OK with a non-empty code, plus the served user having a user_id, is what makes
		// the Kakao stub issue a token.
		shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(Kakao.EXTRA_CODE, "granted"));
		return activity;
	}

	// What was written to the log under tag: the game's messages under "Unity".
	static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		// ShadowLog keeps every line from the whole test, so the indexes in tests count from
		// launch's first line.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}
}
