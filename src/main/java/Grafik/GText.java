package Grafik;

import java.awt.Color;

/**
 * One text line drawn at (xs, ys). The constructor takes the text first and the coordinates last.
 */
public class GText {
    // c  => Textfarbe
    // direction => Textrichtung
    // fontsize => Schriftgröße
    // xs, ys => Koordinaten
    // text = Textzeile
    Color c;
    char  direction;
    int xs, ys;
    String text;
    int fontsize;

    public GText(String text, char direction, int fontsize, Color c, int xs, int ys) {
        this.text = text;
        this.direction = direction;
        this.fontsize = fontsize;
        this.c = c;
        this.xs = xs;
        this.ys = ys;
    }
}
