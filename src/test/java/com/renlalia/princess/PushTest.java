/*
 * Tests push registration, the push alert flag and push messages. Registration is followed through
 * the Kakao stub's push token and its "Kakao" log lines, and a GCMManager listener records each
 * completed status change. Dialogs are read as their title and message joined by a space.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.kakao.api.Kakao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushTest extends GameTest {
	static String dialog() {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return dialog.getTitle() + " " + dialog.getMessage();
	}

	@Test
	public void registeredAtStartAndToggled() throws Exception {
		launch();
		// The GCMRegistrar stub keeps its id across launches, so the id sent on the first launch
		// still matches Kakao's token on the second.
		Kakao kakao = KakaoManager.getKakao(launch());
		assertEquals(1, logged("Kakao").size()); // the second start finds the token registered
		String token = kakao.getPushToken();
		assertFalse(token.isEmpty());

		final List<Boolean> status = new ArrayList<Boolean>();
		// The listener is added after the launches, so it records only the toggles below.
		GCMManager.getInstance().addListener(new GCMManager.IStatusListener() {
			public void onStatusChanged(boolean registered) {
				status.add(registered);
			}
		});
		UnityActivity activity = launch();
		activity.CallPushUnRegister();
		// Unregistering empties Kakao's token and clears GCM's id, so the next register gets a new
		// id that differs from the first.
		assertEquals("", kakao.getPushToken());
		activity.CallPushRegister();
		assertFalse(kakao.getPushToken().isEmpty() || kakao.getPushToken().equals(token));
		// Listeners hear false from the deregister and then true from the register, in that order.
		assertEquals(Arrays.asList(false, true), status);
	}

	@Test
	public void pushAlert() throws Exception {
		UnityActivity activity = launch();
		activity.CallPushAlert();
		assertEquals(" pushAlert : false", dialog());
		activity.CallPushAlert();
		// The stub's flag starts at true. The first call shows false and the second true, and
		// unregistering the push token in between still leaves a third call showing true.
		assertEquals(" pushAlert : true", dialog());
		activity.CallPushUnRegister();
		activity.CallPushAlert();
		assertEquals(" pushAlert : true", dialog());
	}

	@Test
	public void pushMessages() throws Exception {
		UnityActivity activity = login();
		activity.CallPushMe();
		assertEquals("onComplete httpStatus: 200, kakaoStatus: 0, result: {\"status\":0}", dialog());
		activity.CallSendPush("2", "Your hearts are full");
		// Index 0 is launch's push token and index 1 the push CallPushMe sends to the user itself,
		// so the friend push is index 2.
		assertEquals("push Your hearts are full {\"friend_id\":1, \"gift_count\":2} to 2", logged("Kakao").get(2));
		activity.CallSendPush("9", "Your hearts are full");
		// Pushes look up the receiver among the user and the friends. 9 is neither, so the stub
		// answers 404 with status -404.
		assertEquals("onError httpStatus: 404, kakaoStatus: -404, result: {\"message\":\"no such friend: 9\",\"status\":-404}", dialog());
	}
}
