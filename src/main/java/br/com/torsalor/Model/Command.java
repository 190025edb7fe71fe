/*
 * Built by setting deviceId and type, then serialized by Jackson straight from its fields, since
 * it has no getters. attributes has no setter here and goes out as an empty object.
 */
package br.com.torsalor.Model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * A command for one device, sent as the body of api/commands/send.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Command {

    private long deviceId;
    private String type;
    private Map<String, Object> attributes = new HashMap<>();

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
