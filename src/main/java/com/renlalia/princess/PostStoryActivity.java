/*
 * Screen where the user edits and posts a story: it shows the picture passed in the intent, if
 * there is one, fills the text field with C.szPost, and when post is pressed sends the edited text
 * and picture to Kakao and closes.
 */
package com.renlalia.princess;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.kakao.api.Kakao;

public class PostStoryActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_story);
		final Bitmap image = getIntent().getParcelableExtra(Kakao.EXTRA_IMAGE);
		// Without a picture the ImageView keeps its layout's drawable, which MessageTest checks is
		// a GradientDrawable.
		if (image != null)
			((ImageView) findViewById(R.id.image)).setImageBitmap(image);
		final EditText text = (EditText) findViewById(R.id.text);
		text.setText(C.szPost);
		findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result goes to the handler kept by Kakao's startPostStoryActivity, not to
				// this screen, and finish runs straight after, whatever the answer.
				KakaoManager.getKakao(getApplicationContext()).postStory(text.getText().toString(), image);
				finish();
			}
		});
	}
}
