/*
 * Tests Kakao messages, link messages, story posts and the game's alert dialogs through
 * UnityActivity. Results are checked in the "Unity" and "Kakao" log lines and in the latest dialog
 * Robolectric has shown. click presses a button on that dialog and then runs the pending
 * main-thread work.
 */
package com.renlalia.princess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class MessageTest extends GameTest {
	static AlertDialog dialog() {
		// Robolectric keeps the most recently shown dialog, so each call reads whatever dialog the
		// last action opened.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper lets the click's effects, such as the message to the game or
		// finish, land before the assertions run.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sendMessage() throws Exception {
		UnityActivity activity = login();
		activity.CallSendMessage("2", "Come play");
		activity.CallSendMessage("9", "Come play");
		activity.CallSendMessage("3", "Come play");
		// Friend 2 is Lily and gets the message. 9 is no friend and gives -404, and 3 is Iris, who
		// blocks messages and gives -403.
		assertEquals(Arrays.asList("KakaoManager msg_result 2", "KakaoManager msg_error -404", "KakaoManager msg_error -403"), logged("Unity").subList(2, 5));
		// Kakao's first log line is launch's push token, so the message is the second, and its
		// meta info prints as a non-empty list.
		assertTrue(logged("Kakao").get(1).startsWith("message Come play [{"));
	}

	@Test
	public void sendLinkMessage() throws Exception {
		UnityActivity activity = login();
		activity.CallSendLinkMessage("2", "Come play", "4321");
		activity.CallSendLinkMessage("2", "Come again", "4321");
		// Index 2 is the second link message, and its meta info carries the text under "message".
		assertTrue(logged("Kakao").get(2).contains("message=Come again"));
		assertEquals("onComplete", shadowOf(dialog()).getTitle());
		// The latest dialog belongs to the second send and shows the stub's answer of 200 and 0.
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("httpStatus: 200, kakaoStatus: 0"));
	}

	@Test
	public void postStory() throws Exception {
		File picture = File.createTempFile("story", ".png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 4x3 PNG lets the post screen's height check expect 3, which proves the file was
			// decoded and passed on.
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UnityActivity activity = login();
		activity.CallPostKakaoStory(picture.getPath(), "A princess story");
		PostStoryActivity post = Robolectric.buildActivity(PostStoryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The text field must show the story text the game passed, which reaches the screen
		// through C.szPost.
		assertEquals("A princess story", ((EditText) post.findViewById(R.id.text)).getText().toString());
		assertEquals(3, ((BitmapDrawable) ((ImageView) post.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());
		post.findViewById(R.id.post).performClick();
		assertTrue(post.isFinishing());
		// The post answers the handler given at the activity's start call, and that handler logs
		// post_result with status 0.
		assertEquals("KakaoManager post_result 0", logged("Unity").get(2));

		activity.CallPostKakaoStory("", "No picture");
		post = Robolectric.buildActivity(PostStoryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// An empty path gives no picture, so the layout's own drawable stays in place.
		assertTrue(((ImageView) post.findViewById(R.id.image)).getDrawable() instanceof android.graphics.drawable.GradientDrawable);
	}

	@Test
	public void dialogs() throws Exception {
		UnityActivity activity = launch();
		activity.CallResponseAlter("Buy?", "buy");
		click(AlertDialog.BUTTON_NEGATIVE);
		activity.CallResponseAlter("Buy?", "buy");
		click(AlertDialog.BUTTON_POSITIVE);
		activity.CallResponseAlterOK("Saved", "saved");
		click(AlertDialog.BUTTON_POSITIVE);
		// Cancel must send nothing, so the only AlertResponse lines come from the two OK clicks.
		assertEquals(Arrays.asList("KakaoManager AlertResponse buy", "KakaoManager AlertResponse saved"), logged("Unity").subList(1, 3));

		activity.CallQuitAlter("Quit?");
		click(AlertDialog.BUTTON_NEGATIVE);
		// Cancel on the quit dialog leaves the activity running, and OK finishes it.
		assertTrue(!activity.isFinishing());
		activity.CallQuitAlter("Quit?");
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
