/*
 * Splash screen that shows activity_splash and, after a 1000 ms delay posted on a Handler, opens
 * StartActivity and finishes itself.
 */
package com.brarimex.nbgy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class MainActivity extends Activity {
	private Handler handler = new Handler();
	private Runnable toStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);
		toStart = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MainActivity.this,StartActivity.class);
				MainActivity.this.startActivity(intent);
				// Finishing removes the splash from the back stack, so pressing back in
				// StartActivity does not return here.
				MainActivity.this.finish();
			}
		};
		handler.postDelayed(toStart, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving the splash early cancels the start screen.
		handler.removeCallbacks(toStart);
		super.onDestroy();
	}
}
