/*
 * Public result fields without methods; only l is set on construction, to a Linreg built with 'g'.
 */
package Daten;

import Tools.Linreg;

public class Ergebnisse {
    public double m0;
    public double m3;
    public double m8;
    public double n0;
    public double n3;
    public double n8;
    /** lineare Regression */
    public Linreg l = new Linreg('g');
    public double fqs;
    public double minFqs;
}
