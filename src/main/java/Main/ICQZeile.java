package Main;

public class ICQZeile {

    final double MYNAN = (3.333E33);
    final double MYNANT = (3.0E33);
    public int y;
    public int m;
    public double d;
    public String M;
    public double m1;
    public String rf;
    public double A;
    public String t;
    public int F;
    public int V;
    public double dd;
    public String DC;
    public double tt;
    public double GGG;
    public String obs;
    public double r;
    public double delta;
    public double m678;
    public boolean lineValid;
    public boolean instrumentBekannt = false;

    /**
     * One observation line of an ICQ file
     *
     * @param y Year
     * @param m Month
     * @param d day
     * @param M method
     * @param m1 visual magnitude
     * @param rf reference
     * @param A aperture
     * @param t instrument type
     * @param F focal ratio
     * @param V magnification
     * @param dd diameter in arc minutes
     * @param DC degree of condensation
     * @param tt tail length
     * @param GGG GGG field
     * @param obs observer
     */
    public ICQZeile(int y, int m, double d, String M, double m1, String rf, double A, String t, int F, int V, double dd, String DC, double tt, double GGG, String obs) {
        // Konstruktor
        this.y = y;
        this.m = m;
        this.d = d;
        this.M = M;
        this.m1 = m1;
        this.rf = rf;
        this.A = A;
        this.t = t;
        this.F = F;
        this.V = V;
        this.dd = dd;
        this.DC = DC;
        this.tt = tt;
        this.GGG = GGG;
        this.obs = obs;
        lineValid = false;  // New line not yet used
        String instrumente = "ABENORCFJKLMSTUVWY";
        for (int i = 0; i < instrumente.length(); i++) {
            if (instrumente.substring(i, i + 1).equals(t)) {
                instrumentBekannt = true;
            }
        }
        String instrumenteCCD = "CFJKLMSTUVWY";
        boolean ccd = false;
        for (int i = 0; i < instrumenteCCD.length(); i++) {
            if (instrumenteCCD.substring(i, i + 1).equals(t)) {
                ccd = true;
            }
        }
        // A missing aperture (MYNAN, 3.333E33 here or 3.3E33 from ICQ, both above MYNANT) also
        // clears instrumentBekannt; an unknown instrument keeps m678 equal to m1.
        if (A > MYNANT) {
            instrumentBekannt = false;
        }
        if (!instrumentBekannt) {
            m678 = m1;
        } else {
            // correction to a standard aperture of 6.78
            double g = 0.066;//visuell
            if (ccd) {
                g = 0.019;
            }
            // Example: m1 8.0 and A 20 give 8.0 - 0.066 * 13.22 = 7.127 for a visual type and
            // 7.749 for a CCD type.
            m678 = m1 - g * (A - 6.78);

            if ("E".equals(this.t)) {
                // The visual formula with aperture 0, so m678 = m1 + 0.44748 whatever A is.
                m678 = m1 - g * (0 - 6.78);
            }
        }// endif(A>MYNANT)

    }

}
