package com.renlalia.princess;

public class C
{
	// Placeholders: the app's own ids from the Kakao and GCM consoles go here.
	public static final String CLIENT_ID = "00000000000000000";
	public static final String GCM_SENDER_ID = "000000000000";
	/**
	 * Goes to the game in the TokenCheck answer, after the client id and a comma.
	 */
	public static final String SDK_VER = "1.0";

	// The text that PostStoryActivity offers for the story post; the game sets it.
	public static String szPost = "";
}
