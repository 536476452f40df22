/*
 * Keeps this device's push token at Kakao in step with the GCM registration id, and tells
 * listeners when a register or unregister request completes. register asks GCMRegistrar for the id
 * and hands it to Kakao when forced or when Kakao holds a different token. unregister deregisters
 * at Kakao and then at GCM. Both use one handler kind whose onComplete calls every listener with
 * true or false; on an error the handler only logs, and listeners hear nothing.
 */
package com.renlalia.princess;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GCMManager
{
	public interface IStatusListener {
		void onStatusChanged(boolean registered);
	}

	private static GCMManager instance;
	private final List<IStatusListener> listeners = new ArrayList<IStatusListener>();

	public static synchronized GCMManager getInstance() {
		if (instance == null)
			instance = new GCMManager();
		return instance;
	}

	public void addListener(IStatusListener listener) {
		listeners.add(listener);
	}

	public void removeListener(IStatusListener listener) {
		listeners.remove(listener);
	}

	// Registers the device's id as Kakao's push token when forced or when Kakao holds another.
	public void register(Context context, boolean force) {
		String registrationId = GCMRegistrar.register(context, C.GCM_SENDER_ID);
		Kakao kakao = KakaoManager.getKakao(context);
		// After an unregister Kakao holds "" and GCM hands out a new id, so the ids differ and the
		// token is sent; on a later start with the same id and no force, nothing is sent.
		if (force || !registrationId.equals(kakao.getPushToken()))
			kakao.registerPushToken(statusHandler(context, true), registrationId);
	}

	public void unregister(Context context) {
		KakaoManager.getKakao(context).deregisterPushToken(statusHandler(context, false));
		GCMRegistrar.unregister(context);
	}

	private KakaoResponseHandler statusHandler(Context context, final boolean registered) {
		return new KakaoResponseHandler(context) {
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// Loops over a copy, so a listener may add or remove listeners from inside
				// onStatusChanged without a ConcurrentModificationException.
				for (IStatusListener listener : new ArrayList<IStatusListener>(listeners))
					listener.onStatusChanged(registered);
			}

			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Logger.getInstance().e("GCMManager", "push token not changed: " + result);
			}
		};
	}
}
