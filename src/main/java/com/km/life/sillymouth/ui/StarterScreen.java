/*
 * Start menu that lets the user pick one of three mouth styles, each setting SillyMouth.type
 * before launching that activity. Other buttons open a store listing or the more-apps screen, and
 * the back key leads to AppsScreen.
 */
package com.km.life.sillymouth.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dexati.adclient.Dexati;
import com.km.life.sillymouth.R;

public class StarterScreen extends Activity {
	private static final String TAG = "KM";
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.imagepicker);
		// Initializes the ad client with this activity before the ad view in the layout is wired
		// up.
		Dexati.initialize(this); 
	    RelativeLayout makerAppAd=findViewById(R.id.makerappad);
	    makerAppAd.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		// Opens the store listing through a market URI; FLAG_ACTIVITY_NEW_TASK starts it
	    		// in its own task.
	    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.maker.babyboy"));
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            StarterScreen.this.startActivity(intent);
	    	}
		});
	    
	    
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back opens AppsScreen and finishes this screen instead of leaving; returning true stops
    	// the default handling.
    	if (keyCode== KeyEvent.KEYCODE_BACK) {
    		startActivity(new Intent(this,AppsScreen.class));
    		finish();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }
	
	  public void onBabyMaker(View v) {
		   
		      
	    	
	    	Intent intent = new Intent(Intent.ACTION_VIEW,
	    			Uri.parse("market://details?id=com.km.maker.babyboy"));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(intent);


		}

	  public void onMouth1(View v) {
		  // type is static, so the choice reaches the next SillyMouth loader without intent
		  // extras.
		  SillyMouth.type=1;
		  startActivity(new Intent(this,SillyMouth.class));
		  }
	  public void onMouth2(View v) {
		  SillyMouth.type=2;
		  startActivity(new Intent(this,SillyMouth.class));
		  }
	  public void onMouth3(View v) {
		  SillyMouth.type=3;
		  startActivity(new Intent(this,SillyMouth.class));
		  }
	  public void moreApps(View v){
			Log.v(TAG,"Select More Apps");
			startActivity(new Intent(this,MoreApps.class));
			// Unlike SillyMouth.moreApps, this one also finishes the current screen.
			finish();
	    }
}
