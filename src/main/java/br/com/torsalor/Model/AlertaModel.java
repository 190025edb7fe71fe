/*
 * Carries one alert row of tb_alertas between the database and callers: AlertasRepository fills
 * every field from a cursor when reading, and writes all fields but id_alerta when saving, leaving
 * that key to the table's AUTOINCREMENT.
 */
package br.com.torsalor.Model;

public class AlertaModel {

    private int id_alerta;
    /**
     * Held as a double although the table column is INTEGER; the long that the repository reads
     * widens to it.
     */
    private double id_device;
    private String ra_alerta;
    private String ra_datahora;
    private String ra_device_name;


    public int getId_alerta() {
        return id_alerta;
    }

    public void setId_alerta(int id_alerta) {
        this.id_alerta = id_alerta;
    }

    public double getId_device() {
        return id_device;
    }

    public void setId_device(double id_device) {
        this.id_device = id_device;
    }

    public String getRa_device_name() {
        return ra_device_name;
    }

    public void setRa_device_name(String ra_device_name) {
        this.ra_device_name = ra_device_name;
    }

    public String getRa_alerta() {
        return ra_alerta;
    }

    public void setRa_alerta(String ra_alerta) {
        this.ra_alerta = ra_alerta;
    }

    public String getRa_datahora() {
        return ra_datahora;
    }

    public void setRa_datahora(String ra_datahora) {
        this.ra_datahora = ra_datahora;
    }
}
