package Main;

import Daten.Clpars;

import Bravirel.Kort;

import Tools.JD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class ICQ {

    final int MAXINT = Integer.MAX_VALUE;
    final double MYNAN = 3.3E33;
    final double MYNANT = 3.0E33;

    /**
     * parses an int but dot not stops on format error but returns MAXINT
     *
     * @param text The string
     * @return the parsed int
     */
    int toInt(String text) {
        // A trailing blank counts as an incomplete field and yields MAXINT; text must not be
        // empty, since charAt runs outside the try.
        if (text.charAt(text.length() - 1) == ' ') {
            return (MAXINT);
        } // ICQ8.ASC 1929 1990 9 26.635 -Z IP    313   61.4
        // Leading and inner blanks become zeros, so " 9" parses as 9.
        String txt = text.replace(' ', '0');
        try {
            return (Integer.parseInt(txt));
        } catch (Exception e) {
            return (MAXINT);
        }
    }

    /**
     * parses a double but dot not stops on format error but returns MYNAN
     *
     * @param text The string
     * @return the parsed double
     */
    double toDouble(String text) {
        try {
            // parseDouble ignores surrounding blanks; an all-blank field fails and yields MYNAN,
            // which callers detect by comparing with MYNANT.
            return (Double.parseDouble(text));
        } catch (Exception e) {
            return (MYNAN);
        }
    }

    int String2Int(String s, int from, int length) {
        // from + length must not exceed the line length or substring throws, so callers check the
        // line length first.
        String b = s.substring(from, from + length);
        return (toInt(b));
    }

    double String2Double(String s, int from, int length) {
        String b = s.substring(from, from + length);
        return (toDouble(b));
    }

    /**
     * returns the clipped substring uppercase
     *
     * @param s the line
     * @param pos1 start position
     * @param Length number of characters
     * @return the substring without blanks and control characters, uppercase
     */
    String String2String(String s, int pos1, int Length) {
        String teil = s.substring(pos1, pos1 + Length);
        String result = "";
        for (int i = 0; i < teil.length(); i++) {
            // Blanks and control characters are dropped, so an all-blank field gives "".
            if (teil.charAt(i) <= ' ') {
                continue;
            }
            result += teil.charAt(i);
        }
        result=result.toUpperCase();
        return (result);
    }

    public static void warn(String m) {
        System.err.println("Oh..." + m + ".");
    }

    /**
     * reads in ICQ file.
     *
     * @param filename The file
     * @param target The name of the comet
     * @param result The values read from the file
     * @param lclpars Comandline Parameters
     * @return a negative value for error 0 if ok
     */
    public int lesen(String filename, String target, HashMap<Double, ICQZeile> result, Clpars lclpars) {
        // Returns -1 when the file is missing, -3 on a read error, -2 when no line for the target
        // passed the checks, else 0.
        boolean found = false;
        BufferedReader bufferedReader = null;
        try {
            String zeile, rf;
            double A, dd, tt, GGG, m1, jd;

            int y, m, V, F;
            double d;
            String M, t, obs, DC;
            if (!new File(filename).exists()) {
                return (-1); //Kann Datei nicht lesen
            }
            bufferedReader = new BufferedReader(new FileReader(filename));
            int zeilennummer = 0;
            while ((zeile = bufferedReader.readLine()) != null) {
                zeilennummer++;
                if (zeile.length() < 25) {
                    continue;
                } // wenigstens Zstand
                boolean Obslistethit = false;
                String targetasc = String2String(zeile, 0, 11).toUpperCase();
                target = target.toUpperCase();
                // A leading P is dropped, so "Pabc" and "abc" both match target "ABC".
                if (targetasc.startsWith("P")) {
                    targetasc = targetasc.substring(1, targetasc.length()); //bei unbekannten Namen wird P vorgesetzt
                }
                if (targetasc.equals(target)) {
                    // Found
                    rf = "";
                    A = MYNAN;
                    d = MYNAN;
                    t = "";
                    F = MAXINT;
                    V = MAXINT;
                    dd = MYNAN;
                    DC = "";
                    tt = MYNAN;
                    GGG = MYNAN;
                    obs = "";
                    // Below 33 characters the magnitude columns 28 to 32 read further down would
                    // not exist.
                    if (zeile.length() < 33) {
                        continue;  // min Zeit
                    }
                    y = String2Int(zeile, 11, 4);
                    m = String2Int(zeile, 16, 2);
                    d = String2Double(zeile, 19, 6);
                    // d is a double; MYNAN (3.3E33) exceeds MAXINT, so this test also catches an
                    // unparsable day.
                    if ((y >= MAXINT) || (m >= MAXINT) || (d >= MAXINT)) {
                        if (lclpars.warnings) {
                            warn("Year month or day not correct:" + zeilennummer + " :" + zeile);
                        }
                        continue;
                    }
                    M = "" + zeile.charAt(26);
                    m1 = String2Double(zeile, 28, 4);

                    // 13 4 4 -11.6
                    if ((zeile.charAt(27) == '[') || (zeile.charAt(32) == ':') || (m1 > MYNANT)) {
                        if (lclpars.warnings) {
                            warn("m1 not exact, ignored:" + zeile);
                        }
                        continue;
                    }

                    if (m1 > 90) {
                        if (lclpars.warnings) {
                            warn("m1 >90, ignored:" + zeile);
                        }
                        continue;
                    }
                    // Extended fields start at column 33; shorter lines keep the MYNAN, MAXINT and
                    // "" defaults set above.
                    if (zeile.length() > 76) {
                        rf = String2String(zeile, 33, 2);
                        A = String2Double(zeile, 35, 5);
                        t = String2String(zeile, 40, 1);
                        F = String2Int(zeile, 41, 2);
                        V = String2Int(zeile, 43, 4);
                        dd = String2Double(zeile, 49, 5);
                        DC = String2String(zeile, 54, 3);

                        // 17   13.6
                        tt = String2Double(zeile, 59, 4);
                        String istkleiner=zeile.substring(58, 59); // schräge Werte ohne > sind ungenau z.B. m6.1:
                       
                        // A '>' in column 58 is kept by storing the tail length as negative.
                        if(istkleiner.equals(">")){
                            tt=-tt;
                        }
                        GGG = String2Int(zeile, 64, 3);
                        final int maxobsl = 11;
                        // The observer code takes at most 11 characters from column 75; shorter
                        // lines take what is left.
                        if (zeile.length() < 75 + maxobsl) {
                            obs = String2String(zeile, 75, zeile.length() - 75);
                        } else {
                            obs = String2String(zeile, 75, maxobsl);
                        }
                        // Comparison is exact against the blank-free uppercase code, so excluded
                        // entries must be given in that form.
                        for (int i = 0; i < lclpars.excludedObservers.length; i++) {
                            if (lclpars.excludedObservers[i].equals(obs)) {
                                Obslistethit = true; // kommentiert die Zeile aus
                            }
                        }
                    } else if (lclpars.warnings) {
                        warn("Line too short, additional data ignored:" + zeile);
                    }
                    if (Obslistethit) {
                        continue;
                    }
                    // Sort key in yyyymmdd.ddd form, not a Julian day; the magnitude in the fifth
                    // decimal keeps two observations at the same instant apart. Example: 1990 9
                    // 26.635 with m1 6.1 gives 19900926.635061. The same instant with the same
                    // magnitude overwrites the earlier entry.
                    jd = 10000 * y + 100 * m + d + m1 / 100000;
                    ICQZeile werteneu = new ICQZeile(y, m, d, M, m1, rf, A, t, F, V, dd, DC, tt, GGG, obs);
                    werteneu.r = MYNAN;
                    werteneu.delta = MYNAN;

                    // Without electronicValues, methods Z, C and V are kept only with lehmann and
                    // a line containing "LEHa" or "FRIaa"; with lehmann and no match they are
                    // dropped without a warning.
                    if ((!lclpars.electronicValues)) {
                        // Verboten: M=Z,C,V und Technik CCD wenn nicht Lehmann Daten
                        if ((M.equals("Z")) || (M.equals("C")) || (M.equals("V"))) {
                            if (lclpars.lehmann) {

                                if ((zeile.contains("LEHa")) || (zeile.contains("FRIaa"))) {
                                    if (result.get(jd) != null) {
                                        if (lclpars.warnings) {
                                            warn("Double entry, overwritten: " + zeile);
                                        }
                                    }
                                    result.put(jd, werteneu);
                                    found = true;
                                    continue;
                                }

                            } else {
                                if (lclpars.warnings) {
                                    warn("CCD measurement,ignored: " + zeile);
                                }
                            }
                            continue;
                        }
                        if (result.get(jd) != null) {
                            if (lclpars.warnings) {
                                warn("Double entry, overwritten: " + zeile);
                            }
                        }
                        result.put(jd, werteneu);
                        found = true;
                    } else {
                        // electronic values: every line is accepted
                        if (result.get(jd) != null) {
                            if (lclpars.warnings) {
                                warn("Double entry, overwritten: " + zeile);
                            }
                        }
                        result.put(jd, werteneu);
                        found = true;
                    }
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            return (-3);
        } finally {
            try { if (bufferedReader != null) bufferedReader.close(); } catch (IOException e) { }
        }
        if (!found) {
            return (-2);
        }

        return (0);

    }

    /**
     * Ephemeridendaten holen
     *
     * @param kort the comet orbit calculator
     * @param data the lines read from the ICQ file
     * @param demo print a warning if the orbit can not be calculated
     */
    public void eph_ergaenzen(Kort kort, HashMap<Double, ICQZeile> data, boolean demo) {
        // Replacing the value of an existing key is not a structural change to the HashMap, so the
        // put below does not break this iteration.
        for (double tage : data.keySet()) {
            ICQZeile k = data.get(tage);
            JD myjd = new JD();
            double jd = myjd.getJD(k.y, k.m, k.d);
            int ret = kort.calculate(jd);
            // A failed orbit calculation is only reported; r and delta are still copied from kort,
            // but the line is marked valid only when the calculation succeeded.
            if (0 != ret) {
                if (demo) {
                    warn("Could not calculate comet's orbit for:" + tage + " ErrorNo (kort):" + ret);
                }
            }
            k.r = kort.r;
            k.delta = kort.Delta;
            k.lineValid = (0 == ret);
            data.put(tage, k);

        }
    }

}
