/*
 * Checks the map screen as Plataforma drives it through socket messages. It covers markers being
 * placed, coloured, turned and moved, and the bottom sheet filled by a marker tap and hidden by a
 * map tap. It also covers the traffic, map type and notification buttons with their saved
 * settings, and the Street View and directions intents. Further tests cover the dialog shown when
 * the socket or the network is lost, the reconnection that follows, the push token sent to the
 * platform, and the support and logout menu items. Each test opens the map through sign-in and
 * waits for three markers before it starts.
 */
package br.com.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import br.com.torsalor.Model.ConfigModel;
import br.com.torsalor.Repository.ConfigRepository;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.time.Instant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapaTest extends Apoio {

    /**
     * These three fields are set once per test in abrir and all point at the same map screen.
     */
    private MainActivity activity;
    private MapFragment fragmento;
    private GoogleMap mapa;

    @Before
    public void abrir() throws Exception {
        activity = Apoio.abrirMapa().get();
        fragmento = Apoio.fragmento(activity);
        mapa = Apoio.mapa(activity);
        Apoio.esperar(() -> mapa.getMarkers().size() == 3);
        // Opening the map first starts a permission request. Taking it off the queue here means
        // later getNextStartedActivity calls see only the intents the tests cause.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * Finds a marker by its device id tag, which must be a Long, and fails the test when no marker
     * carries that id.
     */
    private Marker marcador(long deviceId) {
        for (Marker marker : mapa.getMarkers()) {
            if (Long.valueOf(deviceId).equals(marker.getTag())) {
                return marker;
            }
        }
        throw new AssertionError("sem marcador para " + deviceId);
    }

    /**
     * Reads the pixel at (45, 45) of the icon bitmap as the marker's colour, so the icon must be
     * at least 46 pixels wide and tall.
     */
    private static int cor(Marker marker) {
        return marker.getIcon().getBitmap().getPixel(45, 45);
    }

    /**
     * Each call sends one position with fixed id 99, fixTime now, course 90 and ignition on, so
     * only the device, place and speed vary.
     */
    private void enviarPosicao(long deviceId, double latitude, double longitude, double speed) {
        plataforma.enviar("{\"positions\":[{\"id\":99,\"deviceId\":" + deviceId + ",\"fixTime\":\"" + Instant.now()
                + "\",\"latitude\":" + latitude + ",\"longitude\":" + longitude + ",\"speed\":" + speed
                + ",\"course\":90,\"attributes\":{\"ignition\":true}}]}");
    }

    private String texto(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mensagensDoSocketPoemEMovemOsMarcadores() {
        assertEquals(new LatLng(-23.5489, -46.6388), marcador(1).getPosition());
        // Both of the other devices start out red.
        assertEquals(Color.parseColor("#d32f2f"), cor(marcador(2)));
        assertEquals(Color.parseColor("#d32f2f"), cor(marcador(3)));

        enviarPosicao(1, -23.5, -46.6, 20);
        // Speed 20 turns device 1's marker green.
        Apoio.esperar(() -> cor(marcador(1)) == Color.parseColor("#2ea043"));
        // The marker reaches its new place over time, so the clock runs 1.1 s before the position
        // and the course-90 rotation are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(new LatLng(-23.5, -46.6), marcador(1).getPosition());
        assertEquals(90f, marcador(1).getRotation(), 0.01);

        enviarPosicao(1, -23.5, -46.6, 0);
        // Speed 0 with ignition on turns the marker blue. The count stays at three because a
        // position moves the existing marker instead of adding one.
        Apoio.esperar(() -> cor(marcador(1)) == Color.parseColor("#1976d2"));
        assertEquals(3, mapa.getMarkers().size());
    }

    @Test
    public void dispositivoSemCategoriaOuTelefoneGanhaMarcador() {
        // Adds two devices, one without a category and one with category phone. Each gets a marker
        // once a position arrives, taking the count from 3 to 5.
        plataforma.enviar("{\"devices\":[{\"id\":4,\"name\":\"Sem categoria\",\"status\":\"offline\"},"
                + "{\"id\":5,\"name\":\"Celular\",\"status\":\"offline\",\"category\":\"phone\"}]}");
        enviarPosicao(4, -23.4, -46.5, 0);
        enviarPosicao(5, -23.3, -46.4, 0);
        Apoio.esperar(() -> mapa.getMarkers().size() == 5);
        assertEquals(new LatLng(-23.4, -46.5), marcador(4).getPosition());
        assertEquals(new LatLng(-23.3, -46.4), marcador(5).getPosition());
    }

    @Test
    public void cliqueNoMarcadorPreencheAFichaECliqueNoMapaEsconde() {
        View ficha = activity.findViewById(R.id.bottom_sheet);
        BottomSheetBehavior<View> comportamento = BottomSheetBehavior.from(ficha);
        assertTrue(mapa.clickMarker(marcador(1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("Caminhao 01", texto(R.id.device_name));
        // The status depends on how long ago device 1 last reported, so either prefix is accepted,
        // and the status text serves as the failure message.
        assertTrue(texto(R.id.status), texto(R.id.status).startsWith("Parado a") || texto(R.id.status).startsWith("Desconectado a"));
        assertEquals("Praca da Se - Sao Paulo", texto(R.id.address));
        // The last-update line ends with the platform's fix time, formatted by the app's own
        // Tools.FormataData.
        assertTrue(texto(R.id.last_update).endsWith(new br.com.torsalor.util.Tools().FormataData(java.util.Date.from(Instant.parse("2026-12-10T12:30:00Z")))));
        assertEquals(R.drawable.ic_ignition_on, shadowOf(((ImageView) activity.findViewById(R.id.ignition)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.logo, shadowOf(((ImageView) activity.findViewById(R.id.device_photo)).getDrawable()).getCreatedFromResId());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, comportamento.getState());
        // The sheet opens expanded, and the camera zooms to 18 on the chosen device.
        assertEquals(18f, mapa.getCameraPosition().zoom, 0.01);

        mapa.clickMarker(marcador(2));
        // Device 2 has no address from the platform, so the sheet shows address_not_found and the
        // ignition-off icon.
        assertEquals(activity.getString(R.string.address_not_found), texto(R.id.address));
        assertEquals(R.drawable.ic_ignition_off, shadowOf(((ImageView) activity.findViewById(R.id.ignition)).getDrawable()).getCreatedFromResId());

        // A tap anywhere on the map hides the sheet and resets the selected device id to 0.
        mapa.clickMap(new LatLng(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, comportamento.getState());
        assertEquals(0, fragmento.device_id);
    }

    @Test
    public void botoesDeTransitoTipoDeMapaENotificacoes() {
        activity.findViewById(R.id.layer_traffic).performClick();
        assertTrue(mapa.isTrafficEnabled());

        assertEquals(GoogleMap.MAP_TYPE_NORMAL, mapa.getMapType());
        activity.findViewById(R.id.layers_popup).performClick();
        // One tap moves the map type from normal to hybrid and saves it as ra_complemento of the
        // "configuracoes" row.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());
        ConfigModel configuracoes = new ConfigRepository(activity).GetConfig("configuracoes");
        assertEquals("mapa_hybrid", configuracoes.getRa_complemento());

        activity.findViewById(R.id.alert_popup).performClick();
        // Notifications start on, so one tap turns them off, shows the off toast and saves
        // ra_informacao.
        assertEquals(activity.getString(R.string.txt_notif_off), ShadowToast.getTextOfLatestToast());
        assertEquals("notificacao_off", new ConfigRepository(activity).GetConfig("configuracoes").getRa_informacao());

        // Opened again, the map keeps notifications off.
        MainActivity outra = Apoio.abrirMapa().get();
        // The second map reads the saved setting and shows its toggle unchecked.
        assertFalse(((ToggleButton) outra.findViewById(R.id.alert_popup)).isChecked());
        assertEquals("notificacao_off", new ConfigRepository(activity).GetConfig("configuracoes").getRa_informacao());
    }

    @Test
    public void streetViewEComoChegar() {
        activity.findViewById(R.id.direction).performClick();
        // With no device selected, directions only show a toast, and Street View shows a dialog
        // instead of starting anything.
        assertEquals(activity.getString(R.string.please_select_device), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.street_view).performClick();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        mapa.clickMarker(marcador(1));
        activity.findViewById(R.id.street_view).performClick();
        // After device 1 is selected, Street View opens a view intent whose address ends with that
        // device's coordinates as the viewpoint.
        Intent pano = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pano.getAction());
        assertTrue(pano.getDataString().endsWith("map_action=pano&viewpoint=-23.5489,-46.6388"));

        activity.findViewById(R.id.direction).performClick();
        Intent rota = shadowOf(activity).getNextStartedActivity();
        // Directions use the same coordinates as the destination query parameter.
        assertEquals("-23.5489,-46.6388", rota.getData().getQueryParameter("destination"));
    }

    @Test
    public void conexaoPerdidaMostraODialogoERetryReconecta() throws Exception {
        // Closing the sockets from the platform side makes the app show the connection dialog, and
        // the wait covers the time the closing takes to reach the app.
        plataforma.derrubarSockets();
        Apoio.esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button reconnects, so exactly one socket is open again.
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Apoio.esperar(() -> plataforma.socketsAbertos() == 1);

        // A position for device 2 sent through the new socket moves its marker, which shows that
        // messages flow again.
        enviarPosicao(2, -23.6, -46.7, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Apoio.esperar(() -> marcador(2).getPosition().equals(new LatLng(-23.6, -46.7)));
    }

    @Test
    public void estadoDaRedeVindoDoSistemaPedeReconexao() {
        ConnectivityManager conectividade = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls every network callback the app registered with ConnectivityManager, in place of
        // the system.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(conectividade).getNetworkCallbacks()) {
            callback.onLost(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());

        for (ConnectivityManager.NetworkCallback callback : shadowOf(conectividade).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // When the network is available again, the dialog is dismissed and the internet_connected
        // toast is shown.
        assertFalse(dialogo.isShowing());
        assertEquals(activity.getString(R.string.internet_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tokenDePushEnviaOUsuarioComOToken() throws Exception {
        // A token broadcast on EVENT_TOKEN makes the app send the signed-in user, id 1, with the
        // token under attributes.notificationTokens.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MapFragment.EVENT_TOKEN).putExtra(MapFragment.KEY_TOKEN, "token-1"));
        Apoio.esperar(() -> !plataforma.usuarios.isEmpty());
        JsonNode usuario = plataforma.usuarios.get(0);
        assertEquals(1, usuario.get("id").asLong());
        assertEquals("token-1", usuario.get("attributes").get("notificationTokens").asText());

        // With the platform stopped, the upload fails and the app reports it with a Failed toast.
        plataforma.parar();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(MapFragment.EVENT_TOKEN).putExtra(MapFragment.KEY_TOKEN, "token-2"));
        Apoio.esperar(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void menuSuporteESair() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.action_suporte);
        Intent suporte = shadowOf(activity).getNextStartedActivity();
        // The support item opens an intent whose phone query parameter is the
        // num_telefone_whatsapp resource.
        assertEquals(activity.getString(R.string.num_telefone_whatsapp), suporte.getData().getQueryParameter("phone"));

        // Logout starts LoginActivity, finishes the map, clears the user, and removes the saved
        // password and the authenticated flag.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(((MainApplication) activity.getApplication()).getUser_2());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("authenticated", true));
        assertNull(PreferenceManager.getDefaultSharedPreferences(activity).getString("", null));
        // The map closes its socket on logout.
        Apoio.esperar(() -> plataforma.socketsAbertos() == 0);
        // The socket cancelled on the way out asks for no reconnection.
        Thread.sleep(500);
        // The real-time sleep above lets any late reply from the closed socket arrive. Advancing
        // the clock one second then runs whatever was posted, and no connection dialog may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
