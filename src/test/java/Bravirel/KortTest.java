/*
 * Tests Kort's reading of a fixed-width orbital-elements file and its position computation, and
 * LBR's heliocentric values for the Earth. A Kort is first loaded with liesBahnelemente and then
 * moved with calculate; the results are read back from its fields q, e, T, r and Delta.
 */
package Bravirel;

import static org.junit.Assert.*;

import Sonne.LBR;

import Tools.JD;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * The name rule of the Guide file, the orbit and the Earth's position.
 */
public class KortTest {

    static final String EL = "src/test/resources/elements.txt";

    @Test
    public void nameAusDerKlammer() throws Exception {
        File f = File.createTempFile("bahn", ".txt");
        String rest = "   3.679 7 2020 0.0 0.294651 0.999178 128.9375 37.2787 61.0104 2000.0";
        Files.write(f.toPath(), Arrays.asList("Kurz (C/2020 F3)", String.format("%-40s", "Lang (P/2010 A2)") + rest,
                String.format("%-40s", "Kurz (C/1)") + rest, String.format("%-40s", "(C/2021 A1)") + "   3.679 7 2020 0.0 0.29"));
        Kort k = new Kort();
        // Case does not matter here: "2010a2" must find the line naming P/2010 A2, and q is then
        // read from that line's padded tail.
        assertEquals(0, k.liesBahnelemente("2010a2", f.getPath(), false));
        assertEquals(0.294651, k.q, 0);
        assertEquals(0, k.liesBahnelemente("C/", f.getPath(), false));
        // The short line naming C/2020 F3 has no element tail, and the test expects -2 for it; the
        // cut-off tail of C/2021 A1 gives 4, and a missing file gives -1.
        assertEquals(-2, k.liesBahnelemente("2020F3", f.getPath(), false));
        assertEquals(4, k.liesBahnelemente("2021A1", f.getPath(), false));
        assertEquals(-1, k.liesBahnelemente("2020F3", "fehlt.txt", false));
        assertEquals(0, k.liesBahnelemente("12", EL, false));
        assertEquals(0.95456, k.e, 0);
    }

    @Test
    public void bahn() {
        Kort k = new Kort();
        k.liesBahnelemente("12", EL, false);
        assertEquals(0, k.calculate(k.T));
        assertEquals(k.q, k.r, 1e-9);
        double a = k.q / (1 - k.e);
        // Half a period after perihelion puts the comet at aphelion. The period in days is
        // 365.2568983263281·a^1.5, with a = q/(1−e), so r must equal a(1+e).
        k.calculate(k.T + 365.2568983263281 * Math.pow(a, 1.5) / 2);
        assertEquals(a * (1 + k.e), k.r, 1e-6);
        k.liesBahnelemente("2020F3", EL, false);
        k.calculate(k.T);
        assertEquals(k.q, k.r, 1e-9);
        // C/2020 F3 on 2020 July 23.0, its closest approach to the Earth
        assertEquals(0, k.calculate(new JD().getJD(2020, 7, 23.0)));
        assertEquals(0.6918, k.Delta, 0.0002);
        assertEquals(0.629, k.r, 0.001);
    }

    @Test
    public void erdeNachVSOP87() {
        LBR l = new LBR();
        l.calculate(2448908.5);
        // Java's % keeps the sign, and 360 is added afterwards, so the check expects L to come out
        // negative, with a remainder near −340.09°.
        assertEquals(19.907372, Math.toDegrees(l.L) % 360 + 360, 1e-5);
        assertEquals(-0.000179, Math.toDegrees(l.B), 1e-6);
        assertEquals(0.99760775, l.R, 1e-8);
    }
}
