/*
 * Checks LoginActivity against Plataforma in three cases. A good sign-in opens MainActivity, keeps
 * the user in MainApplication and saves the session in the default SharedPreferences. A wrong
 * password leaves the form showing an error, with nothing kept or saved. A saved session signs in
 * with no typing.
 */
package br.com.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import plataforma.Plataforma;

public class LoginActivityTest extends Apoio {

    @Test
    public void entrarAbreOMapaComOUsuarioGuardado() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent aberta = Apoio.entrar(login, Apoio.EMAIL, Apoio.SENHA);

        assertEquals(MainActivity.class.getName(), aberta.getComponent().getClassName());
        // The form finishes itself once the map screen is started.
        assertTrue(login.isFinishing());
        assertEquals(1, ((MainApplication) login.getApplication()).getUser_2().getId());
        SharedPreferences preferencias = PreferenceManager.getDefaultSharedPreferences(login);
        assertTrue(preferencias.getBoolean("authenticated", false));
        // The password is kept under the same key that the saved-session test writes.
        assertEquals(Apoio.SENHA, preferencias.getString("", null));
        assertEquals(login.getString(R.string.url_plataforma), preferencias.getString("url", null));
    }

    @Test
    public void senhaErradaFicaNoFormularioComOErro() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // entrar returns null when its wait ended on the password error instead of on a started
        // screen.
        assertNull(Apoio.entrar(login, Apoio.EMAIL, "errada"));

        assertEquals(login.getString(R.string.login_erro), ((EditText) login.findViewById(R.id.senha)).getError().toString());
        assertFalse(login.isFinishing());
        // No user is kept, and the session stays unauthenticated.
        assertNull(((MainApplication) login.getApplication()).getUser_2());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("authenticated", false));
    }

    @Test
    public void sessaoGuardadaEntraSozinha() {
        // Writes the keys that a good sign-in saves, with the url pointing at Plataforma.PORTA on
        // the loopback address, before the screen is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("url", "http://127.0.0.1:" + Plataforma.PORTA).putString("email", Apoio.EMAIL)
                .putString("", Apoio.SENHA).putBoolean("authenticated", true).apply();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No form is filled, and the screen finishes on its own once the stored credentials are
        // accepted.
        Apoio.esperar(login::isFinishing);
        assertNotNull(((MainApplication) login.getApplication()).getUser_2());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
