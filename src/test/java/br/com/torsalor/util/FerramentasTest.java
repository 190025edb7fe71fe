/*
 * Tests the utility classes under Robolectric: Tools for Sao Paulo date text, elapsed-time and
 * status text, the info window text and the waiting dialog; GetCityByLocation's fallback text;
 * GerarIcone's label and icon sizes, Base64 decoding and resizing; and DevicesCategories' marker
 * choice. Elapsed-time tests build past dates with atras and expect whole-second counts. Position
 * and Device are parsed from JSON with Jackson.
 */
package br.com.torsalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import br.com.torsalor.Model.Device;
import br.com.torsalor.Model.Position;
import br.com.torsalor.R;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FerramentasTest {

    private final Tools tools = new Tools();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private final ObjectMapper json = new ObjectMapper();

    private static String tam(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    // No meio de um segundo, para a contagem não virar durante o teste.
    private static Date atras(long ms) {
        // atras(307_000) is 307.5 s back, which reads as 5min 7seg.
        return new Date(System.currentTimeMillis() - ms - 500);
    }

    // Tools

    @Test
    public void formataDataSempreNoFusoDeSaoPaulo() {
        TimeZone original = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // 1705320307000 ms is 2024-01-15T12:05:07Z, which is 09:05:07 in Sao Paulo (UTC−3),
            // even with Tokyo as the default zone.
            assertEquals("15/01/2024 - 09:05:07", tools.FormataData(new Date(1705320307000L)));
        } finally {
            TimeZone.setDefault(original);
        }
    }

    @Test
    public void getDiffEscreveMinutosHorasOuDiasEAvisaSemData() {
        // Under an hour gives minutes and seconds, over an hour adds hours, over a day adds days;
        // every form ends with a space.
        assertEquals("5min 7seg ", tools.GetDiff(atras(307_000)));
        assertEquals("3hs 4min 5seg ", tools.GetDiff(atras(((3 * 60 + 4) * 60 + 5) * 1000L)));
        assertEquals("2dias 3hs 4min 5seg ", tools.GetDiff(atras((((2 * 24 + 3) * 60 + 4) * 60 + 5) * 1000L)));
        assertEquals("Informação não encontrada!", tools.GetDiff(null));
    }

    @Test
    public void getSituacaoPeloStatusEVelocidade() {
        // Online but slow, at 2.9, reads as stopped with the age of the fix.
        assertEquals("Parado a 5min 7seg ", tools.GetSituacao(atras(307_000), "online", 2.9));
        // The speed prints with one decimal, and the separator follows the locale, hence the
        // regex.
        assertTrue(tools.GetSituacao(atras(10_000), "online", 40.0).matches("Movendo a 40[.,]0 km/h"));
        // A status that is neither online nor offline reads as stopped even at 40.
        assertEquals("Parado a 5min 7seg ", tools.GetSituacao(atras(307_000), "unknown", 40.0));
        assertEquals("Desconectado a 5min 7seg ", tools.GetSituacao(atras(307_000), "offline", 0));
        // Moving only while the fix is under a minute old, counting whole hours too.
        assertEquals("Parado a 1min 10seg ", tools.GetSituacao(atras(70_000), "online", 40.0));
        // Here the minute count is 0 but three hours have passed, so it reads as stopped.
        assertEquals("Parado a 3hs 0min 10seg ", tools.GetSituacao(atras(3 * 3600_000 + 10_000), "online", 40.0));
    }

    @Test
    public void geraInfoViewComIgnicaoBateriaEEndereco() throws Exception {
        // The fix carries ignition true, battery 80 and an address, so each line appears.
        Position p = json.readValue("{\"fixTime\":\"2024-01-15T12:05:07Z\",\"speed\":1.0,\"address\":\"Rua A\","
                + "\"attributes\":{\"ignition\":true,\"batteryLevel\":80}}", Position.class);
        String info = tools.GeraInfoView(app, p, json.readValue("{\"status\":\"online\"}", Device.class));
        // The fix is far in the past, so the age has days and its counts are matched by pattern;
        // the time shows in Sao Paulo and the address is used as given.
        assertTrue(info, info.matches("Status: Parado a \\d+dias \\d+hs \\d+min \\d+seg \nIgnição: Ligada\nBateria: 80\n"
                + "Última atualização: 15/01/2024 - 09:05:07\nEndereço: Rua A"));
    }

    @Test
    public void geraInfoViewSemAtributosNemEnderecoUsaOGeocoder() throws Exception {
        // Without attributes the ignition and battery lines are absent, and without an address the
        // geocoder's not-found text is used.
        Position p = json.readValue("{\"fixTime\":\"2024-01-15T12:05:07Z\",\"latitude\":-23.5,\"longitude\":-46.6}", Position.class);
        String info = tools.GeraInfoView(app, p, json.readValue("{\"status\":\"offline\"}", Device.class));
        assertTrue(info, info.matches("Status: Desconectado a [^\n]+\n"
                + "Última atualização: 15/01/2024 - 09:05:07\nEndereço: Endereço não localizado!"));
    }

    @Test
    public void dialogEsperaMostraDialogoCancelavelComOProgresso() {
        // The dialog is shown at once as the latest dialog, can be cancelled and has the message
        // view.
        Dialog d = tools.DialogEspera(null, app, "Aguarde");
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(d.isShowing());
        assertTrue(shadowOf(d).isCancelable());
        assertNotNull(d.findViewById(R.id.message));
    }

    // GetCityByLocation

    @Test
    public void enderecoNaoEncontradoDaOTextoFixo() {
        // With no address found the result is the fixed text.
        assertEquals("Endereço não localizado!", new GetCityByLocation().getByLocation(app, -23.5, -46.6).toString());
    }

    // GerarIcone

    @Test
    public void rotuloTemLarguraMinima200E26PorLetra() {
        GerarIcone g = new GerarIcone();
        // Width is 26 px per character but at least 200: "Car" needs 78, so 200; height is 40.
        assertEquals("200x40", tam(g.getTextocomFundo(res, "Car")));
        // Twelve characters give 12 × 26 = 312.
        assertEquals(312, g.getTextocomFundo(res, "Caminhao0123").getWidth());
    }

    @Test
    public void decodificaFotoBase64OuCaiNoIconeDoApp() {
        GerarIcone g = new GerarIcone();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 7x5 PNG encoded in Base64 decodes back to a 7x5 bitmap.
        assertEquals("7x5", tam(g.decodeString2Bitmap(res, Base64.encodeToString(png.toByteArray(), Base64.DEFAULT))));

        Bitmap icone = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        // Short text, bad Base64 and null each fall back to the app icon, compared pixel by pixel
        // with sameAs.
        for (String invalida : new String[] {"curta", "invalido====", null}) {
            assertTrue(icone.sameAs(g.decodeString2Bitmap(res, invalida)));
        }
    }

    @Test
    public void iconeComTextoSomaRotuloEspacoEImagem() {
        GerarIcone g = new GerarIcone();
        // Label 200x40, gap 10 and image 72x60 stack to a height of 110; width is the larger of
        // 200 and 72.
        assertEquals("200x110", tam(g.getIconeComTexto(res, "Car", Bitmap.createBitmap(72, 60, Bitmap.Config.ARGB_8888))));

        // Sem foto: ícone do app (48 px) + 10 + rótulo de 40.
        assertEquals("312x98", tam(g.getIconeComTexto(res, "Caminhao0123", "", R.drawable.marker_car_online)));
    }

    @Test
    public void redimensionaELiberaOOriginal() {
        Bitmap original = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Arguments are width then height; the original is recycled, so callers must not use it
        // after.
        Bitmap novo = new GerarIcone().getResizedBitmap(original, 30, 20);
        assertEquals("30x20", tam(novo));
        assertTrue(original.isRecycled());
    }

    // DevicesCategories

    @Test
    public void somenteGreenExatoEscolheOMarcadorOnline() {
        assertEquals(R.drawable.marker_truck_online, DevicesCategories.truck.imagemDevice("green"));
        // The match is case-sensitive: "Green" gives the offline marker.
        assertEquals(R.drawable.marker_truck_offline, DevicesCategories.truck.imagemDevice("Green"));
        assertEquals(R.drawable.marker_helicopter_online, DevicesCategories.helicopter.imagemDevice("green"));
        assertEquals(R.drawable.marker_helicopter_offline, DevicesCategories.helicopter.imagemDevice("red"));
        // The phone category uses the person markers; an empty colour gives offline.
        assertEquals(R.drawable.marker_person_online, DevicesCategories.phone.imagemDevice("green"));
        assertEquals(R.drawable.marker_person_offline, DevicesCategories.phone.imagemDevice(""));
        // The constant default2 maps to the default offline marker for any colour other than
        // green.
        assertEquals(R.drawable.marker_default_offline, DevicesCategories.valueOf("default2").imagemDevice("gray"));
    }
}
