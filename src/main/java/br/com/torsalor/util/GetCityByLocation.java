/*
 * Reverse-geocodes a latitude and longitude to the first address line, returning a fixed not-found
 * message when the lookup fails or finds nothing.
 */
package br.com.torsalor.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class GetCityByLocation {

    /**
     * Replaced by a new builder on every call.
     */
    StringBuilder streetAgora = null;

    public StringBuilder getByLocation(
            Context context,
            double latPoint,
            double lngPoint){

        Geocoder geocoder;
        List<Address> addresses = null;
        geocoder = new Geocoder(context);

        try {
            // An IOException leaves addresses null, which leads to the not-found branch below.
            addresses = geocoder.getFromLocation(latPoint, lngPoint, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if(addresses != null && addresses.size() > 0 ){
            Address address = addresses.get(0);

            streetAgora = new StringBuilder(address.getAddressLine(0));
        } else {
            Log.d("geolocation", "endereço não localizado");
            streetAgora = new StringBuilder("Endereço não localizado!");
        }
        return streetAgora;
    }
}
