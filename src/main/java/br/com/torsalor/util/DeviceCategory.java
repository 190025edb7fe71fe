/*
 * Holds one DevicesCategories value for a device and declares the single method each category uses
 * to choose its marker drawable.
 */
package br.com.torsalor.util;

public class DeviceCategory {

    private DevicesCategories nomeCategory;

    public DevicesCategories getNomeCategory() {
        return nomeCategory;
    }

    public void setNomeCategory(DevicesCategories nomeCategory) {
        this.nomeCategory = nomeCategory;
    }

    public interface ImagemDevice {

        int imagemDevice(String color);
    }
}
