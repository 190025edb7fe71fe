/*
 * Once the map is ready, waits for the shared session, requests the route for the device and time
 * range carried in the Intent, and hands the reply to desenharRota. map is set before any request
 * is made, so it is ready when the reply arrives. Subclasses override desenharRota and call super
 * to add to the drawing.
 */
package br.com.torsalor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import br.com.torsalor.Model.Report.Route;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Draws one device's route over a range at once: a line through its positions and markers at the
 * start and end, titled with the device name.
 */
public class DrawTripSemAnimacao extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Set in onMapReady. It is protected so that DrawTrip can add its moving marker.
     */
    protected GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_trip);
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        final Intent intent = getIntent();
        ((MainApplication) getApplication()).getServiceAsync(new MainApplication.GetServiceCallback() {
            @Override
            public void onServiceReady(OkHttpClient client, Retrofit retrofit, WebService service) {
                // Needs the extra "device_Id" as a numeric String, because Long.parseLong throws
                // on null or non-digits. "startTimeMap" and "endTimeMap" are passed to getRoute
                // unchanged.
                service.getRoute(Long.parseLong(intent.getStringExtra("device_Id")), intent.getStringExtra("startTimeMap"), intent.getStringExtra("endTimeMap"))
                        .enqueue(new WebServiceCallback<List<Route>>(DrawTripSemAnimacao.this) {
                            @Override
                            public void onSuccess(Response<List<Route>> response) {
                                // The "name" extra becomes the title of both markers.
                                desenharRota(response.body(), intent.getStringExtra("name"));
                            }
                        });
            }

            @Override
            public boolean onFailure() {
                return false;
            }
        });
    }

    protected void desenharRota(List<Route> rota, String name) {
        // An empty route draws nothing and leaves the camera where it was.
        // LatLngBounds.Builder.build() would throw if no point had been included.
        if (rota.isEmpty()) {
            return;
        }
        PolylineOptions linha = new PolylineOptions().width(8).color(Color.BLUE);
        LatLngBounds.Builder limites = new LatLngBounds.Builder();
        for (Route ponto : rota) {
            LatLng latLng = new LatLng(ponto.getLatitude(), ponto.getLongitude());
            linha.add(latLng);
            limites.include(latLng);
        }
        map.addPolyline(linha);
        // The start and end markers come from the first and last points. With a one-point route
        // both sit on the same spot and the bounds shrink to that point.
        map.addMarker(new MarkerOptions().position(linha.getPoints().get(0)).title(name));
        map.addMarker(new MarkerOptions().position(linha.getPoints().get(rota.size() - 1)).title(name));
        // 100 is the padding, in pixels, kept between the bounds and the map's edges.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(limites.build(), 100));
    }
}
