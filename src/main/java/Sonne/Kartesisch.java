package Sonne;

public class Kartesisch {

    final double MYNAN = 3.333E33;
    final double bogenmass = Math.PI / 180;
    public double X = MYNAN;
    public double Y = MYNAN;
    public double Z = MYNAN;
    public double Xe2000 = MYNAN;
    public double Ye2000 = MYNAN;
    public double Ze2000 = MYNAN;

    public void calculate(LBR lbr, double jd) {
        // X-Achse entspricht L=0
        double L = lbr.L+Math.PI; // +pi ist relevant !!
       double B = -lbr.B;       // -B ist relevant !!

        double E = new SchiefeEkliptik().calculate(jd);
        // Brings L into [0, 2pi); the sines and cosines below give the same result either way.
        while (L > Math.PI) {
            L -= Math.PI * 2;
        }
        while (L < 0) {
            L += Math.PI * 2;
        }
        X = lbr.R * (Math.cos(B) * Math.cos(L));
        // Rotates ecliptic axes into equatorial axes by the obliquity E of date; the 2000 values
        // below use the obliquity of J2000.
        Y = lbr.R * (Math.cos(B) * Math.sin(L) * Math.cos(E) - Math.sin(B) * Math.sin(E));
        Z = lbr.R * (Math.cos(B) * Math.sin(L) * Math.sin(E) + Math.sin(B) * Math.cos(E));

        double L2000 = lbr.L2000+Math.PI; // +pi ist relevant !!
        double B2000 = -lbr.B2000;

        while (L2000 > Math.PI) {
            L2000 -= Math.PI * 2;
        }
        while (L2000 < 0) {
            L2000 += Math.PI * 2;
        }
        double E2000 = new SchiefeEkliptik().calculate(2451545.0);
        Xe2000 = lbr.R * (Math.cos(B2000) * Math.cos(L2000));
        Ye2000 = lbr.R * (Math.cos(B2000) * Math.sin(L2000) * Math.cos(E2000) - Math.sin(B2000) * Math.sin(E2000));
        Ze2000 = lbr.R * (Math.cos(B2000) * Math.sin(L2000) * Math.sin(E2000) + Math.sin(B2000) * Math.cos(E2000));
    }
}
