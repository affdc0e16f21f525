/*
 * Shows a full-screen splash that keeps the screen on, then starts the Application activity and
 * finishes itself. onCreate posts countdownRunnable at once, and the runnable reposts itself until
 * its counter reaches two.
 */
package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jallatro.ninjaherocats.qq.R;

public class LogActivity extends Activity {
	public ImageView logview;

	Handler handler = new Handler();
	int lefttime = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.log);
		this.logview = (ImageView) findViewById(R.id.startlogo);

		handler.post(this.countdownRunnable);
	}

	protected void onDestroy() {
		super.onDestroy();
		// a splash that is left early starts nothing later
		handler.removeCallbacks(this.countdownRunnable);
	}

	public void go() {
		 // Only launches the next activity; the runnable calls finish right after, so the splash
		 // leaves the back stack.
		 startActivity(new Intent(LogActivity.this, Application.class));
	}

	Runnable countdownRunnable = new Runnable() {
		public void run() {
			try {

				// First run: lefttime becomes 1, below 2, so it reposts after 1500 ms; second run:
				// lefttime is 2, so it launches and finishes, about 1.5 seconds after onCreate.
				lefttime++;
				if (lefttime < 2) {
					handler.postDelayed(countdownRunnable, 1500L);
				} else if (lefttime == 2) {
					handler.removeCallbacks(countdownRunnable);
					go();
					finish();
				} else if (lefttime >= 3) {
					handler.removeCallbacks(countdownRunnable);
					go();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
