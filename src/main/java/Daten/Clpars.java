/*
 * Holds run options as public fields with default values and no logic of its own; anything that
 * sets or reads an option does so by direct field access. Each new instance starts from the values
 * written here.
 */
package Daten;

import Tools.T;

import java.awt.Color;

public class Clpars {
    public  String  komet = "";
    public  int     minMag = 5;              // defaultwert 5
    public  int     maxMag = 16;             // Default-Wert 16
    public  int     daysBeforePeri = 100;
    public  int     daysAfterPeri = 100;
    /**
     * dreiphasenmodell and zweiphasenmodell are independent flags, and nothing in this class keeps
     * both from being true.
     */
    public  boolean dreiphasenmodell = false;
    public double  slowdownDistance = 3.0;
    public  boolean zweiphasenmodell = false;
    public  double  fastupDistance = 0.1;
    public  String  icqfile;
    public  boolean morris = false;
    public  boolean lehmann = false;
    public  int     strichAllerTage = 10;
    public  String  bahnelemente;              // Datei mit den Bahnelementen
    public  boolean tageweise = true;
    /**
     * These range bounds are plain ints, and nothing here checks that the start precedes the end.
     */
    public int mwStartdatum = 10101;
    public int mwEnddatum = 99991231;
    public  boolean legendeKalender = false;
    public  boolean vorhersageHelligkeit = true;
    public  boolean vertrauensintervall = true;
    public  boolean m10Helligkeit = false;
    public  boolean morrisOnly = false;
    public  boolean forPrint = false;
    public  boolean progressindikator = false;
    public  boolean warnings = false;
    public  boolean giveLinregData = false;
    public  boolean electronicValues =  false;
    public  boolean enableGraphics = true;
    // Breite des Fensters
    public  int     feBreite = 1000;
    // Höhe des Fensters
    public  int     feHoehe = 800;
    public  boolean german = false;            // deutsche Texte für das Fenster
    public  String  modellSchrittweise = "";
    /**
     * The default rMax is the myNAN marker, 3.333E33.
     */
    public  double  rMax = T.myNAN;
    public  double  nStandard = 4.0;
    // welche Beobachter nicht auswerten
    public  String[] excludedObservers = { "" };
    public  Color   color4Datapoints = Color.magenta;
}
