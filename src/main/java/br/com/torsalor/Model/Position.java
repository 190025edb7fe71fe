/*
 * Jackson fills the fields directly and the class has getters only, so app code only reads a
 * Position; Route inherits all of this for report rows. attributes starts as an empty map, so
 * getAttributes is non-null when the JSON has no attributes field.
 */
package br.com.torsalor.Model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A fix of one device, as api/positions and socket "positions" send it; speed is in knots.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Position {

    private long id;
    private long deviceId;
    private Date fixTime;
    private double latitude;
    private double longitude;
    /**
     * Knots; multiply by 1.852 for km/h, so 10 knots is 18.52 km/h.
     */
    private double speed;
    /**
     * DrawTrip casts this to float and passes it to MapFragment.animateMarker2.
     */
    private double course;
    private String address;
    private Map<String, Object> attributes = new HashMap<>();

    public long getId() {
        return id;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public Date getFixTime() {
        return fixTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getCourse() {
        return course;
    }

    public String getAddress() {
        return address;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
