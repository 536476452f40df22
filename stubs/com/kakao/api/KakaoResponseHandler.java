// Stand-in for Kakao's answer to a call: onComplete, or onError with a JSON that carries "status".
package com.kakao.api;

import android.content.Context;

import org.json.JSONObject;

public abstract class KakaoResponseHandler
{
	public KakaoResponseHandler(Context context) {
	}

	protected void onStart() {
	}

	protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

	protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);
}
