/*
 * Walks the app's start-up path, where each screen's started intent is used to build the next one,
 * from SplashActivity through LoginActivity to MainActivity. At each step the main looper's clock
 * is advanced by hand in place of real waiting. Every marker is then tapped in turn so that the
 * sheet text it fills can be printed.
 */
package br.com.torsalor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import plataforma.Plataforma;

/**
 * Starts the app as its users do, not a test: the platform stand-in with its sample data, then
 * SplashActivity under Robolectric, the sign-in form filled and sent, and the map screen, printing
 * what that screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        Plataforma plataforma = Plataforma.iniciar();
        // Registered by hand so that Picasso has its context before any screen that loads images
        // is created.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash aberta; 3 s depois:");
        // Advancing the clock by 3 s lets the splash's delayed start of the next screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        System.out.println("  abre " + intent.getComponent().getShortClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        System.out.println("Login com " + Apoio.EMAIL);
        // entrar returns null when the sign-in fails, and in that case the next line throws.
        intent = Apoio.entrar(login, Apoio.EMAIL, Apoio.SENHA);
        System.out.println("  abre " + intent.getComponent().getShortClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        GoogleMap mapa = Apoio.mapa(main);
        // Waits for at least three markers, one for each sample device with a position.
        Apoio.esperar(() -> mapa.getMarkers().size() >= 3);
        System.out.println("Mapa: " + mapa.getMarkers().size() + " marcadores, câmera em " + mapa.getCameraPosition().target);
        for (Marker marker : mapa.getMarkers()) {
            mapa.clickMarker(marker);
            // One second lets the bottom sheet settle before its text views are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("- dispositivo " + marker.getTag() + " em " + marker.getPosition() + ", toque abre a ficha:");
            for (int id : new int[]{R.id.device_name, R.id.status, R.id.address, R.id.last_update}) {
                System.out.println("    " + ((TextView) main.findViewById(id)).getText());
            }
        }
        // Closes the map before the server stops, so that its receivers leave
        // LocalBroadcastManager.
        Apoio.fecharMapas();
        plataforma.parar();
    }
}
