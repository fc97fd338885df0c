/*
 * Computes the Earth's heliocentric ecliptic longitude L, latitude B and radius R for a Julian
 * day, plus a second longitude and latitude pair from the 2000 tables. Each value is built from
 * periodic series kept in LBRTerms. Every series term is a*cos(b + c*Tau), where Tau counts Julian
 * millennia from jd 2451545.0. The series for one quantity are combined as a polynomial in Tau and
 * scaled by 1e-8. Callers read the public fields after calculate runs; Kartesisch adds pi to L and
 * negates B to turn them into Cartesian axes.
 */
package Sonne;

public class LBR {

    /**
     * Marks a coordinate that calculate has not yet filled in; every public field starts at this
     * value.
     */
    final double MYNAN = 3.333E33;
    public double L = MYNAN;
    public double B = MYNAN;
    public double R = MYNAN; // VSOP87
// Quelle Pbl 3. Auflage S.50 oben
    public double L2000 = MYNAN;
    public double B2000 = MYNAN; // VSOP87 Meeus Ch 31

    /**
     * Calculates the heliocentric coordinates of the earth
     *
     * @param jd the Julian day
     */
    public void calculate(double jd) {
        // jd.LBR Ch32
        double Tau = (jd - 2451545.0) / 365250;
        // Each loop stops at the count in LBRTerms.lastL rather than at the array length, so only
        // the first rows of a table are used. Lowering a count shortens that series.
        double sumL0 = 0;
        for (int i = 0; i < LBRTerms.lastL[0]; i++) {
            sumL0 += LBRTerms.L0[i][0] * Math.cos(LBRTerms.L0[i][1] + LBRTerms.L0[i][2] * Tau);
        }
        double sumL1 = 0;
        for (int i = 0; i < LBRTerms.lastL[1]; i++) {
            sumL1 += LBRTerms.L1[i][0] * Math.cos(LBRTerms.L1[i][1] + LBRTerms.L1[i][2] * Tau);
        }
        double sumL2 = 0;
        for (int i = 0; i < LBRTerms.lastL[2]; i++) {
            sumL2 += LBRTerms.L2[i][0] * Math.cos(LBRTerms.L2[i][1] + LBRTerms.L2[i][2] * Tau);
        }
        double sumL3 = 0;
        for (int i = 0; i < LBRTerms.lastL[3]; i++) {
            sumL3 += LBRTerms.L3[i][0] * Math.cos(LBRTerms.L3[i][1] + LBRTerms.L3[i][2] * Tau);
        }
        double sumL4 = 0;
        for (int i = 0; i < LBRTerms.lastL[4]; i++) {
            sumL4 += LBRTerms.L4[i][0] * Math.cos(LBRTerms.L4[i][1] + LBRTerms.L4[i][2] * Tau);
        }
        double sumL5 = 0;
        for (int i = 0; i < LBRTerms.lastL[5]; i++) {
            sumL5 += LBRTerms.L5[i][0] * Math.cos(LBRTerms.L5[i][1] + LBRTerms.L5[i][2] * Tau);
        }
        // The power of Tau matches the series index: L1 is multiplied by Tau, L5 by Tau^5. At jd
        // 2451545.0, Tau is 0, so L reduces to sumL0/1e8. The result is in radians and is not
        // wrapped into 0..2pi here.
        L = (sumL0 + sumL1 * Tau + sumL2 * Tau * Tau + sumL3 * Tau * Tau * Tau + sumL4 * Tau * Tau * Tau * Tau + sumL5 * Tau * Tau * Tau * Tau * Tau) / 100000000;

        double sumB0 = 0;
        for (int i = 0; i < LBRTerms.lastB[0]; i++) {
            sumB0 += LBRTerms.B0[i][0] * Math.cos(LBRTerms.B0[i][1] + LBRTerms.B0[i][2] * Tau);
        }
        double sumB1 = 0;
        for (int i = 0; i < LBRTerms.lastB[1]; i++) {
            sumB1 += LBRTerms.B1[i][0] * Math.cos(LBRTerms.B1[i][1] + LBRTerms.B1[i][2] * Tau);
        }
        // Only B0 and B1 are summed, so B is linear in Tau apart from the periodic terms.
        B = (sumB0 + sumB1 * Tau) / 100000000;

        double sumR0 = 0;
        for (int i = 0; i < LBRTerms.lastR[0]; i++) {
            sumR0 += LBRTerms.R0[i][0] * Math.cos(LBRTerms.R0[i][1] + LBRTerms.R0[i][2] * Tau);
        }
        double sumR1 = 0;
        for (int i = 0; i < LBRTerms.lastR[1]; i++) {
            sumR1 += LBRTerms.R1[i][0] * Math.cos(LBRTerms.R1[i][1] + LBRTerms.R1[i][2] * Tau);
        }
        double sumR2 = 0;
        for (int i = 0; i < LBRTerms.lastR[2]; i++) {
            sumR2 += LBRTerms.R2[i][0] * Math.cos(LBRTerms.R2[i][1] + LBRTerms.R2[i][2] * Tau);
        }
        double sumR3 = 0;
        for (int i = 0; i < LBRTerms.lastR[3]; i++) {
            sumR3 += LBRTerms.R3[i][0] * Math.cos(LBRTerms.R3[i][1] + LBRTerms.R3[i][2] * Tau);
        }
        // sumR4 stays 0, so its Tau^4 term adds nothing and R is built from R0 to R3 only.
        double sumR4 = 0;      // es gibt keine R4 fs
        R = (sumR0 + sumR1 * Tau + sumR2 * Tau * Tau + sumR3 * Tau * Tau * Tau + sumR4 * Tau * Tau * Tau * Tau) / 100000000;

        // The 2000 longitude uses five series, L0 to L4, with no Tau^5 term.
        double sumL2000_0 = 0;
        for (int i = 0; i < LBRTerms.lastL2000[0]; i++) {
            sumL2000_0 += LBRTerms.L02000[i][0] * Math.cos(LBRTerms.L02000[i][1] + LBRTerms.L02000[i][2] * Tau);
        }
        double sumL2000_1 = 0;
        for (int i = 0; i < LBRTerms.lastL2000[1]; i++) {
            sumL2000_1 += LBRTerms.L12000[i][0] * Math.cos(LBRTerms.L12000[i][1] + LBRTerms.L12000[i][2] * Tau);
        }
        double sumL2000_2 = 0;
        for (int i = 0; i < LBRTerms.lastL2000[2]; i++) {
            sumL2000_2 += LBRTerms.L22000[i][0] * Math.cos(LBRTerms.L22000[i][1] + LBRTerms.L22000[i][2] * Tau);
        }
        double sumL2000_3 = 0;
        for (int i = 0; i < LBRTerms.lastL2000[3]; i++) {
            sumL2000_3 += LBRTerms.L32000[i][0] * Math.cos(LBRTerms.L32000[i][1] + LBRTerms.L32000[i][2] * Tau);
        }
        double sumL2000_4 = 0;
        for (int i = 0; i < LBRTerms.lastL2000[4]; i++) {
            sumL2000_4 += LBRTerms.L42000[i][0] * Math.cos(LBRTerms.L42000[i][1] + LBRTerms.L42000[i][2] * Tau);
        }
        L2000 = (sumL2000_0 + sumL2000_1 * Tau + sumL2000_2 * Tau * Tau + sumL2000_3 * Tau * Tau * Tau + sumL2000_4 * Tau * Tau * Tau * Tau) / 100000000;
        // es gibt keine L5000
        double sumB2000_0 = 0;
        for (int i = 0; i < LBRTerms.lastB2000[0]; i++) {
            sumB2000_0 += LBRTerms.B02000[i][0] * Math.cos(LBRTerms.B02000[i][1] + LBRTerms.B02000[i][2] * Tau);
        }
        double sumB2000_1 = 0;
        for (int i = 0; i < LBRTerms.lastB2000[1]; i++) {
            sumB2000_1 += LBRTerms.B12000[i][0] * Math.cos(LBRTerms.B12000[i][1] + LBRTerms.B12000[i][2] * Tau);
        }
        double sumB2000_2 = 0;
        for (int i = 0; i < LBRTerms.lastB2000[2]; i++) {
            sumB2000_2 += LBRTerms.B22000[i][0] * Math.cos(LBRTerms.B22000[i][1] + LBRTerms.B22000[i][2] * Tau);
        }
        double sumB2000_3 = 0;
        for (int i = 0; i < LBRTerms.lastB2000[3]; i++) {
            sumB2000_3 += LBRTerms.B32000[i][0] * Math.cos(LBRTerms.B32000[i][1] + LBRTerms.B32000[i][2] * Tau);
        }
        double sumB2000_4 = 0;
        for (int i = 0; i < LBRTerms.lastB2000[4]; i++) {
            sumB2000_4 += LBRTerms.B42000[i][0] * Math.cos(LBRTerms.B42000[i][1] + LBRTerms.B42000[i][2] * Tau);
        }
        // Same 1e-8 scaling as B, but with five latitude series up to Tau^4.
        B2000 = (sumB2000_0 + sumB2000_1 * Tau + sumB2000_2 * Tau * Tau + sumB2000_3 * Tau * Tau * Tau + sumB2000_4 * Tau * Tau * Tau * Tau) / 100000000;

    }
}
