/*
 * On each tap of the sign-in button, stores the platform URL, the e-mail and the password in the
 * default SharedPreferences, then asks MainApplication for the session; MainApplication signs in
 * with those stored values. On success it sets "authenticated", opens MainActivity and finishes.
 * On failure it marks the password field. At start, a stored "authenticated" flag goes straight to
 * signing in with the values saved earlier.
 */
package br.com.torsalor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Signs in to the platform with e-mail and password. The password is kept under the key "" that
 * MapFragment reads and logout clears; "authenticated" lets the next start sign in by itself.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText senha;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = (EditText) findViewById(R.id.email);
        senha = (EditText) findViewById(R.id.senha);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.entrar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes to disk later but updates the in-memory preferences at once. That
                // is why MainApplication sees the new values when entrar() runs right after.
                preferences.edit()
                        .putString("url", getString(R.string.url_plataforma))
                        .putString("email", email.getText().toString())
                        .putString("", senha.getText().toString())
                        .apply();
                entrar();
            }
        });

        // Only an earlier successful sign-in sets this flag, and the credentials stored then are
        // reused.
        if (preferences.getBoolean("authenticated", false)) {
            entrar();
        }
    }

    private void entrar() {
        ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                // The flag is set only after the platform accepted the credentials.
                preferences.edit().putBoolean("authenticated", true).apply();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public boolean onFailure() {
                // The error is shown on the password field whichever of the two credentials was
                // rejected.
                senha.setError(getString(R.string.login_erro));
                return false;
            }
        });
    }
}
