/*
 * Draws the static route through the parent class. It then puts a flat marker on the first
 * position and queues one move per later position on a Handler, with the i-th move due after i
 * seconds. For example, 4 positions give moves at 1, 2 and 3 seconds, each toward that point and
 * turned to its course.
 */
package br.com.torsalor;

import android.os.Handler;

import br.com.torsalor.Model.Report.Route;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * The route map with a marker that runs along the route, one position a second, through
 * MapFragment.animateMarker2.
 */
public class DrawTrip extends DrawTripSemAnimacao {

    @Override
    protected void desenharRota(List<Route> rota, String name) {
        super.desenharRota(rota, name);
        // The parent also returns on an empty route, but this method keeps going after super, so
        // without this check rota.get(0) would throw.
        if (rota.isEmpty()) {
            return;
        }
        final Marker veiculo = map.addMarker(new MarkerOptions().flat(true).title(name)
                .position(new LatLng(rota.get(0).getLatitude(), rota.get(0).getLongitude())));
        // The Handler binds to the calling thread. That is the main thread here, because
        // MainApplication's callback executor posts responses there, and the map calls need it.
        Handler handler = new Handler();
        for (int i = 1; i < rota.size(); i++) {
            final Route ponto = rota.get(i);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MapFragment.animateMarker2(new LatLng(ponto.getLatitude(), ponto.getLongitude()), veiculo, (float) ponto.getCourse());
                }
            }, i * 1000L);
        }
    }
}
