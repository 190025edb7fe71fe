/*
 * Checks the local repositories against the Robolectric application context: seeded settings and
 * their saved update, alerts listed newest first overall and oldest first per device, and trackers
 * listed by name and updated by their platform id. The settings test builds a fresh
 * ConfigRepository for each call, so what it reads comes from storage and not from the object it
 * changed. The alert and tracker tests end with ExcluirTudo and check the list is empty.
 */
package br.com.torsalor.Repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.torsalor.Model.AlertaModel;
import br.com.torsalor.Model.ConfigModel;
import br.com.torsalor.Model.Device;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RepositoriosTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void configuracoesSemeadasEAtualizacaoPersistida() {
        // The "configuracoes" row is present without any save, so it is seeded; its four fields
        // are joined by spaces for one comparison.
        ConfigModel cfg = new ConfigRepository(ctx).GetConfig("configuracoes");
        assertEquals("notificacao_on mapa_normal traffic_off legenda_off", cfg.getRa_informacao() + " "
                + cfg.getRa_complemento() + " " + cfg.getRa_configuracao() + " " + cfg.getRa_controle());

        cfg.setRa_complemento("mapa_satelite");
        new ConfigRepository(ctx).Atualizar(cfg);
        ConfigModel lida = new ConfigRepository(ctx).GetConfig("configuracoes");
        assertEquals("mapa_satelite", lida.getRa_complemento());
        // Fields not changed keep their seeded values after the update.
        assertEquals("traffic_off", lida.getRa_configuracao());
    }

    private static String alertas(List<AlertaModel> l) {
        // Renders each alert as device:name:alert:time and joins them with spaces, so order and
        // content are checked in one string.
        return l.stream().map(a -> (long) a.getId_device() + ":" + a.getRa_device_name() + ":" + a.getRa_alerta()
                + ":" + a.getRa_datahora()).collect(Collectors.joining(" "));
    }

    @Test
    public void alertasTodosDoMaisNovoEPorDispositivoDoMaisAntigo() {
        AlertasRepository repo = new AlertasRepository(ctx);
        // The first character is the device digit, the rest the alert text: "1a1" saves device 1,
        // name C1, alert a1; saves run a1, b1, a2.
        for (String s : new String[] {"1a1", "2b1", "1a2"}) {
            AlertaModel a = new AlertaModel();
            a.setId_device(s.charAt(0) - '0');
            a.setRa_device_name("C" + s.charAt(0));
            a.setRa_alerta(s.substring(1));
            a.setRa_datahora("9h");
            repo.Salvar(a);
        }

        // The full list is in reverse save order, while the per-device list for device 1 keeps
        // save order.
        assertEquals("1:C1:a2:9h 2:C2:b1:9h 1:C1:a1:9h", alertas(repo.SelecionarTodos()));
        assertEquals("1:C1:a1:9h 1:C1:a2:9h", alertas(repo.SelecionarAlertasDispositivo(1L)));
        repo.ExcluirTudo();
        assertTrue(repo.SelecionarTodos().isEmpty());
    }

    @Test
    public void rastreadoresSalvosVoltamPorNome() {
        RastreadorRepository repo = new RastreadorRepository(ctx);
        for (String nome : new String[] {"Zeta", "Alfa"}) {
            Device d = new Device();
            // Platform id is name length plus first character code: Alfa is 4 + 65 = 69, Zeta is 4
            // + 90 = 94.
            d.setId(nome.length() + nome.charAt(0));
            d.setName(nome);
            d.setPhone("tel" + nome);
            d.setUniqueId("imei" + nome);
            d.setCategory("car");
            d.setModel("GT06");
            repo.Salvar(d);
        }

        // Alfa comes first though Zeta was saved first, so the list is ordered by name.
        assertEquals("69:Alfa:telAlfa:imeiAlfa:car:GT06 94:Zeta:telZeta:imeiZeta:car:GT06", repo.SelecionarTodos().stream()
                .map(d -> d.getId() + ":" + d.getName() + ":" + d.getPhone() + ":" + d.getUniqueId() + ":"
                        + d.getCategory() + ":" + d.getModel()).collect(Collectors.joining(" ")));

        // Zeta's platform id is 94, its local key 1: the update finds it by the platform id.
        Device zeta = repo.SelecionarTodos().get(1);
        zeta.setName("Zeta 2");
        repo.Atualizar(zeta);
        // Only the name changes and the renamed tracker still sorts after Alfa.
        assertEquals("Alfa Zeta 2", repo.SelecionarTodos().stream().map(Device::getName).collect(Collectors.joining(" ")));
        repo.ExcluirTudo();
        assertTrue(repo.SelecionarTodos().isEmpty());
    }
}
