package Grafik;

import java.awt.Color;

/**
 * One line from (xs, ys) to (xe, ye). The fields are visible only within the package.
 */
public class GLinie {
    Color c;  // Linienfarbe
    float dicke;  // Dicke der Linie
    int xs, ys, xe, ye; // Koordinaten des Linienbeginns und -endes

    public GLinie(Color c, float dicke, int xs, int ys, int xe, int ye) {
        this.c = c;
        this.dicke = dicke;
        this.xs = xs;
        this.ys = ys;
        this.xe = xe;
        this.ye = ye;
    }
}
