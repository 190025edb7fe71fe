/*
 * Checked exception that carries only a message.
 */
package br.com.torsalor;

public class ServiceException extends Exception {
    public ServiceException(String detailMessage) {
        super(detailMessage);
    }
}
