/*
 * Reads the "configuracoes" row through ConfigRepository once when the screen opens, shows its
 * ra_controle value as a switch, and writes the whole row back on every toggle. The listener
 * reuses the same ConfigModel instance it was given, so each save carries the row's other fields
 * exactly as they were loaded.
 */
package br.com.torsalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;

import br.com.torsalor.Model.ConfigModel;
import br.com.torsalor.Repository.ConfigRepository;

/**
 * Settings kept in tb_config that only this screen sets: the name labels on the map's markers
 * ("legenda_on" / "legenda_off"), which the map follows when it opens.
 */
public class ConfiguracoesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        final ConfigModel configuracoes = new ConfigRepository(this).GetConfig("configuracoes");
        Switch switchLegenda = (Switch) findViewById(R.id.switchLegenda);
        // Any stored value other than "legenda_on" shows the switch off.
        switchLegenda.setChecked(configuracoes.getRa_controle().equals("legenda_on"));
        // The listener is attached after setChecked, so showing the stored value does not write it
        // back.
        switchLegenda.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configuracoes.setRa_controle(isChecked ? "legenda_on" : "legenda_off");
                new ConfigRepository(ConfiguracoesActivity.this).Atualizar(configuracoes);
            }
        });
    }
}
