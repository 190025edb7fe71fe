package br.com.torsalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import plataforma.Plataforma;

/**
 * Base of the tests that talk to the platform stand-in, which runs around each test, and helpers:
 * waiting on the main looper while it answers, and the sign-in that opens the map as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Apoio {

    public static final String EMAIL = "demo@torsalor.com.br";
    public static final String SENHA = "demo123";

    private static final List<ActivityController<MainActivity>> MAPAS = new ArrayList<>();

    protected Plataforma plataforma;

    @Before
    public void iniciarPlataforma() throws Exception {
        plataforma = Plataforma.iniciar();
    }

    @After
    public void pararPlataforma() throws Exception {
        fecharMapas();
        plataforma.parar();
    }

    /** Closes the maps opened here, so that their receivers leave the process-wide LocalBroadcastManager. */
    public static void fecharMapas() {
        for (ActivityController<MainActivity> mapa : MAPAS) {
            if (!mapa.get().isDestroyed()) {
                mapa.pause().stop().destroy();
            }
        }
        MAPAS.clear();
    }

    /** Runs the main looper, its clock going 10 ms a turn, until the condition holds; fails after 10 s. */
    public static void esperar(BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condicao.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("tempo esgotado");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Fills and sends the sign-in form; returns the intent it started, or null. */
    public static Intent entrar(LoginActivity login, String email, String senha) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.senha)).setText(senha);
        login.findViewById(R.id.entrar).performClick();
        final Intent[] aberta = new Intent[1];
        esperar(() -> (aberta[0] = shadowOf(login).getNextStartedActivity()) != null
                || ((EditText) login.findViewById(R.id.senha)).getError() != null);
        return aberta[0];
    }

    /** Signs in as a user would and opens the map screen, waiting for its markers. */
    public static ActivityController<MainActivity> abrirMapa() {
        Intent intent = entrar(Robolectric.buildActivity(LoginActivity.class).setup().get(), EMAIL, SENHA);
        ActivityController<MainActivity> mapa = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MAPAS.add(mapa);
        esperar(() -> !mapa(mapa.get()).getMarkers().isEmpty());
        return mapa;
    }

    public static MapFragment fragmento(MainActivity activity) {
        return (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_map);
    }

    public static GoogleMap mapa(MainActivity activity) {
        return ((SupportMapFragment) fragmento(activity).getChildFragmentManager().findFragmentById(R.id.map)).getMapaStandIn();
    }
}
