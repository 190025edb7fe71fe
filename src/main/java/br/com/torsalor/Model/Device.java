/*
 * Jackson reads and writes the fields directly and ignores unknown JSON fields, so the setters
 * serve only app code. status, lastUpdate, positionId and photo have getters only and come from
 * the platform's data. getCategory never returns null.
 */
package br.com.torsalor.Model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * A tracker as the platform's api/devices and socket "devices" send it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class Device {

    private long id;
    private String name;
    private String uniqueId;
    private String status;
    private Date lastUpdate;
    private long positionId;
    private String phone;
    private String model;
    private String category;
    private String photo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getStatus() {
        return status;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public long getPositionId() {
        return positionId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCategory() {
        // A null category reads as "default", so callers never get null here; setCategory(null)
        // also reads back as "default". The field itself stays null.
        return category == null ? "default" : category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPhoto() {
        return photo;
    }
}
