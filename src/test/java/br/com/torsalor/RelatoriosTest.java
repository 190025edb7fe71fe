/*
 * Drives the device report flow through Robolectric: picking a period in the map's
 * "Report_Configure" dialog, reading the report's summary and trip list, opening a trip map from a
 * trip or the full-day button, and checking what that map draws. The dialog tests set the JVM
 * default zone to America/Sao_Paulo and restore it in finally, since the dialog turns local dates
 * and times into the UTC "start" and "end" extras. Helpers gerar, escolher and hora work the
 * dialog as a user would and drain the main looper after clicks. abrirRelatorio and desenhar log
 * in through Apoio, build the activity with fixed extras and poll until its data arrives.
 */
package br.com.torsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RelatoriosTest extends Apoio {

    /**
     * Device name the report and both trip maps are expected to show for device 1.
     */
    private static final String NOME = "Caminhao 01";
    private static final ZoneId SAO_PAULO = ZoneId.of("America/Sao_Paulo");
    /**
     * Route points expected for device 1's trip from 08:00Z to 08:30Z, in drawing order; the first
     * and last are where the start and end markers sit.
     */
    private static final LatLng[] VIAGEM1 = {new LatLng(-23.561, -46.656), new LatLng(-23.558, -46.65),
            new LatLng(-23.554, -46.644), new LatLng(-23.5489, -46.6388)};

    @Test
    public void ontemEHojeDoMapaAbremORelatorioComOPeriodoCalculado() {
        // TimeZone.setDefault is JVM-wide, so the old zone is kept and put back in finally;
        // otherwise later tests would format times in Sao Paulo.
        TimeZone zona = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(SAO_PAULO));
        try {
            MainActivity main = Apoio.abrirMapa().get();
            GoogleMap mapa = Apoio.mapa(main);
            // Clicks each marker tagged with the Long 1, so the report asked for next is for
            // device 1, which gerar checks through the deviceId extra.
            mapa.getMarkers().stream().filter(m -> Long.valueOf(1).equals(m.getTag())).forEach(mapa::clickMarker);
            LocalDate antes = LocalDate.now(SAO_PAULO);
            // Yesterday is generated before Today, so the list is compared in that order against
            // the periods ending on the day before and on the day itself.
            List<List<String>> periodos = Arrays.asList(gerar(main, R.id.radioYesterday), gerar(main, R.id.radioToday));
            // Yesterday: 23:59:00 two days ago to 23:59:59 yesterday, local time; Today: one day later.
            // The dialog takes the date when it opens, which a run across midnight may put on either side.
            assertTrue(periodos.toString(), Stream.of(antes, LocalDate.now(SAO_PAULO))
                    .anyMatch(dia -> periodos.equals(Arrays.asList(periodo(dia.minusDays(1)), periodo(dia)))));
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    @Test
    public void periodoPersonalizadoUsaADataEAHoraEscolhidasNoRelogioDe24Horas() {
        TimeZone zona = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(SAO_PAULO));
        try {
            MainActivity main = Apoio.abrirMapa().get();
            main.findViewById(R.id.device_routes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog is a fragment found by its tag after the looper has run, so it is
            // attached and has a view.
            View dialogo = ((DialogFragment) main.getFragmentManager().findFragmentByTag("Report_Configure")).getView();
            dialogo.findViewById(R.id.radioPersonalizado).performClick();
            // Start is 10/12/2026 12:30 and end is 10/12/2026 18:05, both local time.
            escolher(dialogo, R.id.startDate, R.id.startTime, 12, 30);
            escolher(dialogo, R.id.txtEndDate, R.id.endTimetxt, 18, 5);
            dialogo.findViewById(R.id.button1).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            // Sao Paulo is UTC−3, so 12:30 local is 15:30Z and 18:05 local is 21:05Z; an hour of
            // 18 rather than 6 shows the time was taken on a 24-hour clock.
            assertEquals("2026-12-10T15:30:00Z", intent.getStringExtra("start"));
            assertEquals("2026-12-10T21:05:00Z", intent.getStringExtra("end"));

            // Times picked with no date fall on today's date.
            main.findViewById(R.id.device_routes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            dialogo = ((DialogFragment) main.getFragmentManager().findFragmentByTag("Report_Configure")).getView();
            dialogo.findViewById(R.id.radioPersonalizado).performClick();
            // Only the time pickers are used here, so the dialog has no chosen date and falls back
            // to today.
            hora(dialogo, R.id.startTime, 12, 30);
            hora(dialogo, R.id.endTimetxt, 18, 5);
            LocalDate hoje = LocalDate.now(SAO_PAULO);
            dialogo.findViewById(R.id.button1).performClick();
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(ZonedDateTime.of(hoje, LocalTime.of(12, 30), SAO_PAULO).toInstant().toString(), intent.getStringExtra("start"));
            assertEquals(ZonedDateTime.of(hoje, LocalTime.of(18, 5), SAO_PAULO).toInstant().toString(), intent.getStringExtra("end"));
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    /** Picks 10/12/2026 and the time in the dialog's date and time pickers, as a user does. */
    private static void escolher(View dialogo, int data, int hora, int horas, int minutos) {
        dialogo.findViewById(data).performClick();
        DatePickerDialog dia = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in Calendar, hence the named constant for December.
        dia.updateDate(2026, Calendar.DECEMBER, 10);
        dia.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main looper before the time field is clicked, so
        // the next latest dialog is the time picker.
        shadowOf(Looper.getMainLooper()).idle();
        hora(dialogo, hora, horas, minutos);
    }

    /**
     * Opens the time picker of the given field, sets hours and minutes, confirms and drains the
     * main looper; escolher calls it after the date, the custom test also calls it alone.
     */
    private static void hora(View dialogo, int hora, int horas, int minutos) {
        dialogo.findViewById(hora).performClick();
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        relogio.updateTime(horas, minutos);
        relogio.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void relatorioMostraOResumoEAsViagensDoDia() {
        View tela = abrirRelatorio().findViewById(android.R.id.content);
        // Knots to km/h with two decimals, whole km, engine time in hours and minutes.
        assertEquals(Arrays.asList(NOME, "35.19 Km/hr", "55.56 Km/hr", "7 Km", "1hr 30Min"), Arrays.asList(texto(tela, R.id.deviceName),
                texto(tela, R.id.txtAvgSpeed), texto(tela, R.id.txtMaxSpeed), texto(tela, R.id.txtDistance), texto(tela, R.id.txtEngineHr)));

        ListView lista = tela.findViewById(R.id.txtReportView);
        // The fixed day has exactly two trips.
        assertEquals(2, lista.getAdapter().getCount());
        // Builds the second trip's row straight from the adapter with no recycled view, so its
        // fields can be read without laying out the list.
        View linha = lista.getAdapter().getView(1, null, lista);
        assertEquals("Praca da Se - Sao Paulo", texto(linha, R.id.txtStartAddress));
        assertEquals("08:00 AM", texto(linha, R.id.txtStartTime)); // 11:00Z in Sao Paulo
    }

    @Test
    public void viagemTocadaAbreOMapaDoSeuPeriodoComOuSemAnimacao() {
        ReportActivity relatorio = abrirRelatorio();
        ListView lista = relatorio.findViewById(R.id.txtReportView);
        // With the animation switch untouched, a tapped trip opens the static map for that trip's
        // own start and end.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        assertMapa(shadowOf(relatorio).getNextStartedActivity(), DrawTripSemAnimacao.class,
                "2026-12-10T08:00:00Z", "2026-12-10T08:30:00Z");

        // Turning the switch on makes the next tap open the animated map; the second trip spans
        // 11:00Z to 11:30Z.
        relatorio.findViewById(R.id.switchAnimacao).performClick();
        lista.performItemClick(lista.getAdapter().getView(1, null, lista), 1, 1);
        assertMapa(shadowOf(relatorio).getNextStartedActivity(), DrawTrip.class,
                "2026-12-10T11:00:00Z", "2026-12-10T11:30:00Z");

        // With the switch still on, full_view opens the animated map over the report's whole range
        // rather than a single trip.
        relatorio.findViewById(R.id.full_view).performClick();
        assertMapa(shadowOf(relatorio).getNextStartedActivity(), DrawTrip.class,
                "2026-12-10T00:00:00Z", "2026-12-10T23:59:59Z");
    }

    @Test
    public void mapaDaViagemDesenhaARotaEAnimadoLevaOVeiculoAoFim() {
        // Logs in before building either map, as abrirRelatorio does before the report.
        Apoio.entrar(Robolectric.buildActivity(LoginActivity.class).setup().get(), Apoio.EMAIL, Apoio.SENHA);
        GoogleMap fixo = desenhar(DrawTripSemAnimacao.class);
        assertEquals(Arrays.asList(VIAGEM1), fixo.getPolylines().get(0).getPoints());
        // The static map holds exactly two markers, start and end, each titled with the device
        // name.
        assertEquals(2, fixo.getMarkers().size());
        for (Marker m : fixo.getMarkers()) {
            assertEquals(NOME, m.getTitle());
        }
        assertEquals(VIAGEM1[0], fixo.getMarkers().get(0).getPosition());
        assertEquals(VIAGEM1[3], fixo.getMarkers().get(1).getPosition());

        GoogleMap animado = desenhar(DrawTrip.class);
        // The animated map adds a third marker, the vehicle, which starts on the route's first
        // point.
        Marker veiculo = animado.getMarkers().get(2);
        assertEquals(VIAGEM1[0], veiculo.getPosition());
        // Advancing the main looper five seconds runs the animation's posted steps; the vehicle's
        // end point is checked within 1e-9 because it is computed in doubles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(VIAGEM1[3].latitude, veiculo.getPosition().latitude, 1e-9);
        assertEquals(VIAGEM1[3].longitude, veiculo.getPosition().longitude, 1e-9);
    }

    /**
     * Builds the expected period ending on the given day: for 2026-12-10 the start is 2026-12-09
     * 23:59 local, 2026-12-10T02:59:00Z, and the end is 2026-12-10 23:59:59 local,
     * 2026-12-11T02:59:59Z.
     */
    private static List<String> periodo(LocalDate fim) {
        return Arrays.asList(ZonedDateTime.of(fim.minusDays(1), LocalTime.of(23, 59), SAO_PAULO).toInstant().toString(),
                ZonedDateTime.of(fim, LocalTime.of(23, 59, 59), SAO_PAULO).toInstant().toString());
    }

    /** Opens the period dialog from the map, checks an option, presses the button; gives the report's range. */
    private static List<String> gerar(MainActivity main, int opcao) {
        main.findViewById(R.id.device_routes).performClick();
        // Lets the dialog fragment attach before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View dialogo = ((DialogFragment) main.getFragmentManager().findFragmentByTag("Report_Configure")).getView();
        dialogo.findViewById(opcao).performClick();
        dialogo.findViewById(R.id.button1).performClick();
        // Runs the work posted by the button so the report activity has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Each period must open ReportActivity for device 1; only then are its start and end
        // returned for comparison.
        assertEquals(ReportActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("deviceId"));
        return Arrays.asList(intent.getStringExtra("start"), intent.getStringExtra("end"));
    }

    private static ReportActivity abrirRelatorio() {
        Apoio.entrar(Robolectric.buildActivity(LoginActivity.class).setup().get(), Apoio.EMAIL, Apoio.SENHA);
        // Opens the report for device 1 over the UTC day of 2026-12-10, the range the full_view
        // test expects back.
        ReportActivity relatorio = Robolectric.buildActivity(ReportActivity.class, new Intent().putExtra("deviceId", "1")
                .putExtra("start", "2026-12-10T00:00:00Z").putExtra("end", "2026-12-10T23:59:59Z")).setup().get();
        ListView lista = relatorio.findViewById(R.id.txtReportView);
        // Both the trip list and the device name arrive after setup, so the test polls until the
        // adapter is set and the name is non-empty.
        Apoio.esperar(() -> lista.getAdapter() != null && relatorio.<TextView>findViewById(R.id.deviceName).length() > 0);
        return relatorio;
    }

    private static String texto(View tela, int id) {
        // Throws if the id is missing or is not a TextView, which fails the calling test.
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    private static void assertMapa(Intent intent, Class<?> tela, String inicio, String fim) {
        // All five values are compared as one list so a failure shows every field; trip maps use
        // the keys device_Id, startTimeMap and endTimeMap, not the report's deviceId, start and
        // end.
        assertEquals(Arrays.asList(tela.getName(), "1", inicio, fim, NOME), Arrays.asList(intent.getComponent().getClassName(),
                intent.getStringExtra("device_Id"), intent.getStringExtra("startTimeMap"), intent.getStringExtra("endTimeMap"), intent.getStringExtra("name")));
    }

    /** Opens a trip map for the first trip of device 1, as a tap on it does, and waits for the route. */
    private static GoogleMap desenhar(Class<? extends DrawTripSemAnimacao> tela) {
        DrawTripSemAnimacao activity = Robolectric.buildActivity(tela, new Intent().putExtra("device_Id", "1").putExtra("name", NOME)
                .putExtra("startTimeMap", "2026-12-10T08:00:00Z").putExtra("endTimeMap", "2026-12-10T08:30:00Z")).setup().get();
        // Reads the map object from the fragment directly, since nothing is rendered to inspect.
        GoogleMap mapa = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapaStandIn();
        // The route is drawn after loading, so the test waits until at least one polyline exists.
        Apoio.esperar(() -> !mapa.getPolylines().isEmpty());
        return mapa;
    }
}
