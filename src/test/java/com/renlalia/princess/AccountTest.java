/*
 * Tests sign-in and account flows through UnityActivity's calls. It checks the messages logged
 * under "Unity" and the token kept in the "pm.auth.pref.key" preferences. Each test starts from
 * the server data that GameTest serves and with KakaoManager.kakao cleared.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

public class AccountTest extends GameTest {
	/**
	 * Reads the token straight from the preferences that KakaoManager writes, so the test sees
	 * what a restarted app would load.
	 */
	static String storedToken(Context context) {
		return context.getSharedPreferences("pm.auth.pref.key", Context.MODE_PRIVATE).getString("access_token", null);
	}

	@Test
	public void loginTokenCheckAndRestart() throws Exception {
		UnityActivity activity = login();
		// Launch logs "ready" before sign-in and sign-in logs "success". ADBrix's first line is
		// launch's startSession, so the sign-in event is the second.
		assertEquals(Arrays.asList("KakaoManager authentication ready", "KakaoManager authentication success"), logged("Unity"));
		assertEquals("firstTimeExperience KaKaoTalkConnectSuccess", logged("ADBrix").get(1));
		activity.CallTokenCheck();
		// TokenCheck joins the stored token, the client id and the SDK version with commas, so the
		// saved token must be the one just issued.
		assertEquals("KakaoManager TokenCheck " + storedToken(activity) + "," + C.CLIENT_ID + "," + C.SDK_VER, logged("Unity").get(2));

		KakaoManager.kakao = null; // the process ended: the next start reads the stored token
		launch().CallAppStart();
		// After the three lines before it, the restart must add two "success" lines at indices 3
		// and 4, both signed in with the token read back from preferences.
		assertEquals(Arrays.asList("KakaoManager authentication success", "KakaoManager authentication success"), logged("Unity").subList(3, 5));
	}

	@Test
	public void startWhileKakaoIsDown() throws Exception {
		final int[] calls = {0};
		// Replaces the stub's localUser so that every user lookup fails with HTTP 500, which lets
		// the test count how often launch asks.
		KakaoManager.kakao = new Kakao(C.CLIENT_ID) {
			@Override
			public void localUser(KakaoResponseHandler handler) { // the server answers with an error
				calls[0]++;
				ReflectionHelpers.callInstanceMethod(handler, "onError", from(int.class, 500), from(int.class, -500), from(JSONObject.class, null));
			}
		};
		KakaoManager.kakao.setAccessToken("stored");
		launch();
		// Launch asks four times before giving up, and the game hears only "ready", never
		// "success".
		assertEquals(4, calls[0]);
		assertEquals(Arrays.asList("KakaoManager authentication ready"), logged("Unity"));
	}

	@Test
	public void cancelledLogin() throws Exception {
		UnityActivity activity = launch();
		activity.CallLogin();
		// Answering the sign-in with RESULT_CANCELED makes the stub report an error. The game gets
		// a second "ready" and no token is stored.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("KakaoManager authentication ready", "KakaoManager authentication ready"), logged("Unity"));
		assertNull(storedToken(activity));
	}

	@Test
	public void logoutAndUnregister() throws Exception {
		UnityActivity activity = login();
		activity.CallLogout();
		assertNull(storedToken(activity));
		activity.CallMyinfo();
		// CallMyinfo runs with no valid token after the logout. A fresh login followed by
		// unregister revokes every issued token, so the shared Kakao ends up holding none.
		login().CallUnregister();
		assertNull(storedToken(activity));
		assertFalse(KakaoManager.getKakao(activity).hasTokens());
		// Indices 2 to 5 are the logout, the second launch's "ready" and its "success", and then
		// the unregister.
		assertEquals(Arrays.asList("KakaoManager authentication logout", "KakaoManager authentication ready",
				"KakaoManager authentication success", "KakaoManager authentication unregister"), logged("Unity").subList(2, 6));
	}

	@Test
	public void myInfoIsPostedToTheGameServer() throws Exception {
		final CompletableFuture<String> posted = new CompletableFuture<String>();
		// Port 0 lets the system pick a free port, and the test points the app at it through the
		// princess.gameServer property.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/RegistGameId.php", exchange -> {
			try (InputStream body = exchange.getRequestBody()) {
				posted.complete(exchange.getRequestMethod() + " " + new String(body.readAllBytes(), "UTF-8"));
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("princess.gameServer", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			UnityActivity activity = login();
			// Without phone-state permission the phone id is ANDROID_ID, and the posted body is
			// checked against that value.
			shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
			activity.CallMyinfo();
			assertEquals("KakaoManager MyInfo 1,Rose,rose.png,0", logged("Unity").get(2));
			String phoneId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			// The server completes the future on its own thread, so the test waits up to ten
			// seconds for it.
			assertEquals("POST szPhoneId=" + phoneId + "&szGameId=1&nGameType=2", posted.get(10, TimeUnit.SECONDS));
		} finally {
			// Cleared in finally, so later tests neither see the property nor hit the stopped
			// server.
			System.clearProperty("princess.gameServer");
			server.stop(0);
		}
	}

	@Test
	public void blockAndFriends() throws Exception {
		UnityActivity activity = login();
		activity.CallMyBlockMsg();
		activity.CallAppFriends();
		activity.CallFriends();
		// From the served data: Rose is not blocked, which gives MyBlockMsg 0. AddFriends lines
		// end with the message-blocked flag and then the supported-device flag, as 0 or 1: Iris
		// gives 1,1 and Fern gives 0,0. AddAppFriends lines carry only the blocked flag.
		assertEquals(Arrays.asList("KakaoManager MyBlockMsg 0", "KakaoManager ClearFriends appFriends", "KakaoManager AddAppFriends 2,Lily,lily.png,0",
				"KakaoManager ClearFriends Friends", "KakaoManager AddFriends 2,Lily,lily.png,0,1", "KakaoManager AddFriends 3,Iris,iris.png,1,1",
				"KakaoManager AddFriends 4,Fern,fern.png,0,0"), logged("Unity").subList(2, 9));
	}
}
