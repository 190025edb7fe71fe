package br.com.torsalor.Model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A notification setting of the platform's api/users/notifications; nothing reads its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {
}
