// Stand-in for Kakao's sign-in and social service, plain. It holds in memory what Kakao's server
// would: the local user and friends (set through serve), the tokens it issued, the push token and
// the push alert flag. Sign-in starts an activity for result in the KakaoTalk app's place; every
// other call answers its handler at once.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Kakao
{
	public static final int LOGIN_REQUEST = 0x4B4B;
	public static final String ACTION_LOGIN = "com.kakao.api.action.LOGIN";
	public static final String EXTRA_CODE = "code";
	public static final String EXTRA_IMAGE = "image";

	public interface TokenListener {
		void onTokenChanged(String accessToken);
	}

	private static JSONObject user = new JSONObject();
	private static JSONObject friends = new JSONObject();
	private static final Set<String> issued = new HashSet<String>();
	private static String pushToken = "";
	private static boolean pushAlert = true;

	/** Sets what the server holds: the local user, and its friends as {"app_friends_info": [...], "friends_info": [...]}. */
	public static void serve(JSONObject localUser, JSONObject friendsInfo) {
		user = localUser;
		friends = friendsInfo;
		issued.clear();
		pushToken = "";
		pushAlert = true;
	}

	private final String clientId;
	private String accessToken;
	private TokenListener tokenListener;
	private KakaoResponseHandler storyHandler;

	public Kakao(String clientId) {
		this.clientId = clientId;
	}

	public void setTokenListener(TokenListener listener) {
		tokenListener = listener;
	}

	public void setAccessToken(String token) {
		accessToken = token;
		if (tokenListener != null)
			tokenListener.onTokenChanged(token);
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(accessToken);
	}

	/** The sign-in that login starts asks for the authorization; its answer comes through onActivityResult. */
	public void authorize(KakaoResponseHandler handler) {
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		activity.startActivityForResult(new Intent(ACTION_LOGIN).putExtra("client_id", clientId), LOGIN_REQUEST);
	}

	/** The sign-in's answer: RESULT_OK with a code gives a new token; anything else is a cancel. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
		if (requestCode != LOGIN_REQUEST)
			return;
		if (resultCode != Activity.RESULT_OK || data == null || TextUtils.isEmpty(data.getStringExtra(EXTRA_CODE)) || !user.has("user_id")) {
			fail(handler, 401, -1, "login canceled");
			return;
		}
		String token = UUID.randomUUID().toString();
		issued.add(token);
		setAccessToken(token);
		answer(handler, json("access_token", token));
	}

	public void localUser(KakaoResponseHandler handler) {
		if (signedIn(handler))
			answer(handler, user);
	}

	public void friends(KakaoResponseHandler handler) {
		if (signedIn(handler))
			answer(handler, friends);
	}

	public void logout(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			issued.remove(accessToken);
			setAccessToken(null);
			answer(handler, json("status", 0));
		}
	}

	/** Unlinks the app from the account: every token it was issued is revoked. */
	public void unregister(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			issued.clear();
			setAccessToken(null);
			answer(handler, json("status", 0));
		}
	}

	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverId, boolean secure, String message, ArrayList<Map<String, String>> metaInfo) {
		deliver(handler, receiverId, true, "message " + message + " " + metaInfo);
	}

	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId, HashMap<String, Object> metaInfo) {
		deliver(handler, receiverId, true, "link message " + templateId + " " + metaInfo);
	}

	/** A push to the signed-in user or to one of its friends. */
	public void sendPushMessage(String receiverId, String message, String customField, KakaoResponseHandler handler) {
		deliver(handler, receiverId, false, "push " + message + " " + customField);
	}

	public String getPushToken() {
		return pushToken;
	}

	public void registerPushToken(KakaoResponseHandler handler, String token) {
		pushToken = token;
		Log.i("Kakao", "push token " + token);
		answer(handler, json("push_token", token));
	}

	public void deregisterPushToken(KakaoResponseHandler handler) {
		registerPushToken(handler, "");
	}

	public void getPushInfo(KakaoResponseHandler handler) {
		answer(handler, json("push_token", pushToken, "need_reg", pushToken.length() == 0));
	}

	public boolean isPushAlert() {
		return pushAlert;
	}

	public void setPushAlert(boolean alert, KakaoResponseHandler handler) {
		pushAlert = alert;
		answer(handler, json("push_alert", alert));
	}

	/** Keeps the handler that the post will answer, and opens the post's activity with the picture. */
	public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<? extends Activity> postActivity, Bitmap image) {
		storyHandler = handler;
		activity.startActivity(new Intent(activity, postActivity).putExtra(EXTRA_IMAGE, image));
	}

	public void postStory(String content, Bitmap image) {
		if (signedIn(storyHandler)) {
			Log.i("Kakao", "story " + content + (image == null ? "" : " with a " + image.getWidth() + "x" + image.getHeight() + " picture"));
			answer(storyHandler, json("status", 0));
		}
	}

	private void deliver(KakaoResponseHandler handler, String receiverId, boolean message, String what) {
		if (!signedIn(handler))
			return;
		JSONObject receiver = message || !receiverId.equals(user.optString("user_id")) ? friend(receiverId) : user;
		if (receiver == null)
			fail(handler, 404, -404, "no such friend: " + receiverId);
		else if (message && receiver.optBoolean("message_blocked"))
			fail(handler, 403, -403, "messages blocked by " + receiverId);
		else {
			Log.i("Kakao", what + " to " + receiverId);
			answer(handler, json("status", 0));
		}
	}

	private static JSONObject friend(String id) {
		for (String list : new String[] {"app_friends_info", "friends_info"}) {
			JSONArray array = friends.optJSONArray(list);
			for (int i = 0; array != null && i < array.length(); i++) {
				if (id.equals(array.optJSONObject(i).optString("user_id")))
					return array.optJSONObject(i);
			}
		}
		return null;
	}

	private boolean signedIn(KakaoResponseHandler handler) {
		if (accessToken != null && issued.contains(accessToken))
			return true;
		fail(handler, 401, -400, "no valid token");
		return false;
	}

	private static void answer(KakaoResponseHandler handler, JSONObject result) {
		handler.onStart();
		handler.onComplete(200, 0, result);
	}

	private static void fail(KakaoResponseHandler handler, int httpStatus, int status, String message) {
		handler.onStart();
		handler.onError(httpStatus, status, json("status", status, "message", message));
	}

	private static JSONObject json(Object... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put((String) pairs[i], pairs[i + 1]);
		return new JSONObject(map);
	}
}
