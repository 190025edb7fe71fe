package br.com.torsalor.Model.Report;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One row of api/reports/stops; nothing reads its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Stops {
}
