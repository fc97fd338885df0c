/*
 * Runs the program end to end, with one test for each documented job. Jobs that print and then end
 * the process run in a child JVM through lauf, which checks the output text and exit status. Jobs
 * that open a window call Main.Main_2.main in this JVM through fenster, which captures stdout and
 * keeps the visible MyMainForm. The drawn lines and texts are then read by reflection from the
 * form's glist and gtext fields. After each test, schliessen disposes every frame, so the next
 * fenster finds only its own window.
 */
package Grafik;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

/**
 * One test per job of JOBS.md, run as a user runs the program: a child JVM where the job ends the
 * process, Main.Main_2 in this JVM where it opens the window (needs a display, e.g. xvfb-run -a).
 */
public class JobsTest {

    static final String EL = "src/test/resources/elements.txt";
    static final String ICQ = "src/test/resources/icq.txt";
    /**
     * Matches one signed decimal after optional blanks. It replaces each Z placeholder in the
     * expected multi-phase output patterns.
     */
    static final String Z = " *(-?[0-9.]+)";
    /**
     * The groups, in order, are the intercept, the log r coefficient, n, r² and the observation
     * count N. Group 2 is 2.5·n: for example, n 4.00 goes with 10.00.
     */
    static final String FIT = "2020F3: m = (\\S+) \\+ (\\S+) log r \\+ 5 log D \\[n=(\\S+), r\\^2=(\\S+), N=(\\d+), fqs=\\S+\\]";

    /** stdout, stderr and exit status of a child JVM. */
    static class Lauf {
        String out, err;
        int rc;
    }

    static Lauf lauf(String... args) throws Exception {
        // The child uses the running JVM's java binary and the test class path. It takes
        // surefire.test.class.path when that property is set and java.class.path otherwise.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "Main.Main_2"));
        cmd.addAll(Arrays.asList(args));
        // Output goes to temporary files rather than pipes, so a child that writes a lot cannot
        // block on a full pipe while this thread sits in waitFor.
        File out = File.createTempFile("out", ".txt"), err = File.createTempFile("err", ".txt");
        Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
        Lauf l = new Lauf();
        // The files are read only after the child has ended, so they hold its complete output.
        l.rc = p.waitFor();
        l.out = new String(Files.readAllBytes(out.toPath()));
        l.err = new String(Files.readAllBytes(err.toPath()));
        return l;
    }

    /** the sample comet with the given options; the fit line must be there. */
    static Matcher fit(String... optionen) throws Exception {
        Lauf l = lauf(mit(optionen));
        // stderr is the failure message, so a non-zero status shows why the program stopped.
        assertEquals(l.err, 0, l.rc);
        Matcher m = Pattern.compile(FIT).matcher(l.out);
        assertTrue(l.out, m.find());
        return m;
    }

    static String[] mit(String... optionen) {
        // Every run names comet 2020F3, the elements resource (-O) and the ICQ resource (-I). The
        // options passed in come after these.
        List<String> a = new ArrayList<String>(Arrays.asList("-k", "2020F3", "-O", EL, "-I", ICQ));
        a.addAll(Arrays.asList(optionen));
        return a.toArray(new String[0]);
    }

    static double zahl(Matcher m, int i) {
        return Double.parseDouble(m.group(i));
    }

    MyMainForm form;
    String ausgabe;

    /** starts the program in this JVM and keeps the window it opens. */
    MyMainForm fenster(String... optionen) throws Exception {
        // The buffer captures the fit line printed by main. The finally block restores the real
        // stream even if main throws.
        PrintStream alt = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            Main.Main_2.main(mit(optionen));
        } finally {
            System.setOut(alt);
        }
        ausgabe = buf.toString();
        // main returns with the window open, so the form is looked up among all frames. If several
        // match, the last visible MyMainForm wins.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof MyMainForm && f.isVisible()) {
                form = (MyMainForm) f;
            }
        }
        assertNotNull("no window", form);
        return form;
    }

    @After
    public void schliessen() {
        // Disposing every frame here keeps one test's window out of the next test's frame search.
        for (Frame f : Frame.getFrames()) {
            f.dispose();
        }
    }

    @SuppressWarnings("unchecked")
    <E> Vector<E> feld(String name) throws Exception {
        // glist and gtext are private. The unchecked cast relies on the caller naming the element
        // type the field really holds.
        Field f = MyMainForm.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Vector<E>) f.get(form);
    }

    List<GLinie> linien(Color c, float dicke) throws Exception {
        List<GLinie> l = new ArrayList<GLinie>();
        for (GLinie g : this.<GLinie>feld("glist")) {
            // A width of 0 matches lines of any width.
            if (g.c.equals(c) && (dicke == 0 || g.dicke == dicke)) {
                l.add(g);
            }
        }
        return l;
    }

    List<GLinie> punkte(Color c) throws Exception {
        List<GLinie> l = new ArrayList<GLinie>();
        for (GLinie g : linien(c, 0)) {
            // Observation markers are lines whose start and end are the same point.
            if (g.xs == g.xe && g.ys == g.ye) {
                l.add(g);
            }
        }
        return l;
    }

    List<String> texte() throws Exception {
        List<String> l = new ArrayList<String>();
        for (GText t : this.<GText>feld("gtext")) {
            l.add(t.text);
        }
        return l;
    }

    /** every observation point lies within 15 pixels of a line of that colour and width. */
    void kurveFolgtPunkten(Color c, float dicke) throws Exception {
        List<GLinie> kurve = linien(c, dicke);
        assertFalse(kurve.isEmpty());
        for (GLinie p : punkte(Color.magenta)) {
            double min = 1e9;
            for (GLinie k : kurve) {
                double dx = k.xe - k.xs, dy = k.ye - k.ys, len = dx * dx + dy * dy;
                // t projects the point onto the segment and is clamped to [0,1], so a point beyond
                // an end is measured to that end; a zero-length segment uses t = 0. Example: for
                // segment (0,0)–(10,0) and point (15,3), t = min(1, 150/100) = 1, and the distance
                // is hypot(−5,−3) ≈ 5.83.
                double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((p.xs - k.xs) * dx + (p.ys - k.ys) * dy) / len));
                min = Math.min(min, Math.hypot(k.xs + t * dx - p.xs, k.ys + t * dy - p.ys));
            }
            assertTrue("point " + p.xs + "," + p.ys + " is " + min + " px off the curve", min < 15);
        }
    }

    int pixel(Color c) {
        // Paints the form off-screen and counts only the pixels that exactly equal the colour, so
        // blended shades are not counted.
        BufferedImage im = new BufferedImage(form.getWidth(), form.getHeight(), BufferedImage.TYPE_INT_RGB);
        form.paint(im.getGraphics());
        int n = 0;
        for (int x = 0; x < im.getWidth(); x++) {
            for (int y = 0; y < im.getHeight(); y++) {
                if (im.getRGB(x, y) == c.getRGB()) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void job1EinphasenFit() throws Exception {
        Lauf l = lauf(mit("-g", "-p"));
        assertEquals(l.err, 0, l.rc);
        // matches() needs the whole output to be exactly the perihelion line followed by the fit
        // line.
        Matcher m = Pattern.compile("T: 2020 7 3.679   q: 0.294651\n" + FIT + "\n").matcher(l.out);
        assertTrue(l.out, m.matches());
        // An intercept of 6 and a log r coefficient of 10 give n = 10/2.5 = 4, with r² printed as
        // 1.00 over 41 observations.
        assertEquals(6.0, zahl(m, 1), 0.05);
        assertEquals(10.0, zahl(m, 2), 0.1);
        assertEquals(4.0, zahl(m, 3), 0.05);
        assertEquals("1.00", m.group(4));
        assertEquals("41", m.group(5));
        // a line of blanks, as long as an observation, is skipped
        File f = File.createTempFile("icq", ".txt");
        List<String> z = new ArrayList<String>(Files.readAllLines(new File(ICQ).toPath()));
        // A 40-blank line at the top of the file must be skipped without changing N.
        z.add(0, " ".repeat(40));
        Files.write(f.toPath(), z);
        l = lauf("-k", "2020F3", "-O", EL, "-I", f.getPath(), "-g");
        assertTrue(l.err, l.out.contains("N=41,"));
    }

    @Test
    public void job2LichtkurveUeberTagen() throws Exception {
        fenster("-M", "0", "-m", "10");
        assertTrue(ausgabe, ausgabe.matches(FIT + "\n"));
        assertEquals(41, punkte(Color.magenta).size());
        kurveFolgtPunkten(Color.red, 2);
        assertFalse(linien(Color.red, 1).isEmpty());
        assertFalse(linien(Color.LIGHT_GRAY, 2).isEmpty());
        List<String> t = texte();
        assertTrue(t.toString(), t.containsAll(Arrays.asList("2020F3", "2020-7-3.679", "days", "mag", "-100", "0", "100", "10")));
        assertEquals(1000, form.getWidth());
        // On average, each of the 41 markers must cover more than 9 magenta pixels.
        assertTrue(pixel(Color.magenta) > 41 * 9);
        assertTrue(pixel(Color.red) > 500);
    }

    @Test
    public void job2Layoutoptionen() throws Exception {
        // With these options the test expects an 800×600 window, x labels given as dates from 4.5.
        // to 12.8. instead of days, and neither magenta points nor thin red lines.
        fenster("-d", "60", "-D", "40", "-b", "20", "-M", "_1", "-K", "-G", "-o", "-v", "-X", "800", "-Y", "600");
        assertEquals(800, form.getWidth());
        assertEquals(600, form.getHeight());
        List<String> t = texte();
        assertTrue(t.toString(), t.containsAll(Arrays.asList("Datum", "4.5.", "24.5.", "3.7.", "12.8.", "16", "-1")));
        assertFalse(t.contains("days") || t.contains("-60"));
        // the merged reading of May 4 counts as 0h UT, more than 60 days before perihelion
        assertEquals(40, punkte(Color.black).size());
        assertTrue(punkte(Color.magenta).isEmpty());
        assertTrue(linien(Color.red, 1).isEmpty());
        schliessen();
        form = null;
        // A second window, for -P -V: 1200 wide, each of the 41 observations drawn as a magenta
        // line of width 8, and the red curve at width 2, not 4.
        fenster("-P", "-V");
        assertEquals(1200, form.getWidth());
        assertEquals(41, linien(Color.magenta, 8).size());
        assertTrue(linien(Color.red, 4).isEmpty());
        assertFalse(linien(Color.red, 2).isEmpty());
    }

    @Test
    public void job3LogRAchse() throws Exception {
        fenster("-R3", "-M", "0", "-m", "10");
        assertEquals(41, punkte(Color.magenta).size());
        kurveFolgtPunkten(Color.red, 2);
        List<String> t = texte();
        assertTrue(t.contains("log(r)"));
        int i = t.indexOf("-0.3");
        // From −0.3 upward, the labels must follow this exact order, with 0.0 occurring exactly
        // twice among all texts.
        assertEquals(Arrays.asList("-0.3", "-0.3", "-0.2", "-0.2", "-0.1", "-0.1", "0.0", "0.0", "0.1", "0.1", "0.2"), t.subList(i, i + 11));
        assertEquals(2, t.stream().filter("0.0"::equals).count());
    }

    @Test
    public void job3LogRAchseKleinesQ() throws Exception {
        File f = File.createTempFile("elements", ".txt");
        // Keeps only the first elements line and sets q to 0.06, so log r reaches about log10 0.06
        // ≈ −1.22. The axis must then show −1.0 but not 1.0.
        Files.write(f.toPath(), Files.readAllLines(new File(EL).toPath()).get(0).replace("0.294651", "0.06").getBytes());
        fenster("-R1", "-M0", "-m14", "-O", f.getPath());
        List<String> t = texte();
        assertTrue(t.toString(), t.contains("-1.0"));
        assertFalse(t.toString(), t.contains("1.0"));
    }

    @Test
    public void job4Schrittweise() throws Exception {
        // Two segments run from day −60 to 0 and from 0 to 60, each with m 6.0 and n 4.0. The
        // first must be drawn red, ending at perihelion, and the second blue, starting there,
        // within 5 pixels.
        fenster("-s-0060-0000+060040*0000+0060+060040", "-M", "0", "-m", "10");
        int perihel = linien(Color.LIGHT_GRAY, 2).get(0).xs;
        List<GLinie> rot = linien(Color.red, 2), blau = linien(Color.blue, 2);
        assertFalse(rot.isEmpty() || blau.isEmpty());
        for (GLinie g : rot) {
            assertTrue(g.xe <= perihel + 5);
        }
        for (GLinie g : blau) {
            assertTrue(g.xs >= perihel - 5);
        }
    }

    @Test
    public void job5FesteSteigung() throws Exception {
        // -z fixes n at 4, so the coefficient prints as 10.00. -Z 3.5 gives 2.5·3.5 = 8.75.
        Matcher m = fit("-g", "-z");
        assertEquals("10.00", m.group(2));
        assertEquals("4.00", m.group(3));
        assertEquals(6.0, zahl(m, 1), 0.05);
        m = fit("-g", "-Z", "3.5");
        assertEquals("8.75", m.group(2));
        assertEquals("3.50", m.group(3));
    }

    @Test
    public void job6Zweiphasen() throws Exception {
        fenster("-R3", "-2", "1.0", "-M", "0", "-m", "10");
        // The expected values, in order, are m3, m8, n8, m0 and n0, about 6, 6, 4, 6 and 4 within
        // 0.15.
        Matcher m = Pattern.compile("m3=Z\nSDD:  1.00,  m8=Z, n8=Z, m0=Z, n0=Z, fqs=".replace("Z", Z)).matcher(ausgabe);
        assertTrue(ausgabe, m.find());
        double[] soll = {6, 6, 4, 6, 4};
        for (int i = 1; i <= soll.length; i++) {
            assertEquals(ausgabe, soll[i - 1], zahl(m, i), 0.15);
        }
        kurveFolgtPunkten(Color.red, 2);
    }

    @Test
    public void job7Dreiphasen() throws Exception {
        fenster("-R3", "-2", "1.0", "-3", "0.5", "-M", "0", "-m", "10");
        // The first line gives m0, n0, n3 and n8, and the second repeats all six values. Each m
        // must be near 6 and each n near 4.
        Matcher m = Pattern.compile("SDD= 1.00, FUD= 0.50, m0=Z, n0=Z, n3=Z, n8=Z fqs=\\S+\nm0=Z, n0=Z, m3=Z, n3=Z, m8=Z, n8=Z\n"
                .replace("Z", Z)).matcher(ausgabe);
        assertTrue(ausgabe, m.find());
        double[] soll = {6, 4, 4, 4, 6, 4, 6, 4, 6, 4};
        for (int i = 1; i <= soll.length; i++) {
            assertEquals(ausgabe, soll[i - 1], zahl(m, i), 0.15);
        }
        kurveFolgtPunkten(Color.red, 2);
    }

    @Test
    public void job8BeobachtungenWaehlen() throws Exception {
        // The expected counts are 44 with -S, 20 with the June 1 to July 31 window, and 23 with
        // -xAAA01. -c keeps 41 but must change the intercept.
        assertEquals("44", fit("-g", "-S").group(5));
        assertEquals("20", fit("-g", "-t", "20200601", "-T", "20200731").group(5));
        assertEquals("23", fit("-g", "-xAAA01").group(5));
        Matcher c = fit("-g", "-c");
        assertEquals("41", c.group(5));
        assertNotEquals(fit("-g").group(1), c.group(1));
    }

    @Test
    public void job8UnbekanntesInstrumentMitC() throws Exception {
        File f = File.createTempFile("icq", ".txt");
        List<String> z = new ArrayList<String>(Files.readAllLines(new File(ICQ).toPath()));
        // Index 40 holds the instrument type. X there in the first reading makes it unknown, so
        // with -C that reading is reported and dropped, leaving 40.
        z.set(0, z.get(0).substring(0, 40) + "X" + z.get(0).substring(41));
        Files.write(f.toPath(), z);
        Lauf l = lauf("-k", "2020F3", "-O", EL, "-I", f.getPath(), "-g", "-C", "-w");
        assertTrue(l.err, l.err.contains("Oh...Instrument not known, Morris impossible, data ignored:20200504."));
        assertTrue(l.out, l.out.contains("N=40,"));
    }

    @Test
    public void job9Regressionsdaten() throws Exception {
        Lauf l = lauf(mit("-g", "-L"));
        String[] z = l.out.split("\n");
        // 43 lines, header included. Each row is then checked: log(r) is log10 r, mH is m1 − 5
        // log10 D, m1 is 8.700, and the first day is −60.
        assertEquals("   log(r)         mH            r          D         m1  yyyymmdd   day", z[0]);
        assertEquals(43, z.length);
        String[] w = z[1].trim().split("\\s+");
        assertEquals(Math.log10(Double.parseDouble(w[2])), Double.parseDouble(w[0]), 0.001);
        assertEquals(8.7 - 5 * Math.log10(Double.parseDouble(w[3])), Double.parseDouble(w[1]), 0.001);
        assertEquals("8.700", w[4]);
        assertEquals("-60", w[6]);
    }

    @Test
    public void job10Hilfe() throws Exception {
        Lauf l = lauf("-h");
        assertTrue(l.err.startsWith("Lightcurve for comets"));
        assertTrue(l.err.contains("  -k comet (mandatory)"));
        // Help goes to stderr, and the process ends with a non-zero status in both languages.
        assertNotEquals(0, l.rc);
        l = lauf("-H");
        assertTrue(l.err.contains("Lichtkurven erstellen"));
        assertNotEquals(0, l.rc);
    }

    static void fehler(String meldung, String... args) throws Exception {
        Lauf l = lauf(args);
        // Every rejected input must end with status 255 and with stderr ending in "Hmm..." plus
        // the message and a period.
        assertEquals(l.err, 255, l.rc);
        assertTrue(l.err, l.err.endsWith("Hmm..." + meldung + ".\n"));
    }

    @Test
    public void job11FalscheEingaben() throws Exception {
        fehler("no comet given", "-O", EL, "-I", ICQ);
        fehler("File with orbital elements does not exist", "-k", "2020F3", "-O", "fehlt.txt", "-I", ICQ);
        fehler("File with icq data does not exist", "-k", "2020F3", "-O", EL, "-I", "fehlt.txt");
        fehler("Comet not found in orbital elements' file", "-k", "2021A1", "-O", EL, "-I", ICQ);
        fehler("Comet not found in iqc data", "-k", "12", "-O", EL, "-I", ICQ);
        fehler("-d: not an integer", mit("-dx"));
        fehler("-m: not an integer", mit("-mx"));
        fehler("-M: not an integer", mit("-Mx"));
        fehler("-R: not a number", mit("-Rx"));
        fehler("-t: wrong format", mit("-t2020"));
        fehler("-2: not a number", mit("-2x"));
        fehler("-m > -M", mit("-m4", "-M6"));
        fehler("-R to small, should be considerably larger than q", mit("-R0.4"));
        fehler("slowdownDistance has to be considerably larger fastupDistance", mit("-2", "1.0", "-3", "0.95"));
        fehler("Stepwise modelling, format has to be: -dddd+DDDD+mmmnnn...", mit("-s-0060-0000+06004"));
        fehler("Stepwise modelling, wrong partial String(m0) -0060-0000+0x0040", mit("-s-0060-0000+0x0040"));
        // Seven segments, one more than the six colours allowed.
        fehler("-s - only 6 colors available", mit("-s-0010+0000+060040" + "*0000+0010+060040".repeat(6)));
        File f = File.createTempFile("icq", ".txt");
        // An ICQ file holding only the first observation.
        Files.write(f.toPath(), Files.readAllLines(new File(ICQ).toPath()).subList(0, 1));
        fehler("Way to less data", "-k", "2020F3", "-O", EL, "-I", f.getPath());
        Lauf l = lauf(mit("-q"));
        assertTrue(l.out.contains("Invalide Option: q"));
        assertTrue(l.err.contains("Hmm...Invalid command line option, try to omit space."));
        assertEquals(255, l.rc);
    }
}
