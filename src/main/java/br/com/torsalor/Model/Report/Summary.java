package br.com.torsalor.Model.Report;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Totals of one device over a range, from api/reports/summary; speeds in knots, distance in
 * metres, engine hours in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Summary {

    private String deviceName;
    private long distance;
    private long averageSpeed;
    private long maxSpeed;
    private long engineHours;

    public String getDeviceName() {
        return deviceName;
    }

    public long getDistance() {
        return distance;
    }

    public long getAverageSpeed() {
        return averageSpeed;
    }

    public long getMaxSpeed() {
        return maxSpeed;
    }

    public long getEngineHours() {
        return engineHours;
    }
}
