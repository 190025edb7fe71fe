/*
 * Holds arrays of positions, devices, notifications and local-notification events together.
 */
package br.com.torsalor.Model;

public class Update {
    public Position[] positions;
    public Device[] devices;
    public Notification[] notifications;
    public LocalNotification[] events;
}
