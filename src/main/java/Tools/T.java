/*
 * Shared static helpers: parsing that returns marker values instead of throwing, and messages on
 * standard error.
 */
package Tools;

public class T {
	public static final double myNAN = 3.333E33; // marker for undefined value
	public static final double myNANT = 3E33; // marker for undefined value
	public static final int MAXINT = Integer.MAX_VALUE;

	/**
	 * Prints the message and ends the process with status -1.
	 */
	public static void error(String s) {
		System.err.println("Hmm..." + s + ".");
		System.exit(-1);
	}

	public static void warn(String s) {
		System.err.println("Oh..." + s + ".");
	}

	/**
	 * An empty or unparsable string yields Integer.MAX_VALUE. A leading '+' is removed before
	 * parsing.
	 */
	public static int toInt(String s) {
		if (s.length() == 0)
			return (Integer.MAX_VALUE);
		if (s.charAt(0) == '+')
			s = s.substring(1);
		try {
			return (Integer.parseInt(s));
		} catch (Exception e) {
			return (Integer.MAX_VALUE);
		}
	}

	public static double toDouble(String s) {
		try {
			return (Double.parseDouble(s));
		} catch (Exception e) {
			return (myNAN); // Marker for "No valid number"
		}
	}

	public static final double bogenmass = 0.0174532925199432955;
}
