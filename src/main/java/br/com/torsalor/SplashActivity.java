/*
 * Shows the splash layout for three seconds, then opens LoginActivity and finishes, so back does
 * not return to the splash.
 */
package br.com.torsalor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_entrada);
		// The Handler is bound to the main thread's looper, so the Runnable runs there after 3000
		// ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mostrarMainActivity();
			}
		}, 3000);
	}

	private void mostrarMainActivity() {
		Intent it = new Intent(this, LoginActivity.class);
		startActivity(it);
		finish();
	}
}
