/*
 * Shows the stored list at once, then waits for the shared session, asks the platform for the
 * devices and replaces the whole local table with the reply before redrawing. mostrarRastreadores
 * builds the rastreadores list and the adapter's names together, so a row position indexes the
 * same device in both, and both click listeners rely on that. A failed sign-in leaves the stored
 * list on screen.
 */
package br.com.torsalor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import br.com.torsalor.Model.Device;
import br.com.torsalor.Repository.RastreadorRepository;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Lists the devices by name from the local copy in tb_rastreador, refreshed from the platform. A tap
 * hands "deviceId" back to the map; a long tap opens the device's details.
 */
public class DevicesActivity extends AppCompatActivity {

    private ListView listDevices;
    /**
     * Kept in the same order as the rows on screen. Each redraw replaces it rather than changing
     * it in place.
     */
    private List<Device> rastreadores = new ArrayList<>();
    private RastreadorRepository rastreadorRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        listDevices = (ListView) findViewById(R.id.listDevices);
        rastreadorRepository = new RastreadorRepository(this);
        // Shows devices saved on an earlier run before the network answers. On first use the table
        // is empty, so the list starts empty.
        mostrarRastreadores();

        ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                service.getDevices().enqueue(new WebServiceCallback<List<Device>>(DevicesActivity.this) {
                    @Override
                    public void onSuccess(Response<List<Device>> response) {
                        // The table is cleared first so that devices removed on the platform
                        // disappear locally. The reply then becomes the whole table, in the order
                        // the platform sent it.
                        rastreadorRepository.ExcluirTudo();
                        for (Device device : response.body()) {
                            rastreadorRepository.Salvar(device);
                        }
                        mostrarRastreadores();
                    }
                });
            }

            @Override
            public boolean onFailure() {
                // Nothing else happens here. MainApplication's callback has already shown the
                // sign-in error as a toast, so the stored list simply stays.
                return false;
            }
        });

        listDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id goes back as a long extra, while the long-tap path below sends it as a
                // String. Each receiver must read it with the matching type.
                setResult(MapFragment.RESULT_SUCCESS, new Intent().putExtra("deviceId", rastreadores.get(position).getId()));
                finish();
            }
        });

        listDevices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DevicesActivity.this, DevicesInfoActivity.class);
                intent.putExtra("deviceId", String.valueOf(rastreadores.get(position).getId()));
                startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Rereads tb_rastreador and sets a new adapter each time. The names list is derived from
     * rastreadores in the same pass, so their positions line up.
     */
    private void mostrarRastreadores() {
        rastreadores = rastreadorRepository.SelecionarTodos();
        List<String> nomes = new ArrayList<>();
        for (Device device : rastreadores) {
            nomes.add(device.getName());
        }
        listDevices.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nomes));
    }
}
