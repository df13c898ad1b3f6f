/*
 * Shows the moreapps layout, and onBabyMaker sends a view intent for one fixed market listing. The
 * tests reach onBabyMaker by clicking the layout's babymaker view, both here and in AppsScreen,
 * which inherits all of this.
 */
package com.km.life.sillymouth.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.km.life.sillymouth.R;

/**
 * Shows the maker's other app and opens its store listing.
 */
public class MoreApps extends Activity {
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.moreapps);
	}

	public void onBabyMaker(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.maker.babyboy"));
		// setFlags replaces every flag, so the intent carries exactly FLAG_ACTIVITY_NEW_TASK,
		// which StarterScreenTest compares for equality.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
