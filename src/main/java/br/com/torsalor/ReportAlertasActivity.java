/*
 * Lists locally stored alerts whose device name matches the text in a search box. AtualizarLista
 * reloads every alert from AlertasRepository, filters them through Pesquisar into pesquisa, shows
 * the filtered count and installs a new adapter. It runs on create, on every text change, after
 * the clear button deletes all alerts, and on refresh. Back and home both finish the activity.
 */
package br.com.torsalor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.torsalor.Model.AlertaModel;
import br.com.torsalor.Repository.AlertasRepository;

import java.util.ArrayList;
import java.util.List;

public class ReportAlertasActivity extends AppCompatActivity {

    private List<AlertaModel> alertaModels;
    private TextView qtdNoti;
    private Button buttonRefresh;
    private Button buttonLimpar;
    private ListView listViewNotificacoes;
    EditText pesquisar;
    /**
     * Reused for every search: Pesquisar clears and refills this same list, and the adapter is
     * given this instance.
     */
    private List<AlertaModel> pesquisa = new ArrayList<AlertaModel>();


    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_alertas);
        listViewNotificacoes = (ListView)findViewById(R.id.listViewAlertas);
        qtdNoti = (TextView)findViewById(R.id.tvqtdnoti);
        buttonRefresh = (Button)findViewById(R.id.btAtualizar);
        buttonLimpar = (Button)findViewById(R.id.buttonLimpar);
        pesquisar = (EditText)findViewById(R.id.eTextPesquisar);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        AtualizarLista();

        listViewNotificacoes.setTextFilterEnabled(true);

        pesquisar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Every keystroke re-reads the whole repository and filters again.
                AtualizarLista();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buttonLimpar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every stored alert; the reload that follows shows a count of 0.
                new AlertasRepository(getApplicationContext()).ExcluirTudo();
                AtualizarLista();
            }
        });

        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtualizarLista();
            }
        });


    }
    // keeps the alerts whose device name starts with the search text, ignoring case
    public void Pesquisar(List<AlertaModel> alertas) {
        int textlength = pesquisar.getText().length();
        pesquisa.clear();
        for (int i = 0; i < alertas.size(); i++) {
            AlertaModel alerta = alertas.get(i);

            // Names shorter than the search text are skipped before subSequence, which would
            // otherwise run past the end; searching "ab" matches "ABC" but skips "a".
            if (textlength <= alerta.getRa_device_name().length()) {

                // With empty search text the length is 0 and the empty prefix matches every alert,
                // so the full list is shown.
                if (pesquisar.getText().toString().equalsIgnoreCase(
                        (String) alerta.getRa_device_name().subSequence(0,
                                textlength))) {
                   pesquisa.add(alertas.get(i));
                }

            }
        }

    }

    @Override
    public void onBackPressed() {
        // Back goes through Voltar, which finishes the activity.
        Voltar();
    }

    protected void Voltar() {
        this.finish();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Home finishes the activity and then also runs onBackPressed, which calls Voltar and
            // finishes again.
            finish();
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void AtualizarLista(){
        AlertasRepository alertasRepository = new AlertasRepository(getApplicationContext());
        alertaModels = alertasRepository.SelecionarTodos();

        Pesquisar(alertaModels);

        // Shows the number of alerts that passed the filter, not the total stored.
        qtdNoti.setText("" + pesquisa.size());

        // A new adapter is built on each reload from the application context and the current
        // filtered list.
        NotificationsListViewAdapter adapter = new NotificationsListViewAdapter(getApplicationContext(), pesquisa);
        listViewNotificacoes.setAdapter(adapter);

    }

}
