/*
 * Checks two screens reached from the map's menu. The settings screen saves its legend switch in
 * ConfigRepository, and that setting changes how a newly built map draws its markers. The web view
 * screen loads the platform's address. Each test starts from a map opened by sign-in.
 */
package br.com.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Switch;

import br.com.torsalor.Repository.ConfigRepository;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConfiguracoesTest extends Apoio {

    private ActivityController<MainActivity> controller;

    @Before
    public void abrir() throws Exception {
        controller = Apoio.abrirMapa();
    }

    @After
    public void parar() throws Exception {
        // Skips a map that is already destroyed, for example one closed by Apoio.fecharMapas.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void ligarAsLegendasFazOMapaPorOsNomes() {
        MainActivity activity = controller.get();
        assertEquals(3, Apoio.mapa(activity).getMarkers().size());
        shadowOf(activity).clickMenuItem(R.id.action_configurar);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The default of true means a missing extra would also fail here, so the signed-in user
        // must be allowed to edit settings.
        assertFalse(intent.getBooleanExtra("readOnly", true));
        ConfiguracoesActivity configuracoes = Robolectric.buildActivity(ConfiguracoesActivity.class, intent).setup().get();
        Switch legenda = configuracoes.findViewById(R.id.switchLegenda);
        assertFalse(legenda.isChecked());
        legenda.performClick();
        // Turning the legend on is written to the "configuracoes" row at once, without leaving the
        // screen.
        assertEquals("legenda_on", new ConfigRepository(configuracoes).GetConfig("configuracoes").getRa_controle());

        // Closes the first map so that its receivers leave the shared LocalBroadcastManager before
        // a second map is built.
        Apoio.fecharMapas();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        GoogleMap mapa = Apoio.mapa(controller.get());
        // With legends on, the three devices give six markers, and exactly three of all the
        // markers are not flat.
        Apoio.esperar(() -> mapa.getMarkers().size() == 6);
        int legendas = 0;
        for (Marker marker : mapa.getMarkers()) {
            legendas += marker.isFlat() ? 0 : 1;
        }
        assertEquals(3, legendas);
    }

    @Test
    public void webViewMostraAPlataforma() {
        shadowOf(controller.get()).clickMenuItem(R.id.web_view);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        assertEquals(web.getString(R.string.url_plataforma), shadowOf(webView).getLastLoadedUrl());
    }
}
