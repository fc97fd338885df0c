/*
 * Tests the rules the jobs rest on: ICQ reading and filtering, the Morris correction, daywise
 * merging within date limits, and parsing of the -s step format. ICQ.lesen fills a map keyed by
 * date and magnitude from a file. Hauptprogramm then merges such maps and parses the step string
 * under the switches set on a Clpars.
 */
package Main;

import static org.junit.Assert.*;

import Daten.Clpars;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * The rules the jobs rest on: ICQ columns and filters, the Morris correction, daywise merging with
 * the date limits, and the -s format.
 */
public class RegelnTest {

    /**
     * A model observation of 2020F3 on 2020 May 4.90, magnitude 8.7, instrument type B at column
     * 40, observer AAA01. Variants are made by overwriting its columns.
     */
    static final String ZEILE = "2020F3     2020 05 04.90  S  8.7 TK  5.0B    10    6.0  4                  AAA01";

    /** ZEILE with text put in from column spalte on. */
    static String setze(String zeile, int spalte, String text) {
        // Overwrites exactly text.length() characters, so every later column keeps its position.
        return zeile.substring(0, spalte) + text + zeile.substring(spalte + text.length());
    }

    static HashMap<Double, ICQZeile> lies(Clpars c, String... zeilen) throws Exception {
        File f = File.createTempFile("icq", ".txt");
        Files.write(f.toPath(), Arrays.asList(zeilen));
        HashMap<Double, ICQZeile> map = new HashMap<Double, ICQZeile>();
        assertEquals(0, new ICQ().lesen(f.getPath(), "2020F3", map, c));
        return map;
    }

    @Test
    public void icqSpalten() throws Exception {
        // The second line, prefixed P and dated May 5.90, has its own key, so both lines are kept.
        HashMap<Double, ICQZeile> map = lies(new Clpars(), setze(ZEILE, 58, ">12.5"), setze(setze(ZEILE, 0, "P2020F3"), 19, "05.90"));
        assertEquals(2, map.size());
        // Keys are yyyymmdd.dd plus m1/100000, here 20200504.9 + 0.000087, so readings with the
        // same date differ only by magnitude.
        ICQZeile z = map.get(20200504.9 + 8.7 / 100000);
        assertEquals(2020, z.y);
        assertEquals(5, z.m);
        assertEquals(4.9, z.d, 1e-9);
        assertEquals("S", z.M);
        assertEquals(8.7, z.m1, 1e-9);
        assertEquals("TK", z.rf);
        assertEquals(5.0, z.A, 1e-9);
        assertEquals("B", z.t);
        assertEquals(10, z.V);
        assertEquals(6.0, z.dd, 1e-9);
        assertEquals("4", z.DC);
        assertEquals("AAA01", z.obs);
        assertEquals(-12.5, z.tt, 1e-9);
        // a line of 76 characters or less keeps only the date and the magnitude
        z = lies(new Clpars(), ZEILE.substring(0, 40)).values().iterator().next();
        assertEquals("", z.obs);
        assertFalse(z.instrumentBekannt);
        assertEquals(8.7, z.m678, 1e-9);
    }

    @Test
    public void icqFilter() throws Exception {
        Clpars c = new Clpars();
        c.excludedObservers = new String[] { "BBB02" };
        String tag2 = setze(ZEILE, 19, "05.90");
        // Several variants share the key of ZEILE or tag2. The count of 2 therefore checks only
        // that no variant adds a key of its own.
        HashMap<Double, ICQZeile> map = lies(c, ZEILE, setze(ZEILE, 27, "["), setze(ZEILE, 32, ":"), setze(ZEILE, 28, "95.0"),
                setze(ZEILE, 16, "xx"), ZEILE.substring(0, 32), setze(ZEILE, 75, "BBB02"), setze(ZEILE, 0, "2020F4"),
                setze(tag2, 26, "C"), setze(setze(tag2, 26, "Z"), 60, "LEHa"), tag2);
        assertEquals(2, map.size());
        c.lehmann = true;
        assertEquals(2, lies(c, ZEILE, setze(setze(tag2, 26, "Z"), 60, "LEHa"), setze(tag2, 26, "C")).size());
        c.lehmann = false;
        c.electronicValues = true;
        // With electronicValues, the C reading of May 5 adds a key, since the V 8.1 reading of
        // that day keys apart from it.
        assertEquals(3, lies(c, ZEILE, setze(tag2, 26, "C"), setze(tag2, 26, "V  8.1")).size());
        assertEquals(-2, new ICQ().lesen("src/test/resources/icq.txt", "2020F4", new HashMap<Double, ICQZeile>(), c));
        assertEquals(-1, new ICQ().lesen("fehlt.txt", "2020F3", new HashMap<Double, ICQZeile>(), c));
    }

    static ICQZeile zeile(double A, String t) {
        return new ICQZeile(2020, 5, 4.9, "S", 8.0, "TK", A, t, 5, 40, 6.0, "4", 1.0, 0, "AAA01");
    }

    @Test
    public void morrisKorrektur() {
        // R: m1 − 0.066(A − 6.78); for A 20 that is 8.0 − 0.87252 = 7.12748. L uses 0.019 instead.
        // E adds 0.066·6.78. An unknown type or an aperture of 3.333E33 leaves m678 at m1.
        assertEquals(8.0 - 0.066 * (20 - 6.78), zeile(20, "R").m678, 1e-9);
        assertEquals(8.0 - 0.019 * (20 - 6.78), zeile(20, "L").m678, 1e-9);
        assertEquals(8.0 + 0.066 * 6.78, zeile(20, "E").m678, 1e-9);
        assertTrue(zeile(20, "B").instrumentBekannt);
        for (ICQZeile z : new ICQZeile[] { zeile(20, "X"), zeile(20, ""), zeile(3.333E33, "B") }) {
            assertFalse(z.instrumentBekannt);
            assertEquals(8.0, z.m678, 0);
        }
    }

    static HashMap<Double, ICQZeile> karte(ICQZeile... zeilen) {
        HashMap<Double, ICQZeile> map = new HashMap<Double, ICQZeile>();
        for (ICQZeile z : zeilen) {
            // r copies the day, so the test can see which source reading's r a merged entry keeps.
            z.r = z.d;
            z.delta = 1;
            map.put(10000 * z.y + 100 * z.m + z.d + z.m1 / 100000, z);
        }
        return map;
    }

    static ICQZeile am(double d, double m1, String t) {
        return new ICQZeile(2020, 7, d, "S", m1, "", 5.0, t, 5, 40, 0, "", 0, 0, "AAA01");
    }

    @Test
    public void tageweiseZusammenfassen() {
        Clpars c = new Clpars();
        // July 1.2 and 1.8 merge into one entry keyed at 1.8, with m1 and m678 at (7.8 + 8.2)/2 =
        // 8.0 and r at 1.8. The other days stay single, giving 3.
        HashMap<Double, ICQZeile> neu = new Hauptprogramm().fassMesswerteZusammen(
                karte(am(1.2, 7.8, "B"), am(1.8, 8.2, "B"), am(2.5, 9.0, "B"), am(3.5, 9.5, "B")), c);
        assertEquals(3, neu.size());
        ICQZeile z = neu.get(20200701.8 + 8.2 / 100000);
        assertEquals(8.0, z.m1, 1e-9);
        assertEquals(8.0, z.m678, 1e-9);
        assertEquals(1.8, z.r, 1e-9);
        assertEquals(9.0, neu.get(20200702.5 + 9.0 / 100000).m1, 1e-9);
        c.tageweise = false;
        // With merging off and both limits at 20200702, only the July 2 reading remains.
        c.mwStartdatum = 20200702;
        c.mwEnddatum = 20200702;
        neu = new Hauptprogramm().fassMesswerteZusammen(karte(am(1.2, 7.8, "B"), am(2.5, 9.0, "B"), am(3.5, 9.5, "B")), c);
        assertEquals(Arrays.asList(20200702.5 + 9.0 / 100000), Arrays.asList(neu.keySet().toArray()));
        c = new Clpars();
        c.morris = c.morrisOnly = true;
        // morrisOnly drops the X reading, and m1 takes the corrected value for A 5.0: 7.8 +
        // 0.066·1.78.
        neu = new Hauptprogramm().fassMesswerteZusammen(karte(am(1.2, 7.8, "B"), am(2.5, 9.0, "X"), am(3.5, 9.5, "B")), c);
        assertEquals(2, neu.size());
        assertEquals(7.8 + 0.066 * 1.78, neu.get(20200701.2 + 7.8 / 100000).m1, 1e-9);
    }

    @Test
    public void schrittweiseFormat() {
        Clpars c = new Clpars();
        // Segments joined by * and ~ become rows of from, to, m, n and segment index. The row
        // after the last segment starts with 9999.
        c.modellSchrittweise = "-0250-0000+039038*0000+0200+045995~0010-0020-012001";
        double[][] d = new double[10][5];
        new Hauptprogramm().bereiteSchrittweiseAusgabeVor(d, c);
        assertArrayEquals(new double[] { -250, 0, 3.9, 3.8, 0 }, d[0], 1e-9);
        assertArrayEquals(new double[] { 0, 200, 4.5, -0.5, 1 }, d[1], 1e-9);
        assertArrayEquals(new double[] { -10, -20, -1.2, 0.1, 2 }, d[2], 1e-9);
        assertEquals(9999, d[3][0], 0);
    }
}
