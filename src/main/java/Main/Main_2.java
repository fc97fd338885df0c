/*
 * Starts the program by handing the command-line arguments to Hauptprogramm.bestimmeLichtkurve.
 * The static helpers print to standard output, and error and help end the process with status -1.
 */
package Main;

public class Main_2 {

    static void error(String m) {
        System.out.println("Hmm..." + m + ".");
        System.exit(-1);

    }

    static void warn(String m) {
        System.out.println("Oh..." + m + ".");
    }

    static void help() {
        System.out.println("Programm Hallo Welt.");
        System.exit(-1);
    }

    /**
     * Joins all arguments with spaces and splits the result on '-'. Any text directly after a dash
     * that begins with h, as in -h or -hx, calls help, which exits.
     */
    static void getopt(String[] args) {
        // kurzes Format:
        String tmp = " ";
        for (int i = 0; i < args.length; i++) {
            tmp += args[i] + " ";
        }
        String[] teile = tmp.split("-");
        for (int i = 0; i < teile.length; i++) {
            if (teile[i].startsWith("h")) {
                help();
            }
        }
    }

    public static void main(String[] args) {
        new Hauptprogramm().bestimmeLichtkurve(args);
    }
}
