package br.com.torsalor.Model.Report;

import br.com.torsalor.Model.Position;

/**
 * One position of api/reports/route.
 */
public class Route extends Position {
}
