/*
 * Reads a comet's orbital elements from a text file and computes the comet's position for a given
 * Julian date. liesBahnelemente must run first. It finds the comet by the short name in
 * parentheses, fills T, q and e, fills i, w and O in radians, and reports the outcome as a status
 * code. calculate then picks a true-anomaly solver by eccentricity and turns the anomaly into r
 * and heliocentric x, y, z. It adds the vector taken from gl and leaves alpha, delta and Delta in
 * public fields. Parse and solver failures are signalled by large sentinel values, not exceptions.
 */
package Bravirel;

import Sonne.Kartesisch;
import Sonne.LBR;

import Tools.JD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class Kort {
    /**
     * Degrees-to-radians factor, pi/180, applied to i, w and O after parsing.
     */
    final double bogenmass = 0.017453292519943295;
    final double myNAN = 3.333E33;
    final double myNANT = 3E33;
    /**
     * Sentinel returned by toInt when parsing fails.
     */
    final int MAXINT = Integer.MAX_VALUE;

    public String komet; // Kometenname
    // Periheldurchgang
    public double Td; // Tag des Periheldurchgangs
    public int    Tm, // Monat des Periheldurchgangs
                  Ty; // Jahr des Periheldurchgangs

    /**
     * Set by liesBahnelemente from Ty, Tm and Td; calculate measures time from it in days.
     */
    public double T; // T = Zeitpunkt des Periheldurchgangs (JD)
    public double q; // q = Perihelabstand
    public double e; // e  = Exzentrizitaet
    public double i; // i[rad] = Inklination
    public double w; // w[rad]  = Winkel zwischen aufsteigendem Knoten und Kometenperihel
    public double O; // O[rad] = Laenge des aufsteigenden Knotens
    public double EdE; // Äquinox der Bahnelemente

    public double r; // = r = Abstand Sonne-Komet in AU
    public double x, y, z; // heliozentrische Koordinaten
    public double alpha, delta; // Rektaszension/Deklination
    public double Delta; // Abstand Erde-Komet in AU

    final double k = 0.01720209895; // Gaussche Gravitationskonstante

    /**
     * Any exception, including one from a null string, yields MAXINT instead of propagating.
     */
    int toInt(String s){
        int r=MAXINT;
        try {
            r=Integer.parseInt(s);
         } catch (Exception e) {
        }
        return r;
    }
    /**
     * Unparseable or null text gives myNAN; "abc" gives 3.333E33, which the caller's test against
     * myNANT then flags.
     */
    double toDouble(String s){
        double r=myNAN;
        try {
            r=Double.parseDouble(s);
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * lese die Bahnelemente-Datei.
     *
     * @param komet        Kometenbezeichnung
     * @param bahnelemente Datei mit den Bahnelementen
     * @param commandline  gibt bei true die Periheldaten aus
     * @return 0: ok, -1: Datei fehlt oder Lesefehler, -2: Komet nicht gefunden,
     *         sonst Nummer der Zeile mit unvollstaendigen Bahnelementen
     */
    public int liesBahnelemente(String komet, String bahnelemente, boolean commandline) {
        this.komet = komet;
        if (!(new File(bahnelemente)).exists()) {
            return -1;
        }
        boolean found = false;
        BufferedReader in = null;
        try {
            int linesread = 0;
            in = new BufferedReader(new FileReader(bahnelemente));
            String line;
            // Matching is case-insensitive, because the wanted name is upper-cased here and each
            // parsed name below.
            String ihrkomet = komet.toUpperCase();
            while ((line = in.readLine()) != null) {
                linesread++;
                line = line.replace('\t', ' ');
                // Shorter lines are skipped, since the element fields are read from column 43
                // onward.
                if (line.length() >=45) {
                    // Kurzbezeichnung aus der Klammer, ohne Leerzeichen
                    String name = "";
                    // Collects the non-blank characters after the first '(' up to the first ')';
                    // text before '(' is ignored.
                    boolean inKlammer = false;
                    for (int i = 0; i < line.length(); i++ ) {
                        char c = line.charAt(i);
                        if ('(' == c) {
                            inKlammer = true;
                        } else if (')' == c) {
                            break;
                        } else if (inKlammer && ' ' != c) {
                            name = name + c;
                        }
                    }
                    // Names longer than 4 characters lose their first two, and names of 2 to 4
                    // lose their last; "C/1995O1" becomes "1995O1" and "12P" becomes "12", while 0
                    // or 1 characters stay unchanged.
                    if (name.length() > 4) {
                        name = name.substring(2, name.length());
                    } else if (name.length() > 1) {
                        name = name.substring(0, name.length()-1);
                    }
                    // Scanning continues after a complete hit, so a later matching line overwrites
                    // the stored elements.
                    if (name.toUpperCase().equals(ihrkomet)) {
                        found = true;
                        boolean genug = true;
                        line = line.substring(43, line.length());
                        // A blank at column 43 would make split yield an empty first token and
                        // shift every field, so it becomes "0".
                        if (' ' == line.charAt(0)) {
                            line = "0" + line.substring(1, line.length());
                        }
                        String[] ss = line.split("\\s+");
                        // Fields used: ss[0] day, ss[1] month, ss[2] year, ss[4] to ss[8] q, e, i,
                        // w, O, and ss[9] equinox; ss[3] is not read.
                        if (ss.length < 10) {
                            genug = false;
                        } else {
                            Td = toDouble(ss[0]);    if (Td > myNANT) { genug = false; }
                            Tm = toInt(ss[1]);      if (Tm== MAXINT) { genug = false; }
                            Ty = toInt(ss[2]);      if (Ty== MAXINT) { genug = false; }
                            q = toDouble(ss[4]);     if ((q > myNANT) ) { genug = false; }
                            e = toDouble(ss[5]);     if (e> myNANT) { genug = false; }
                            i = toDouble(ss[6]);     if (i> myNANT) { genug = false; }
                            w = toDouble(ss[7]);     if (w> myNANT) { genug = false; }
                            O = toDouble(ss[8]);     if (O> myNANT) { genug = false; }
                            // An unreadable equinox does not mark the entry incomplete; it falls
                            // back to 2000.0.
                            EdE = toDouble(ss[9]);   if (EdE> myNANT) { EdE = 2000.0; }
                        }
                        // The date and the radian conversion run even for incomplete entries,
                        // before the early return.
                        T = (new JD()).getJD(Ty, Tm, Td);
                        i = bogenmass * i;
                        w = bogenmass * w;
                        O = bogenmass * O;
                        if (!(genug)) {
                            in.close();
                            // Returns the 1-based number of the line with missing fields.
                            return linesread;
                        }
                    }
                }
            }
            in.close();
        } catch (IOException ex) {
            return -1;
        } finally {
            try { if (in != null) in.close(); } catch (IOException ex) { }
        }
        if (!(found)){
            return -2;
        }
        if (commandline){
            System.out.println("T: " + Ty + " " + Tm + " " + Td + "   q: " + q);
        }
        return 0;
    }

    /**
     * Wahre Anomalie fuer fast parabolische Bahnen (Reihenentwicklung mit Iteration).
     * Liefert myNAN, wenn die Iteration nicht konvergiert.
     */
    private double wahreAnomalieFastParabolisch(double q,double e, double T ) {
        double D = 10000,
                drittel = 1.0/3,
                epsilon = 1e-12,
                kk = k * Math.sqrt((1+e)/q)/(2*q);
        // Within 1e-7 days of perihelion the anomaly is 0 and the distance is q.
        if (Math.abs(T) < 1e-7) {
            this.r = q;
            return 0;
        }
        // M scales days since perihelion by kk; its sign tells which side of perihelion the comet
        // is on.
        double M = kk * T;
        double g = (1 - e) / (1 + e);
        double b = Math.abs(M);
        // The start value for w comes from a closed form in |M| and takes the sign of T.
        double a = 2 / (3 * b);
        double xx = Math.atan(a) / 2.0;
        double y = Math.atan(Math.pow(Math.tan(xx), drittel));
        double w = 2 / Math.tan(2 * y);
        if (T < 0) {
            w = -w;
        }
        // For e within 1e-10 of 1 the start value is used unchanged; otherwise it is refined with
        // a series in g = (1-e)/(1+e).
        if (Math.abs(e - 1) > 1e-10) {
            int nn = 0;
            double ww;
            // The outer loop repeats until the w fed into the series changes by at most epsilon,
            // with at most 500 passes before myNAN.
            do
            {
                ww = w;
                double ww2 = w*w;
                double ww3 = ww2*w;
                double z = -ww3;
                double del = M + 2 * g*ww3/3.0;
                double i = 1;
                double delsi = 0;
                // Series terms are added until one drops below epsilon; more than 500 terms, or a
                // term above D, aborts with myNAN.
                do
                {
                    i = i + 1;
                    z = -z * g * ww2;
                    delsi = (i - (i + 1) * g) / (2 * i + 1) * z;
                    del = del + delsi;
                    if ((i > 500) || (Math.abs(delsi) > D)) return myNAN;
                }
                while (Math.abs(delsi) > epsilon);
                if (++nn > 500) return myNAN;
                double wPrev;
                // Newton iteration for w + w³/3 = del: (2w³/3 + del)/(w²+1) equals w - (w + w³/3 -
                // del)/(1 + w²).
                do
                {
                    wPrev = w;
                    w = (2 * w*w*w/3.0 + del) / (w*w+1);
                }
                while (Math.abs(w - wPrev) > epsilon);
             }
             while (Math.abs(w - ww) > epsilon);
        }
        // Since w is tan(v/2), v = 2 atan(w), shifted into [0, 2π).
        double t = 2 * Math.atan(w);
        if (t < 0) t += 2 * Math.PI;
        return t;
    }

    /**
     * Loest die Kepler-Gleichung fuer elliptische Bahnen durch Intervallhalbierung
     * und liefert die wahre Anomalie.
     */
    private double wahreAnomalieEllipse( double q, double e, double dT) {
        // 365.2568983263281 = 2 pi / k: Umlaufzeit in Tagen bei 1 AE
        double T = 2 * Math.PI * dT / (365.2568983263281 * Math.pow(q / (1 - e), 1.5));
        // q/(1-e) is the semi-major axis. The mean anomaly is reduced modulo 2pi, keeping its
        // sign.
        double m = Math.signum(T),
        z = Math.abs(T);
        // A raw mean anomaly of -7 rad keeps its sign as -0.717, and the next line lifts it to
        // 5.566.
        T = (z/(2*Math.PI)-Math.floor(z / (2 * Math.PI))) * 2 * Math.PI * m;
        if (T < 0) { T += 2 * Math.PI;}
        double mm = 1;
        // Anomalies above π are mirrored to 2π - M and the sign is restored through mm at the end,
        // so the search only covers [0, π].
        if (T > Math.PI) {
            mm = -1;
            T = 2 * Math.PI - T;
        }
        double eps = Math.PI / 2,
               de = Math.PI / 4;
        // Bisection on E - e sin E = M, which rises with E for e < 1; 32 halvings from π/2 with a
        // first step of π/4 end with a step of π/4/2³¹, about 3.7e-10 rad.
        for (int i = 1; i < 33; ++i) {
            eps = eps + de * Math.signum(T - (eps-e*Math.sin(eps)));
            de = de / 2;
        }
        // Converts the eccentric anomaly to the true anomaly, which lies between -π and π, unlike
        // the near-parabolic solver's [0, 2π).
        return 2 * Math.atan(Math.sqrt((1+e)/(1-e)) * Math.tan(eps * mm/2));
    }

    /**
     * Berechnet den Ort des Kometen zum Julianischen Datum jd.
     *
     * @param jd Julianisches Datum
     * @return -1 = fataler fehler!, sonst 0
     */
    public int calculate(double jd){
         // s1, c1, sx and cx combine node, inclination and eps; aa, ee, dd with a1, ax, ds give
         // each axis as amplitude times sin(phase + w + v).
         double eps = 0.4090928042223289,
                sE = Math.sin(eps),
                cE = Math.cos(eps),
                sO = Math.sin(O),
                cO = Math.cos(O),
                si = Math.sin(i),
                ci = Math.cos(i),
                // heliozentrische orbitale Rechtecksachse
                s1 = sO * cE, sx = sO * sE,
                c1 = cO * ci * cE - si * sE,
                cx = cO * ci * sE + si * cE,
                a1 = Math.atan2(cO, -sO * ci),
                ax = Math.atan2(s1, c1),
                ds = Math.atan2(sx, cx),
                aa = Math.sqrt(cO * cO + (sO * ci) * (sO * ci));
        double ee = Math.sqrt(s1 * s1 + c1 * c1),
                dd = Math.sqrt(sx * sx + cx * cx);
        // Needs T, q, e, i, w and O from a successful liesBahnelemente call; dT is negative before
        // perihelion.
        double dT = jd - T;
        double rho;
        // Eccentricities of 0.999 and up use the near-parabolic solver, the only one that can
        // fail; its myNAN result becomes -1.
        if (e < 0.999) {
            rho = wahreAnomalieEllipse(q, e, dT);
        } else {
            rho = wahreAnomalieFastParabolisch(q, e, dT);
            if (rho > myNANT) {
                return -1;
            }
        }
        // Conic equation: v = 0 gives r = q, and q = 0.5, e = 0.9, v = π/2 gives 0.95.
        r = q * (1 + e) / (1 + e * Math.cos(rho));
        x = r * aa * Math.sin(a1 + w + rho);
        y = r * ee * Math.sin(ax + w + rho);
        z = r * dd * Math.sin(ds + w + rho);
        // gl is computed from ul for the same jd before its coordinates are read.
        LBR ul = new LBR();
        ul.calculate(jd);
        Kartesisch gl = new Kartesisch();
        gl.calculate(ul, jd);
        // Adds gl's J2000 coordinates to the heliocentric comet position.
        double xx = gl.Xe2000 + x,
               yy = gl.Ye2000 + y,
               zz = gl.Ze2000 + z;
        // atan2 returns values in (-π, π]; negative ones are shifted so alpha lies in [0, 2π).
        alpha = Math.atan2(yy, xx);
        if (alpha < 0) {
            alpha += 2 * Math.PI;
        }
        // Delta is the length of the summed vector and delta its angle above the xy plane.
        Delta = Math.sqrt(xx * xx + yy * yy + zz * zz);
        delta = Math.asin(zz / Delta);
        return 0;
    }
}
