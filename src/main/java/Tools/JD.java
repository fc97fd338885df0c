/*
 * Converts between calendar dates and Julian day numbers in both directions; getKalender also
 * leaves the decoded day, month and year in the public fields for the caller to read after the
 * returned string.
 */
package Tools;

public class JD {

	public double tagDouble=0;
	public int tag=0;
	public int monat=0;
	public int jahr=0;

	// Julianisches Datum aus Jahr, Monat und (gebrochenem) Tag
	public double getJD(int jahr,int monat, double tag) {
		// January and February count as months 13 and 14 of the previous year. Example:
		// 2000-01-01.5 becomes year 1999, month 13, b = -13, giving 2452653 + 428 + 1.5 - 13 -
		// 1524.5 = 2451545.0.
		if (monat < 3) {
			jahr--;
			monat = monat + 12;
		}
		int b = 2 - jahr / 100 + jahr / 400;
		return Math.floor(365.25 * (jahr + 4716)) + (int) (30.6001 * (monat + 1)) + tag + b - 1524.5;
	}

	// Kalenderdatum aus Julianischem Datum; setzt tagDouble, tag, monat und jahr
	public String getKalender (double tag1,boolean jahrund,boolean dmy) {
		double z,f,a,alpha, B, C, D, E;
		// The half-day shift moves the day boundary to midnight, so z is the day count and f the
		// fraction of the day.
		tag1+=0.5;
		z=(int) tag1;
		f=tag1-z;
		// Below 2299161 the century correction is skipped.
		if(z<2299161) {
			a=z;
		} else {
			alpha=(int)((z-1867216.25)/36524.25);
			a=(z+1+alpha-(int) (alpha/4));
		}
		B=a+1524;
		C=(int) ((B-122.1)/365.25);
		D=(int)(365.25*C);
		E=(int) ((B-D)/30.6001);
		tagDouble=B-D-(int)(30.6001*E)+f;
		tag=(int)tagDouble;
		if(E<14) {
			monat=(int) E-1;
		} else {
			monat=(int) (E-13);
		}
		if(monat>2) {
			jahr=(int) C-4716;
		} else {
			jahr=(int) C-4715;
		}
		// dmy selects "d.m.y" or "y-m-d"; jahrund drops the year when false.
		if(dmy) {
			if(jahrund) {
				return tag+"."+monat+"."+jahr;
			} else {
				return tag+"."+monat+".";
			}
		} else {
			if(jahrund) {
				return jahr+"-"+monat+"-"+tag;
			} else {
				return  monat+"-"+tag;
			}
		}
	}
}
