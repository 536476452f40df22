/*
 * Hosts the Unity player inside a landscape native activity and bridges it to the Kakao SDK, GCM
 * push, ADBrix tracking and a few device services. Results flow back to Unity only as string
 * messages sent with UnityPlayer.UnitySendMessage to the "KakaoManager" object, with multiple
 * fields joined by commas. Public Call* methods hop onto the UI thread with runOnUiThread and then
 * run a private worker of the same purpose. Login state is checked on every resume: stored tokens
 * lead to a local-user lookup ending in "success" or "ready", and no tokens sends "ready" at once.
 * The shared loginResponseHandler built in onCreate serves both Login and onActivityResult, so
 * both paths report through the same two callbacks.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity lifecycle events are forwarded to the UnityPlayer, and the activity is added as a GCM
 * status listener for exactly the span from onCreate to onDestroy.
 */
public class UnityActivity extends NativeActivity implements GCMManager.IStatusListener
{
	private UnityPlayer mUnityPlayer;     
	private View playerView;
	private Kakao kakao;
	/**
	 * Created once in onCreate and reused by Login and onActivityResult; onComplete reports
	 * "success" and onError reports "ready".
	 */
	private KakaoResponseHandler loginResponseHandler;
	/**
	 * Built lazily on the first link message and then kept; only its "message" entry changes
	 * between sends.
	 */
	private HashMap<String, Object> linkMessageMetaInfo;
	/**
	 * Holds two maps, one for "android" and one for "ios", each with an empty "executeurl"; it is
	 * passed unchanged to every sendMessage call.
	 */
	private ArrayList<Map<String, String>> metaInfo;
	
	/**
	 * Keeps the last string built by tokenCheck, in the form "token,CLIENT_ID,SDK_VER".
	 */
	private String szTokenCheck = "";  
	/**
	 * Sends the Kakao user id to the game server on a worker thread, so the network call never
	 * runs on the UI thread; Myinfo starts it after the user info arrives.
	 */
	public class AsyncRegGameID extends AsyncTask<Object, Void, Void>{
		@Override
		protected void onPreExecute() {
	
		} 
	
		@Override
		protected void onPostExecute(Void result) {
	
		}
	
		@Override
		protected Void doInBackground(Object... params) 
		{
			// The caller must pass exactly one String; any other type fails this cast inside
			// doInBackground.
			String GameID = (String)params[0];
			
			// The base URL can be overridden through the "princess.gameServer" system property;
			// the path is appended to whichever base is chosen.
			String postUrl = System.getProperty("princess.gameServer", "http://203.0.113.10:80") + "/RegistGameId.php";
			StringBuilder postParams = new StringBuilder();
			// Uri.encode percent-encodes each value, so ids containing '&' or '=' cannot break the
			// form body.
			postParams.append("szPhoneId="+Uri.encode(CallDeviceID()));
			
			postParams.append("&szGameId="+Uri.encode(GameID));
			postParams.append("&nGameType=2");			
			HttpNetwork.httpPostConnect(postUrl, postParams);
	
			
			return null;
	    }			
	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{  
		 // The window feature must be requested before content is added, which is why it comes
		 // ahead of super.onCreate and setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);    
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		 
		 kakao = KakaoManager.getKakao(getApplicationContext());   
		
		 setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

		 mUnityPlayer = new UnityPlayer(this);
		 if (mUnityPlayer.getSettings ().getBoolean ("hide_status_bar", true))    
		     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		 // The GLES mode is read from the player settings and defaults to 1, and 32-bit colour is
		 // turned off before init.
		 int glesMode = mUnityPlayer.getSettings().getInt("gles_mode",1);
		 boolean trueColor8888 = false;
		 mUnityPlayer.init(glesMode, trueColor8888);

		 playerView = mUnityPlayer.getView();
		 setContentView(playerView);
		 playerView.requestFocus();
		 
    	// The same two platform entries are rebuilt in sendMessage if this list is ever null.
    	metaInfo = new ArrayList<Map<String, String>>();
		Map<String, String> metaInfoAndroid = new HashMap<String, String>();
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("executeurl", ""); 
		metaInfo.add(metaInfoAndroid);
		
		Map<String, String> metaInfoIos = new HashMap<String, String>();
		metaInfoIos.put("os", "ios");
		metaInfoIos.put("executeurl", "");
		metaInfo.add(metaInfoIos);
    
		loginResponseHandler = new KakaoResponseHandler(getApplicationContext()) {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				moveToMain();
			}        
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				moveToLogin();
			} 
		};
 		
		// With no stored push token, GCM registration is forced. With a token, getPushInfo asks
		// the server first and registers only as its reply decides.
		GCMManager.getInstance().addListener(this);		
		if (TextUtils.isEmpty(kakao.getPushToken())) {
			GCMManager.getInstance().register(this, true);
		} else {
			getPushInfo();
		}		 
		 
	}    
	@Override
	protected void onDestroy()
	{     
		// The listener is removed before super.onDestroy so that no status change arrives on an
		// activity that is being torn down.
		GCMManager.getInstance().removeListener(this);
		
	     super.onDestroy();
	     mUnityPlayer.quit(); 
	}    
	/* pause */
	@Override protected void onPause()
	{
	     super.onPause();
	     
	     // Ends the ADBrix session that onResume starts, so each foreground span counts as one
	     // session.
	     ADBrixManager.endSession();   	
	     
	     mUnityPlayer.pause();
	     
	     // The player is quit here when the activity is finishing, and onDestroy quits it again
	     // later.
	     if(isFinishing())  
	     {
	    	 mUnityPlayer.quit();   
	     }	     
	}   
	/* resume */
	@Override protected void onResume()
	{   
		 super.onResume();     

		 ADBrixManager.startSession(this);
		 
		 mUnityPlayer.resume();    
		// Same check as CallAppStart. Stored tokens trigger a lookup of the local user, which ends
		// in "success" or "ready"; with no tokens Unity gets "ready" at once.
		if(kakao.hasTokens()) {
			localUser();    
		}
		else {
			UnityPlayer.UnitySendMessage("KakaoManager", "authentication", "ready");  
		}			
	}     
	  	
	private void localUser()  
	{  
		KakaoResponseHandler localUserHandler = new KakaoResponseHandler(getApplicationContext()) {
			// Counts retries for this handler only; each localUser call creates a new handler, so
			// the count starts at 0 every time.
			private int retries = 0;
			@Override
			public void onError( int httpStatus, int kakaoStatus, JSONObject result) {
				// Post-increment allows three retries: errors with retries at 0, 1 and 2 call
				// localUser again, and the fourth error (3 < 3 is false) goes to login. A -400
				// status skips both branches and sends nothing to Unity.
				if(kakaoStatus != -400) {
					if(retries++ < 3)
						kakao.localUser(this);
					else
						moveToLogin();
				}
			} 
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				moveToMain();
			}        
		};
		kakao.localUser(localUserHandler);
	} 

	/**
	 * Hands every activity result to the SDK with the shared login handler, so a login that
	 * finishes in another activity still reports "success" or "ready".
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		kakao.onActivityResult(requestCode, resultCode, data, this, loginResponseHandler);
	}
	 
	 
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
	    super.onConfigurationChanged(newConfig);
	    // Configuration changes are forwarded to the player only when the new orientation is not
	    // portrait, which matches the landscape lock set in onCreate.
	    if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
	      mUnityPlayer.configurationChanged(newConfig);
	    }
	}
 
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{

		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus); 
	}
	   
	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
		return mUnityPlayer.onKeyDown(keyCode, event);
	}	

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{	
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	/**
	 * Besides telling Unity "success", this records a first-time-experience event in ADBrix on
	 * every successful login or lookup.
	 */
	private void moveToMain() {
		UnityPlayer.UnitySendMessage("KakaoManager", "authentication", "success");
		ADBrixManager.firstTimeExperience("KaKaoTalkConnectSuccess");   
	}
	
	private void moveToLogin() { 
		UnityPlayer.UnitySendMessage("KakaoManager", "authentication", "ready");
	}
	

	/**
	 * The server push info decides whether GCM registration is forced. If the server token differs
	 * from the stored one, force is set to true even when need_reg is false. Any nonzero status or
	 * an error leaves registration untouched.
	 */
	private void getPushInfo() {
		kakao.getPushInfo(new KakaoResponseHandler(getApplicationContext()) {
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}
			
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				if (kakaoStatus == 0) {
					String pushToken = result.optString("push_token");
					String currentPushToken = kakao.getPushToken();
					boolean force = result.optBoolean("need_reg", false);
					if (!pushToken.equals(currentPushToken)) {
						force = true;
					}
					GCMManager.getInstance().register(UnityActivity.this, force);
				}
			}
		});
	}
	
	public void Myinfo()
	{
		kakao.localUser(new KakaoResponseHandler(getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// optString returns an empty string for a missing key, so a field may be empty but
				// the four-field shape stays the same.
				String szResult = result.optString("user_id");
				szResult += ',';
				szResult += result.optString("nickname");
				szResult += ',';
				szResult += result.optString("profile_image_url");
				if(result.optBoolean("message_blocked") == true)
					szResult += ',' + "1";
				else
					szResult += ',' + "0"; 
					
				UnityPlayer.UnitySendMessage("KakaoManager", "MyInfo", szResult);  
				
				
				AsyncRegGameID AsyncReg = new AsyncRegGameID();
				AsyncReg.execute(result.optString("user_id"));
			}
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}
		});		
	}
	
	/**
	 * Sends only the message-blocked flag, "1" or "0", to MyBlockMsg; errors send nothing.
	 */
	public void MyBlockMsg()
	{
		kakao.localUser(new KakaoResponseHandler(getApplicationContext()) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				String szResult = "";
				if(result.optBoolean("message_blocked") == true)
					szResult += "1";
				else
					szResult += "0"; 
					
				UnityPlayer.UnitySendMessage("KakaoManager", "MyBlockMsg", szResult);
				
			}
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}
		});
	} 
	
	/**
	 * Unity hears "logout" only on success; a failed logout is silent.
	 */
	public void Logout()
	{
		kakao.logout(new KakaoResponseHandler(UnityActivity.this) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage("KakaoManager", "authentication", "logout");
			}  
			   
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}      
		});  
	} 
	                            
	/**
	 * On success Unity gets "unregister" through the same authentication channel as login results.
	 */
	public void Unregister()  
	{        
		kakao.unregister(new KakaoResponseHandler(UnityActivity.this) {
			@Override    
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage("KakaoManager", "authentication", "unregister");
			}        
			
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}
		});  
	}    
		
	/**
	 * ClearFriends goes out before the request starts, so it always comes before any AddAppFriends
	 * entry from this call, even if the request later fails.
	 */
	private void getappFriends() {     
		UnityPlayer.UnitySendMessage("KakaoManager", "ClearFriends", "appFriends"); 
		kakao.friends(new KakaoResponseHandler(UnityActivity.this) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				// A reply without "app_friends_info" sends no entries, and array items that are
				// not objects are skipped.
				if (result.has("app_friends_info")) { 
					JSONArray friends = result.optJSONArray("app_friends_info");
					int n = friends.length();
					for(int i=0;i<n;i++) { 
						JSONObject obj = friends.optJSONObject(i);
						if(obj != null) {
							String szResult = obj.optString("user_id");
							szResult += ',';
							szResult += obj.optString("nickname");
							szResult += ',';
							szResult += obj.optString("profile_image_url");
							if(obj.optBoolean("message_blocked") == true)
								szResult += ',' + "1";
							else
								szResult += ',' + "0";
							
							UnityPlayer.UnitySendMessage("KakaoManager", "AddAppFriends", szResult);   
						}
					}
				}
			}      
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}      
		});
	}        
	
	/**
	 * Each entry gets a fifth field compared with the app-friends list: "1" when supported_device
	 * is true. An example entry is "7,Bo,url,0,1".
	 */
	private void getFriends() {  
		
		UnityPlayer.UnitySendMessage("KakaoManager", "ClearFriends", "Friends");
		kakao.friends(new KakaoResponseHandler(UnityActivity.this) {
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				if (result.has("friends_info")) {
					JSONArray friends = result.optJSONArray("friends_info");
					int n = friends.length();
					for(int i=0;i<n;i++) {
						JSONObject obj = friends.optJSONObject(i);
						if(obj != null)
						{
							String szResult = obj.optString("user_id");
							szResult += ',';
							szResult += obj.optString("nickname"); 
							szResult += ',';
							szResult += obj.optString("profile_image_url");
							if(obj.optBoolean("message_blocked") == true)
								szResult += ',' + "1";
							else
								szResult += ',' + "0";
							if(obj.optBoolean("supported_device") == true)
								szResult += ',' + "1"; 
							else
								szResult += ',' + "0";
							
							UnityPlayer.UnitySendMessage("KakaoManager", "AddFriends", szResult); 
						}
					}                         
				}  
			} 
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
			}
		});   
	}

	/**
	 * friendId is final because the success callback echoes it to Unity as the msg_result
	 * argument.
	 */
	private void sendMessage(final String friendId, String text) {
		if(metaInfo == null) {
			metaInfo = new ArrayList<Map<String, String>>();
			Map<String, String> metaInfoAndroid = new HashMap<String, String>();
			metaInfoAndroid.put("os", "android");
			metaInfoAndroid.put("devicetype", "phone");
			metaInfoAndroid.put("executeurl", "");
			metaInfo.add(metaInfoAndroid);
			
			Map<String, String> metaInfoIos = new HashMap<String, String>();
			metaInfoIos.put("os", "ios");
			metaInfoIos.put("executeurl", "");
			metaInfo.add(metaInfoIos);
		}
		kakao.sendMessage(getApplicationContext(), new KakaoResponseHandler(UnityActivity.this) {

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage("KakaoManager", "msg_result", friendId);
				
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				// optInt gives 0 when the reply has no "status", so Unity may receive "0" here.
				UnityPlayer.UnitySendMessage("KakaoManager", "msg_error", String.valueOf(result.optInt("status")));
			}
		}, friendId, false, text, metaInfo);
		
	}
	
	/**
	 * The shared meta map is updated with this call's text before the send, so each request
	 * carries the latest message.
	 */
	private void sendLinkMessage(String friendId, String DefText, String infoId) {
		if(linkMessageMetaInfo == null) {
			linkMessageMetaInfo = new HashMap<String, Object>();
			linkMessageMetaInfo.put("image", null);
			linkMessageMetaInfo.put("nickname", "");
			linkMessageMetaInfo.put("executeurl", "");
		}
		linkMessageMetaInfo.put("message", DefText);

		kakao.sendLinkMessage(getApplicationContext(), new KakaoResponseHandler(UnityActivity.this) {

			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				MessageUtil.alert(UnityActivity.this, "onComplete", "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}

			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				MessageUtil.alert(UnityActivity.this, "onError", "httpStatus: " + httpStatus+ ", kakaoStatus: " + kakaoStatus + ", result: " + result);
			}
		}, friendId, infoId, linkMessageMetaInfo);
	}
	

	/**
	 * An empty or null file name, or a file that BitmapFactory cannot decode, gives a null bitmap
	 * that is passed on to the story activity. Both outcomes report the reply's "status" to
	 * post_result.
	 */
	private void PostStory(String szFilename) {  
		Log.i("Mgame","PMM_PostStory1");  
		Bitmap bitmap = null;
		if (szFilename != null && szFilename.length() > 0) {
			bitmap = BitmapFactory.decodeFile(szFilename); 
		}
		// The handler uses the application context, while the activity class and this activity go
		// to the SDK to start the story screen.
		kakao.startPostStoryActivity(new KakaoResponseHandler(getApplicationContext()) {	
			
			@Override
			public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage("KakaoManager", "post_result", result.optString("status"));				
				Logger.getInstance().e("Unity", "postStory() onError!!!!!!!!!! result: " + result);
			}
			@Override
			public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				UnityPlayer.UnitySendMessage("KakaoManager", "post_result", result.optString("status"));
			}

		}, UnityActivity.this, PostStoryActivity.class, bitmap); 
	}
	
	
	@Override
	public void onStatusChanged(boolean registered) {
	}
	

	private void PushUnRegister() {
		GCMManager.getInstance().unregister(UnityActivity.this);
	}
	
	private void PushRegister() {
		GCMManager.getInstance().register(UnityActivity.this, true);		
	}
	
	private void PushAlert() {
		togglePushAlert();
	}
	
	/**
	 * Looks up the logged-in user's id and then pushes a fixed test message and payload to that
	 * same id.
	 */
	private void PushMe() {
		 kakao.localUser(new KakaoResponseHandler(UnityActivity.this) {
	            @Override
	            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
	                pushMe(result.optString("user_id"));
	            }

	            @Override
	            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
	                MessageUtil.alert(UnityActivity.this, "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
	            }
	        });
	}
	
	private void pushMe(String friendId) {
		kakao.sendPushMessage(friendId, "안녕하세요!", "{\"friend_id\":1, \"gift_count\":2}", new KakaoResponseHandler(UnityActivity.this) {
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                MessageUtil.alert(UnityActivity.this, "onComplete", "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                MessageUtil.alert(UnityActivity.this, "onError", "httpStatus: " + httpStatus+ ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }
        });
	} 
	 
	/**
	 * Toggling only happens when a push token exists. The new state is the opposite of the SDK's
	 * current flag, and the alert after success reads the flag back from the SDK.
	 */
	private void togglePushAlert() {
		if (!TextUtils.isEmpty(kakao.getPushToken())) {
			boolean pushAlert = !kakao.isPushAlert();
			kakao.setPushAlert(pushAlert, new KakaoResponseHandler(getApplicationContext()) {
				@Override 
				protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
					MessageUtil.alert(UnityActivity.this, "onError", "httpStatus: " + httpStatus+ ", kakaoStatus: " + kakaoStatus + ", result: " + result);
				}

				@Override   
				protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
					if (kakaoStatus == 0) {
						MessageUtil.alert(UnityActivity.this, "pushAlert : " + String.valueOf(kakao.isPushAlert()));
					}
				}
			});
		}
	}
	
	/**
	 * The JSON payload is fixed; only the recipient and text come from the caller.
	 */
	private void sendPush(String friendId, String text) {
		kakao.sendPushMessage(friendId, text, "{\"friend_id\":1, \"gift_count\":2}", new KakaoResponseHandler(UnityActivity.this) {
            @Override
            public void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
                MessageUtil.alert(UnityActivity.this, "onComplete", "httpStatus: " + httpStatus + ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }

            @Override
            public void onError(int httpStatus, int kakaoStatus, JSONObject result) {
                MessageUtil.alert(UnityActivity.this, "onError", "httpStatus: " + httpStatus+ ", kakaoStatus: " + kakaoStatus + ", result: " + result);
            }
        });
	}

	/**
	 * Both authorize and login get the shared handler, so whichever one finishes calls moveToMain
	 * or moveToLogin.
	 */
	private void Login() {
		kakao.authorize(loginResponseHandler);
		kakao.login(UnityActivity.this, loginResponseHandler);
	} 
	  
	/**
	 * Reports "true" when the allowed providers text contains "gps" and "check" otherwise. Any
	 * exception, including one raised by indexOf on a null string, reports "exception".
	 */
	private void CheckGPS()
	{
		String szProviders = "";
		
		try{
			szProviders = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if(szProviders.indexOf("gps", 0) < 0)
			{
				UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService", "check");
			}
			else
			{
				UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService", "true");
			}
			
		}catch(Exception e){
			UnityPlayer.UnitySendMessage("KakaoManager", "GpsCheckService", "exception");
		}
	}   
	
	private void GpsSetting()
	{ 
		Intent gpsintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);   
		this.startActivity(gpsintent);		
	}
	
	/**
	 * Moves the task to the back and then kills this process, so no code after killProcess runs;
	 * AppQuit does the same steps.
	 */
	private void ReStart()
	{
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());		   
	}
	   
	private void AppQuit()
	{
		moveTaskToBack(true);
		android.os.Process.killProcess(android.os.Process.myPid());
				
	}
    
	/**
	 * Caches this app's pid in a one-element array, the form getProcessMemoryInfo takes. The value
	 * -1 means no matching process was found.
	 */
	private int [] myPid = null;
	private void GetMemoryInfo() {		
		ActivityManager activityManager = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
		
		// The process list is scanned only on the first call. If no name matches, -1 is cached and
		// later calls skip the scan and the memory query.
		if(myPid == null) {
			myPid = new int[1];
			myPid[0] = -1;
			List<ActivityManager.RunningAppProcessInfo> procs = activityManager.getRunningAppProcesses();
			String packageName = getPackageName();
			// When more than one process has the package name, the last match in the list wins.
			for(ActivityManager.RunningAppProcessInfo proc : procs) {
				if(proc.processName.equals(packageName))
					myPid[0] = proc.pid;
			}
		}
		
		if(myPid != null && myPid[0] != -1) { 
			Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(myPid);
			if(memoryInfoArray != null) {         
				// Total PSS is in kilobytes; one pid is queried, so index 0 is its entry.
				UnityPlayer.UnitySendMessage("KakaoManager", "MemCheck", Integer.toString(memoryInfoArray[0].getTotalPss()));
			}
		}		
	}
	
	private void GalleryAddPic(String szUrl)
	{
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse(szUrl)));  //앨범과 미디어 갱신을 위해   
	}

	/**
	 * Reads the stored access token, which is empty if absent, and sends "token,CLIENT_ID,SDK_VER"
	 * to TokenCheck; a missing token gives a string that starts with a comma.
	 */
	private void tokenCheck() {
		SharedPreferences pref = getSharedPreferences("pm.auth.pref.key", Context.MODE_PRIVATE);
		szTokenCheck = pref.getString("access_token", "");
		szTokenCheck += ',';
		szTokenCheck +=	C.CLIENT_ID;
		szTokenCheck += ',';
		szTokenCheck += C.SDK_VER;
		UnityPlayer.UnitySendMessage("KakaoManager","TokenCheck",szTokenCheck);
	}   
	
	/**
	 * Each Call* wrapper below posts its work with runOnUiThread, so SDK calls, dialogs and
	 * activity starts run on the UI thread whatever thread calls the wrapper.
	 */
	public void CallTokenCheck(){    
		runOnUiThread(new Runnable() {
		    public void run() {
		    	tokenCheck();
		    }
		  });
	}

	public void CallMemoryInfo(){
		runOnUiThread(new Runnable() {
		    public void run() {     
		    	GetMemoryInfo();
		    }
		  });
	}
	
	public void CallQuitAlter(final String msg){
		runOnUiThread(new Runnable() {
		    public void run() {
		    	CommonUtilities.alert(UnityActivity.this,msg);    
		    }
		  });
	}
	
	public void CallResponseAlter(final String msg,final String response){
		runOnUiThread(new Runnable() {
		    public void run() {
		    	CommonUtilities.alertResponse(UnityActivity.this, msg, response);  
		    }
		  });
	}
	
	public void CallResponseAlterOK(final String msg,final String response){
		runOnUiThread(new Runnable() {
		    public void run() {
		    	CommonUtilities.alertResponseOk(UnityActivity.this, msg, response);    
		    }
		  });
	}
	
	public void CallLogin(){
		runOnUiThread(new Runnable() {
			public void run() {
				Login();
			}
		});
	}
	
	public void CallLogout(){
		runOnUiThread(new Runnable() {
			public void run() {
				Logout();    
			}
		});
	}
	
	public void CallUnregister(){
		runOnUiThread(new Runnable() {
			public void run() {
				Unregister();    
			}
		});
	}
	
	public void CallMyinfo(){
		runOnUiThread(new Runnable() {
			public void run() {
				Myinfo();
			}
		});
	}	
	
	public void CallAppFriends(){
		runOnUiThread(new Runnable() {
			public void run() {
				getappFriends();
			}
		});
	}
	
	public void CallFriends(){
		runOnUiThread(new Runnable() {
			public void run() {
				getFriends();
			}
		});
	}
	
	public void CallPostKakaoStory(final String szFileName,final String szText){
		runOnUiThread(new Runnable() {
			public void run() {
				// The text is stored before PostStory runs, within the same UI-thread task.
				C.szPost = szText;
				PostStory(szFileName);
			}
		});
	}
	 
	public void CallPushUnRegister(){
		runOnUiThread(new Runnable() {
			public void run() {
				PushUnRegister();    
			}
		});
	} 
	
	public void CallPushRegister(){
		runOnUiThread(new Runnable() {
			public void run() {
				PushRegister();    
			}
		});
	}	
	
	public void CallPushAlert(){
		runOnUiThread(new Runnable() {
			public void run() {
				PushAlert();  
			}
		});
	}	
	
	public void CallPushMe(){
		runOnUiThread(new Runnable() {
			public void run() {
				PushMe();
			}
		});
	}
	
	public void CallSendMessage(final String Id, final String msg ){
		runOnUiThread(new Runnable() {
			public void run() {
				sendMessage(Id,msg);
			}
		});
	}	
	
	public void CallSendLinkMessage(final String Id, final String template, final String infoId ){
		runOnUiThread(new Runnable() {
			public void run() {
				sendLinkMessage(Id, template, infoId);
			}
		});
	}	

	public void CallSendPush(final String Id, final String msg ){
		runOnUiThread(new Runnable() {    
			public void run() {   
				sendPush(Id,msg);
			}
		});
	}
	
	public void CallCheckGps() {
		runOnUiThread(new Runnable() {    
			public void run() {   
				CheckGPS();
			}
		});	
	}
	
	public void CallGpsSetting() {
		runOnUiThread(new Runnable() {    
			public void run() {   
				GpsSetting();
			}
		});	
	}
	
	public void CallReStart() {
		runOnUiThread(new Runnable() {    
			public void run() {   
				ReStart();
			}
		});	
	} 
	
	public void CallAppQuit() {
		runOnUiThread(new Runnable() {    
			public void run() {   
				AppQuit();
			}
		});	
	}
	 
	public void CallGalleryAddPic(final String szUrl) {
		runOnUiThread(new Runnable() {    
			public void run() {   
				GalleryAddPic(szUrl);
			}
		});	
	}
	
	/**
	 * Repeats the token check from onResume so the login flow can be started again on demand.
	 */
	public void CallAppStart() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(kakao.hasTokens()) {
					localUser();    
				}
				else {
					UnityPlayer.UnitySendMessage("KakaoManager", "authentication", "ready");  
				}		
			}
		});
	}
	
	/**
	 * Runs synchronously on the caller's thread and returns the result rather than messaging
	 * Unity: 1 if "gps" is listed, 0 if not or if the setting is null.
	 */
	public int CallCheckGps2() {
		
		String szProviders = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if(szProviders == null || szProviders.indexOf("gps", 0) < 0)
			return 0;
		else
			return 1;
	}
	
	public void CallMyBlockMsg(){
		runOnUiThread(new Runnable() {
			public void run() {
				MyBlockMsg();
			}
		});
	}	
	
	public String CallDeviceID(){

		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		String szPhoneId = null;
		try {
			szPhoneId = tm.getDeviceId();
		} catch(SecurityException e) { // no right to the phone's id: ANDROID_ID stands in
		}
		// A null id, whether from the caught exception or from the manager, falls back to
		// ANDROID_ID.
		if(szPhoneId != null)
			return szPhoneId;
		else  
			return Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);

	}
	  
	// ADBrix 
	public void ADBrixEndSession()
	{
		// These ADBrix wrappers call the tracking API directly on the caller's thread, unlike the
		// runOnUiThread wrappers above.
		ADBrixManager.endSession();
	}
	
	public void ADBrixStartSession()   
	{ 
		ADBrixManager.startSession(this);   
	} 
	   
	public void ADBrixBuying(String q)  
	{   
		ADBrixManager.buy(q);
	}     
	   
	public void ADBrixRetention(String q)  
	{
		ADBrixManager.retention(q); 
	}
	
	public void ADBrixFirstTimeExperience(String q)
	{
		ADBrixManager.firstTimeExperience(q);  
	}
}
