/*
 * Returns the obliquity of the ecliptic in radians for a Julian day. It adds a tenth-degree
 * polynomial in t, given in arcseconds, to a constant of 23.4392911 degrees.
 */
package Sonne;

public class SchiefeEkliptik {

    final double bogenmass = Math.PI / 180;

    public double calculate(double jd) {
        // in Bogenmass
        // t in units of 10000 Julian years since J2000
        double t = (jd - 2451545.0) / 36525 / 100;

        double e1 = -4680.93 * t;
        double e2 = -1.55 * t * t;
        double e3 = 1999.25 * t * t * t;
        double e4 = -51.38 * t * t * t * t;
        double e5 = -249.67 * t * t * t * t * t;
        double e6 = -39.05 * t * t * t * t * t * t;
        double e7 = 7.12 * t * t * t * t * t * t * t;
        double e8 = 27.87 * t * t * t * t * t * t * t * t;
        double e9 = 5.79 * t * t * t * t * t * t * t * t * t;
        double ea = 2.45 * t * t * t * t * t * t * t * t * t * t;
        // The arcsecond sum is divided by 3600 to get degrees, then converted to radians. At jd
        // 2451545.0, t is 0, which gives 23.4392911 degrees, about 0.409093 radians.
        return (bogenmass * (23.43929111111111 + (e1 + e2 + e3 + e4 + e5 + e6 + e7 + e8 + e9 + ea) / 3600));
    }
}
