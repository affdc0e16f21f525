package com.hg.android.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.jallatro.ninjaherocats.qq.R;

public class LogActivity extends Activity {
	public ImageView logview;

	Handler JF_OC_handler = new Handler() {
		public void handleMessage(Message paramMessage) {

		}
	};
	int lefttime = 0;

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		Window localWindow = getWindow();
		// 1024 is FLAG_FULLSCREEN and 128 is FLAG_KEEP_SCREEN_ON.
		localWindow.setFlags(1024, 1024);
		localWindow.setFlags(128, 128);

		setContentView(R.layout.log);
		this.logview = ((ImageView) findViewById(R.id.startlogo));

		// The first run happens at once and sets lefttime to 1. The second, 1500 ms later, sets it
		// to 2 and leaves, so the logo shows for about 1.5 s.
		JF_OC_handler.post(this.CD_OC_Runnable);
	}

	protected void onDestroy() {
		super.onDestroy();
		// a splash that is left early starts nothing later
		JF_OC_handler.removeCallbacks(this.CD_OC_Runnable);
	}

	public void go() {
		 startActivity(new Intent(LogActivity.this, Application.class));
	}

	Runnable CD_OC_Runnable = new Runnable() {
		public void run() {
			try {

				lefttime++;
				if (lefttime < 2) {
					JF_OC_handler.postDelayed(CD_OC_Runnable, 1500L);
				} else if (lefttime == 2) {
					JF_OC_handler.removeCallbacks(CD_OC_Runnable);
					go();
					finish();
				} else if (lefttime >= 3) {
					JF_OC_handler.removeCallbacks(CD_OC_Runnable);
					go();
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
