package com.renlalia.princess;

import android.content.Context;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;

public class KakaoManager
{
	static Kakao kakao;

	// The one Kakao of the app. Its token is kept in "pm.auth.pref.key" and handed back on the next start.
	public static synchronized Kakao getKakao(Context context) {
		if (kakao == null) {
			// The application context keeps this process-wide object from holding an activity.
			final SharedPreferences pref = context.getApplicationContext().getSharedPreferences("pm.auth.pref.key", Context.MODE_PRIVATE);
			kakao = new Kakao(C.CLIENT_ID);
			// The token is set before the listener, so restoring it does not write it back.
			kakao.setAccessToken(pref.getString("access_token", null));
			kakao.setTokenListener(new Kakao.TokenListener() {
				public void onTokenChanged(String accessToken) {
					// A null token, as on logout, removes the key, so the next start finds none.
					pref.edit().putString("access_token", accessToken).commit();
				}
			});
		}
		return kakao;
	}
}
