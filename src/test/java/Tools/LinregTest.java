/*
 * Checks Linreg's straight-line fit, its F2 table lookup and JD's date conversions against
 * hand-checked numbers.
 */
package Tools;

import static org.junit.Assert.*;

import org.junit.Test;

public class LinregTest {

    @Test
    public void gerade() {
        Linreg l = new Linreg('g');
        double[] x = { -0.4, -0.2, 0, 0.1, 0.3 };
        for (int i = 0; i < x.length; i++) {
            // ±0.1 alternating noise around y = 6 + 10x, so slope a and intercept b stay near 10
            // and 6.
            l.add(x[i], 6 + 10 * x[i] + (i % 2 == 0 ? 0.1 : -0.1));
        }
        l.calculate();
        assertEquals(5, l.n);
        assertEquals(10.0137, l.a, 1e-4);
        assertEquals(6.0205, l.b, 1e-4);
        assertEquals(0.99837, l.r, 1e-5);
        // the confidence band is narrowest at the mean of x
        assertTrue(l.bx(-0.04) < l.bx(0.3));
        assertTrue(l.bx(-0.04) > 0);
    }

    @Test
    public void f2Tabelle() {
        Linreg l = new Linreg('g');
        assertEquals(0, l.F2(2), 0);
        assertEquals(799.5, l.F2(3), 0);
        assertEquals(5.322, l.F2(13), 1e-9);
        assertEquals(3.69, l.F2(200), 0);
    }

    @Test
    public void julianischesDatum() {
        JD jd = new JD();
        // 2000 January 1.5 is JD 2451545.0, and 2020 July 3.679 is JD 2459034.179.
        assertEquals(2451545.0, jd.getJD(2000, 1, 1.5), 0);
        assertEquals(2459034.179, jd.getJD(2020, 7, 3.679), 1e-6);
        assertEquals("3.7.", jd.getKalender(2459034.179, false, true));
        assertEquals("2020-7-3", jd.getKalender(2459034.179, true, false));
    }
}
