/*
 * Jackson fills the three fields directly and the class has getters only, so app code only reads
 * it. Jackson turns eventTime into a Date while parsing.
 */
package br.com.torsalor.Model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * An event of a device, as the socket's "events" send it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class LocalNotification {

    private long deviceId;
    private String type;
    private Date eventTime;

    public long getDeviceId() {
        return deviceId;
    }

    public String getType() {
        return type;
    }

    public Date getEventTime() {
        return eventTime;
    }
}
