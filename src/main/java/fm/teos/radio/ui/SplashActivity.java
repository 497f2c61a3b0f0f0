/*
 * Shows the splash layout, then after a delay starts MainActivity and finishes itself so that Back
 * does not return to the splash.
 */
package fm.teos.radio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import fm.teos.radio.R;

public class SplashActivity extends AppCompatActivity {

	/**
	 * The delay in milliseconds before MainActivity opens.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 1000;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		startMainActivity();
	}

	private void startMainActivity() {
		handler.postDelayed(() -> {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}, SPLASH_DISPLAY_LENGTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash screen early opens nothing.
		handler.removeCallbacksAndMessages(null);
	}
}
