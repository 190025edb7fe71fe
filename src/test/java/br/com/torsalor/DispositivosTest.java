/*
 * Checks device commands and device details. Commands are sent from the SendDeviceCommandGPRS
 * dialog, which opens either from a selected map marker or from DevicesInfoActivity. Plataforma
 * records each sent command as JSON in plataforma.comandos. Other tests pick a device in
 * DevicesActivity and hand the result back to the map. They also read the details screen for a
 * normal user, a read-only user and a device with no position. The info field lets @After close
 * any open details screen so that its Timer is cancelled after each test.
 */
package br.com.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DispositivosTest extends Apoio {

    private DevicesInfoActivity info;

    @After
    public void parar() throws Exception {
        // info stays null when no details screen was opened, and a test that destroys the screen
        // itself resets it to null.
        if (info != null) {
            shadowOf(info).clickMenuItem(android.R.id.home); // cancels its Timer
        }
    }

    /** Selects the device's marker on the map and opens the commands dialog from the info button. */
    private static SendDeviceCommandGPRS comandosPeloMapa(long deviceId) {
        MainActivity mapa = Apoio.abrirMapa().get();
        for (Marker marcador : Apoio.mapa(mapa).getMarkers()) {
            // Tags are compared as Long, so a tag matches only if it is a Long with the same
            // value. If no marker matches, nothing is selected and the info button is still
            // pressed.
            if (Long.valueOf(deviceId).equals(marcador.getTag())) {
                Apoio.mapa(mapa).clickMarker(marcador);
                break;
            }
        }
        Apoio.fragmento(mapa).getView().findViewById(R.id.device_info).performClick();
        // Runs pending main-looper work so the dialog's fragment transaction is committed before
        // the dialog is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is registered in the framework fragment manager, not in the support one that
        // holds the map fragment.
        return (SendDeviceCommandGPRS) mapa.getFragmentManager().findFragmentByTag("sendDeviceCommand_tag");
    }

    /**
     * JsonNode.path returns a missing node instead of null, so an absent field reads as 0 or as
     * empty text and fails the assertion rather than throwing.
     */
    private static void assertComando(JsonNode comando, long deviceId, String tipo) {
        assertEquals(deviceId, comando.path("deviceId").asLong());
        assertEquals(tipo, comando.path("type").asText());
    }

    private String texto(int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /**
     * Signs in first so the session exists and ignores the map intent. It then opens the details
     * screen directly, with the device id as a String extra.
     */
    private ActivityController<DevicesInfoActivity> abrirDetalhes(String email, String senha, String deviceId) {
        Apoio.entrar(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, senha);
        ActivityController<DevicesInfoActivity> tela = Robolectric.buildActivity(DevicesInfoActivity.class, new Intent().putExtra("deviceId", deviceId)).setup();
        info = tela.get();
        // Waits until the address text is non-empty before any field is read.
        Apoio.esperar(() -> texto(R.id.txtAddress).length() > 0);
        return tela;
    }

    @Test
    public void bloqueioPeloMapaEnviaEngineStopEFechaODialogo() {
        SendDeviceCommandGPRS comandos = comandosPeloMapa(1);
        comandos.getView().findViewById(R.id.imageButtonStop).performClick();
        // Stop sends the command and then dismisses the dialog, and waiting on isAdded lets the
        // request reach the platform before it is inspected.
        Apoio.esperar(() -> !comandos.isAdded());

        assertEquals(1, plataforma.comandos.size());
        assertComando(plataforma.comandos.get(0), 1, "engineStop");
        assertEquals("Comando de BLOQUEIO Enviado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dispositivoComMenosDeDoisTiposEscondeOsBotoes() {
        View dialogo = comandosPeloMapa(2).getView();
        // Device 2 has fewer than two command types, so both buttons end up INVISIBLE. The wait
        // covers the types arriving after the dialog opens.
        Apoio.esperar(() -> dialogo.findViewById(R.id.imageButtonStop).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, dialogo.findViewById(R.id.imageButtonResume).getVisibility());
    }

    @Test
    public void escolherNaListaCentraOMapaNoDispositivo() {
        MainActivity mapa = Apoio.abrirMapa().get();
        shadowOf(mapa).clickMenuItem(R.id.action_devices);
        // The list is started for a result, so the request intent is kept to hand the answer back
        // later.
        Intent pedido = shadowOf(mapa).getNextStartedActivityForResult().intent;
        DevicesActivity lista = Robolectric.buildActivity(DevicesActivity.class, pedido).setup().get();
        ListView itens = lista.findViewById(R.id.listDevices);
        Apoio.esperar(() -> itens.getCount() == 3);
        // The items are plain names, and position 1 is the second of the three devices.
        assertEquals("Carro Diretoria", itens.getItemAtPosition(1));

        // A long tap opens the details with the id as text.
        itens.getOnItemLongClickListener().onItemLongClick(itens, null, 2, 2);
        Intent detalhes = shadowOf(lista).getNextStartedActivity();
        assertEquals(DevicesInfoActivity.class.getName(), detalhes.getComponent().getClassName());
        assertEquals("3", detalhes.getStringExtra("deviceId"));

        // A plain tap chooses position 1, which finishes the list with RESULT_SUCCESS.
        itens.performItemClick(null, 1, 1);
        ShadowActivity resultado = shadowOf(lista);
        assertTrue(lista.isFinishing());
        assertEquals(MapFragment.RESULT_SUCCESS, resultado.getResultCode());
        // Robolectric does not route the result back on its own, so the test delivers it to the
        // map by hand.
        shadowOf(mapa).receiveResult(pedido, resultado.getResultCode(), resultado.getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the sheet settles

        CameraPosition camera = Apoio.mapa(mapa).getCameraPosition();
        // The camera centres on the chosen device at zoom 18, and the sheet opens expanded with
        // that device's name.
        assertEquals(-23.5874, camera.target.latitude, 1e-9);
        assertEquals(-46.6576, camera.target.longitude, 1e-9);
        assertEquals(18f, camera.zoom, 0f);
        View folha = Apoio.fragmento(mapa).getView().findViewById(R.id.bottom_sheet);
        assertEquals("Carro Diretoria", ((TextView) folha.findViewById(R.id.device_name)).getText().toString());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(folha).getState());
    }

    @Test
    public void detalhesMostramAUltimaPosicaoEEnviamDesbloqueio() {
        abrirDetalhes(Apoio.EMAIL, Apoio.SENHA, "1");

        assertEquals("Caminhao 01", texto(R.id.deviceName));
        assertEquals("GT06", texto(R.id.txtDeviceModel));
        assertEquals("online", texto(R.id.txtDeviceStatus));
        assertEquals("+5511990000001", texto(R.id.txtSimNumber));
        assertEquals(info.getString(R.string.on), texto(R.id.txtIgnition));
        assertEquals("Charging,  " + info.getString(R.string.full), texto(R.id.chargeStatus)); // battery 6.0
        assertEquals("9", texto(R.id.satStatus));
        // The odometer is shown in km with two decimals, and the coordinates below it with five.
        assertEquals("123.46 km", texto(R.id.txtOdometer));
        assertEquals("-23.54890", texto(R.id.txtLat));
        assertEquals("-46.63880", texto(R.id.txtLng));
        assertEquals("E", texto(R.id.txtDirection));
        assertEquals("Praca da Se - Sao Paulo", texto(R.id.txtAddress));

        // The button is visible for a user who may send commands, while the read-only test expects
        // GONE.
        View enviar = info.findViewById(R.id.send_command);
        assertEquals(View.VISIBLE, enviar.getVisibility());
        enviar.performClick();
        // Commits the dialog before it is fetched by tag.
        shadowOf(Looper.getMainLooper()).idle();
        SendDeviceCommandGPRS comandos = (SendDeviceCommandGPRS) info.getFragmentManager().findFragmentByTag("sendDeviceCommand_tag");
        comandos.getView().findViewById(R.id.imageButtonResume).performClick();
        Apoio.esperar(() -> !comandos.isAdded());
        // Resume sends engineResume for the same device.
        assertComando(plataforma.comandos.get(0), 1, "engineResume");
        assertEquals("Comando de DESBLOQUEIO Enviado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void somenteLeituraNaoVeOEnvioDeComando() {
        abrirDetalhes("leitura@torsalor.com.br", "leitura123", "1");
        assertEquals(View.GONE, info.findViewById(R.id.send_command).getVisibility());
    }

    @Test
    public void dispositivoQueNuncaInformouMostraDetalhesEOFimDaTelaParaAConsulta() throws Exception {
        // Device 3 has never reported, so the last-update text stays empty while the name is still
        // shown.
        ActivityController<DevicesInfoActivity> tela = abrirDetalhes(Apoio.EMAIL, Apoio.SENHA, "3");
        assertEquals("Moto Entregas", texto(R.id.deviceName));
        assertEquals("", texto(R.id.txtLastUpdate));

        tela.pause().stop().destroy();
        // Cleared so that @After does not use the menu of a destroyed activity.
        info = null;
        // Reads the private timer by reflection. java.util.Timer.schedule throws
        // IllegalStateException once the timer is cancelled, which shows that destroying the
        // screen cancelled it.
        Field campo = DevicesInfoActivity.class.getDeclaredField("timer");
        campo.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> ((Timer) campo.get(tela.get())).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
