/*
 * Checks the alerts that platform events leave in the local AlertasRepository table, and the
 * ReportAlertasActivity screen that lists them. Each test signs in, opens the map and polls until
 * the table holds two alerts, because they are stored asynchronously as socket messages arrive.
 * One test turns notifications off and checks that a later event adds no row. The other counts,
 * filters, refreshes and clears the list from the alerts screen.
 */
package br.com.torsalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torsalor.Model.AlertaModel;
import br.com.torsalor.Repository.AlertasRepository;
import br.com.torsalor.util.Tools;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Instant;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AlertasTest extends Apoio {

    private MainActivity activity;

    @Before
    public void abrir() throws Exception {
        activity = Apoio.abrirMapa().get();
        Apoio.esperar(() -> alertas().size() == 2);
    }

    /**
     * Builds a new repository on each call, so every check reads the table as it is at that
     * moment.
     */
    private List<AlertaModel> alertas() {
        return new AlertasRepository(activity).SelecionarTodos();
    }

    @Test
    public void eventosDoSocketSaoGuardadosSoComNotificacoesLigadas() {
        AlertaModel excesso = alertas().get(0);
        assertEquals(2, excesso.getId_device(), 0);
        assertEquals("Carro Diretoria", excesso.getRa_device_name());
        assertEquals("deviceOverspeed", excesso.getRa_alerta());
        // The expected time goes through the app's own Tools.FormataData, so it has the same
        // format and time zone as the stored text.
        assertEquals(new Tools().FormataData(Date.from(Instant.parse("2026-12-09T07:45:00Z"))), excesso.getRa_datahora());

        // Switches notifications off before the next event arrives.
        activity.findViewById(R.id.alert_popup).performClick();
        plataforma.enviar("{\"events\":[{\"id\":3,\"type\":\"alarm\",\"deviceId\":1,\"eventTime\":\"" + Instant.now() + "\"}]}");
        // A position for device 3 follows the event, and waiting for that marker to move gives the
        // earlier event time to be handled before the count is checked.
        plataforma.enviar("{\"positions\":[{\"id\":98,\"deviceId\":3,\"fixTime\":\"" + Instant.now()
                + "\",\"latitude\":-23.4,\"longitude\":-46.4,\"attributes\":{}}]}");
        Marker moto = Apoio.mapa(activity).getMarkers().get(2);
        Apoio.esperar(() -> moto.getPosition().equals(new LatLng(-23.4, -46.4)));
        // Still two rows, because the alarm sent while notifications were off was not stored.
        assertEquals(2, alertas().size());
    }

    @Test
    public void telaDeAlertasContaFiltraAtualizaELimpa() {
        shadowOf(activity).clickMenuItem(R.id.action_alertas);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ReportAlertasActivity tela = Robolectric.buildActivity(ReportAlertasActivity.class, intent).setup().get();
        TextView quantidade = tela.findViewById(R.id.tvqtdnoti);
        ListView lista = tela.findViewById(R.id.listViewAlertas);
        assertEquals("2", quantidade.getText().toString());

        ((EditText) tela.findViewById(R.id.eTextPesquisar)).setText("caRRo");
        // The filter ignores case: "caRRo" keeps only the one alert whose device name contains it,
        // and the counter shows the filtered size.
        assertEquals("1", quantidade.getText().toString());
        assertEquals("deviceOverspeed", ((AlertaModel) lista.getAdapter().getItem(0)).getRa_alerta());

        ((EditText) tela.findViewById(R.id.eTextPesquisar)).setText("");
        // With the filter cleared and notifications still on in this test, a new alarm for device
        // 3 is stored.
        plataforma.enviar("{\"events\":[{\"id\":3,\"type\":\"alarm\",\"deviceId\":3,\"eventTime\":\"" + Instant.now() + "\"}]}");
        Apoio.esperar(() -> alertas().size() == 3);
        // btAtualizar reloads the list from the table, which moves the counter from 2 to 3.
        tela.findViewById(R.id.btAtualizar).performClick();
        assertEquals("3", quantidade.getText().toString());

        // Clearing sets the counter to 0 and deletes every row from the table.
        tela.findViewById(R.id.buttonLimpar).performClick();
        assertEquals("0", quantidade.getText().toString());
        assertEquals(0, alertas().size());
    }
}
