/*
 * Fits a least-squares curve of one of five shapes by transforming each point, summing it into
 * running totals, and solving a straight-line fit on those totals. Call add once per point, then
 * calculate, then bx; bx reads the mean, spread and residual deviation that calculate stores.
 */
package Tools;

public class Linreg {

	char fTyp;
	public int n; // count
	public double a; // Koeffizient
	public double b; // Konstante
	public double r; // Bestimmtheitsmass
	public double tg; // Quotient
	public String ergtext; // Ergebnistext
	private double sx;
	private double sxx;
	private double sy;
	private double syy;
	private double sxy;
	private double r1;
	private double xq; // average x
	private double qx; // quadratic abweichung von x
	private double qy; // ...y
	private double qxy; // Summe der Abweichungsprodukte von x und y
	private double StandardabweichungYx; // Standardabweichung von y bezueglich x
	/**
	 * F2TabI lists the table arguments in ascending order; F2TabD holds the matching values, and
	 * the last entry acts as an end stop for the search in F2.
	 */
	private int F2TabI[] = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 25, 40, 120, 999999999 };
	private double F2TabD[] = { 799.5, 39.0, 16.04, 10.65, 8.43, 7.26, 6.54, 6.06, 5.71, 5.46, 4.77, 4.29, 4.05, 3.80,
			3.69 };

	/**
	 * Example: n = 14 gives k = 12, which lies between 10 and 15, so the result is 5.46 + 2 *
	 * (4.77 - 5.46) / 5 = 5.184.
	 */
	double F2(int k) { // Tabellenwert fuer k-2, linear interpoliert
		if (k < 3)
			return (0);
		k = k - 2;
		if (k > 120)
			return (3.69);
		int i = 0; // Position in Tabelle
		while (k > F2TabI[i])
			i++;
		if (k == F2TabI[i]) // exakter Wert in Tabelle?
			return (F2TabD[i]);
		else
			return (F2TabD[i - 1] + (k - F2TabI[i - 1]) * (F2TabD[i] - F2TabD[i - 1]) / (F2TabI[i] - F2TabI[i - 1]));
	}

	public Linreg(char fTyp) {
		this.fTyp = fTyp;
		// Any unknown type letter falls back to 'g', the straight line.
		if (this.fTyp != 'e' && this.fTyp != 'p' && this.fTyp != 'i' && this.fTyp != 'l')
			this.fTyp = 'g';
		n = 0;
		sx = 0.0;
		sxx = 0.0;
		sy = 0.0;
		syy = 0.0;
		sxy = 0.0;
	}

	/**
	 * Returns 0 on success; -1, -2 or -3 mark a point rejected because its x or y cannot be
	 * transformed. A rejected point leaves all sums and n unchanged.
	 */
	public int add(double x, double y) {
		if (fTyp == 'p' || fTyp == 'l') {
			if (x > 0)
				x = Math.log(x);
			else
				return (-1);
		}
		if (fTyp == 'e' || fTyp == 'p') {
			if (y > 0)
				y = Math.log(y);
			else
				return (-2);
		}
		if (fTyp == 'i') {
			if (x == 0.0)
				return (-3);
			else
				x = 1.0 / x;
		}
		sx += x;
		sxx += (x * x);
		sy += y;
		syy += (y * y);
		sxy += (x * y);
		n++;
		return (0);
	}

	public void calculate() {
		// a is the slope from the centred sums; b is the intercept.
		a = (sxy - sx * sy / n) / (sxx - sx * sx / n);
		b = (sy - a * sx) / n;
		// For 'e' and 'p' the fit was made on ln y, so b is transformed back.
		if (fTyp == 'e' || fTyp == 'p')
			b = Math.exp(b);
		r = ((sxy - sx * sy / n) * (sxy - sx * sy / n) / (sxx - sx * sx / n) / (syy - sy * sy / n));
		r1 = Math.sqrt(r);
		// tg is set only when n exceeds 3; a perfect correlation gets a huge value instead of
		// dividing by zero.
		if (n > 3) {
			r1 = r1 * (1 + (1 - r1 * r1) / (2 * n - 6));
			if (r1 == 1)
				tg = 1.e31;
			else
				tg = (r1 / Math.sqrt(1 - r1 * r1) * Math.sqrt(n - 2));
		}
		xq = sx / n;
		qx = sxx - sx * sx / n;
		qy = syy - sy * sy / n;
		qxy = sxy - xq * sy;
		// Residual standard deviation of y about the fitted line, with n - 2 degrees of freedom.
		StandardabweichungYx=Math.sqrt((qy-qxy*qxy/qx)/(n-2));
		ergtext = "";
		if (fTyp == 'g')
			ergtext = "Gerade, y=a*x+b  {y=" + a + "*x+" + b + "}";
		if (fTyp == 'e')
			ergtext = "Exponentialfunktion, y=b*exp(a*x)  {y=" + b + "*exp(" + a + "*x)}";
		if (fTyp == 'p')
			ergtext = "Potenzfunktion, y=b*x^a  {y=" + b + "*x^" + a + "}";
		if (fTyp == 'i')
			ergtext = "Inverse Funktion y=a/x+b  {y=" + a + "/x+" + b + "}";
		if (fTyp == 'l')
			ergtext = "Logarithmusfunktion\ty=a*ln(x)+b  {y=" + a + "*ln(x)+" + b + "}";
	}

	/**
	 * Scales the residual deviation by sqrt(2 * F2(n)) and by a term that grows with the distance
	 * of xNeu from the mean x.
	 */
	public double bx(double xNeu) {
		double Delta = Math.sqrt((1d / n + (xNeu - xq) * (xNeu - xq) / qx));
		double bx1 = Math.sqrt(2d * F2(n)) * StandardabweichungYx * Delta;
		return (bx1);
	}

}
