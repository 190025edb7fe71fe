/*
 * Jackson fills type through field access. ignoreUnknown drops every other field in the reply.
 */
package br.com.torsalor.Model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One command a device accepts, from api/commands/types.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CommandType {

    private String type;

    public String getType() {
        return type;
    }
}
