/*
 * Builds a comet light curve from the command line: options fill a Clpars, Kort reads the orbital
 * elements, ICQ reads the magnitude readings and then eph_ergaenzen runs on them, and the readings
 * are merged per day and cut to a date window. A model of heliocentric magnitude mH = m -
 * 5·log10(delta) against log10(r) is then fitted. The fit is always a linear regression, and with
 * -2 or -3 it is also a brute-force grid search over a two- or three-phase piecewise-linear model.
 * Results travel in one shared Ergebnisse object to the console printout and, unless -g is given,
 * to MyMainForm. bestimmeLichtkurve fixes the order of these steps.
 */
package Main;

import Daten.Clpars;
import Daten.Ergebnisse;

import Grafik.MyMainForm;

import Bravirel.Kort;

import Tools.JD;
import Tools.Linreg;
import Tools.T;

import gnu.getopt.Getopt;
import gnu.getopt.LongOpt;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;

public class Hauptprogramm
 {	
	
	/**
	 * Chooses which pair of default file paths liesKommandozeilenparameter sets before parsing;
	 * with false, the absolute paths are used.
	 */
	boolean fgkometen=false;

	
	final double deltaN=3.4;
	final double ubergangsbereich = 0.5;
	
	/**
	 * Prints the defaults held in clpars when -h is met, so options given after -h are never
	 * parsed, then exits with status -1.
	 */
	void Help(Clpars clpars) 
	 {
		System.err.println("Lightcurve for comets v5.3d");
		System.err.println("Options, general");
		System.err.println("  -k comet (mandatory)");
		System.err.println("  -h this help");
		System.err.println("  -H German help, explanation of stepwise modelling");
		System.err.println("Options for graphics:");
		System.err.println("  -d <days> days before perihel");
		System.err.println("  -D <days> days after perihel");
		System.err.println("  -m <mag> dimmest magnitude");
		System.err.println("  -M <mag> brightest magnitude");
		System.err.println("  -R maximal solar distance - enforces log(r) vs. mH curve");
		System.err.println("  -P thicker lines and larger font (for print publication)");
		System.err.println("  -G German legend");
		System.err.println("  -s -dddd+DDDD+mmmnnn... (phasewise m0 & n, without \".\", one decimal) [-H]");
		System.err.println("  -g suppress graphics (for batch calculations)");
		System.err.println("  -K give calender dates instead of differences to perihelion");
		System.err.println("  -b bars for calender dates every days");
		System.err.println("  -v suppress confidence interval lines");
		System.err.println("  -V suppress prediction line");
		System.err.println("  -X -Y size of window");
		System.err.println("  -o magnitude readings in black instead of magenta");
		System.err.println("Options for calculation, usual not necessary:");
		System.err.println("  -S use every measuring point, no daywise summation");
		System.err.println("  -t <yyyymmdd> first date to take into account");
		System.err.println("  -T <yyyymmdd> last day to take into account");
		System.err.println("  -l accept LEHa LEHaa measurings as visual");
		System.err.println("  -x eXclude observers code (-xGON05,PIL01)");
		System.err.println("  -E enable electronic measurings (M=[C|Z])");
		System.err.println("  -c use Morris correction for aperture if possible");
		System.err.println("  -C use only values where Morris correction is possible");
		System.err.println("  -z calculate m10-magnitude only");
		System.err.println("  -Z <n>. Similar to -z, but n may be specified");	
		System.err.println("  -O < file>  orbital elements");
		System.err.println("  -I < file>  magnitudes in ICQ format");
		System.err.println("  -w allow warnings reading ICQ file");
		System.err.println("  -L write linreg [log(r), mH] data to console");
		System.err.println("  -p progress indicator for some calculations / gives perihel date");
		System.err.println("Experimental options:");
		System.err.println("  -2[r_stepBorder] 2 step model [experimental]");
		System.err.println("  -3[-rstepBorder2] 3 step model [experimental]");
		System.err.println("Default values:");
		System.err.println("  -O "+clpars.bahnelemente);
		System.err.println("  -I "+clpars.icqfile);
		System.err.println("  -t -T takes all data into account");
		System.err.println("  Daywise summation ON, warnings OFF, Morris correction OFF, Linreg data OFF,");
		System.err.println("  German OFF, electric data OFF");
		System.err.println("  m=3, M=14, d=100, D=100, SD=3, s=\"\", b=10");
		System.exit(-1);
	 }

	/**
	 * German walk-through of stepwise and multi-phase modelling; exits with status 1 without
	 * parsing further options.
	 */
	void GHelp() 
	 {
		System.err.println("@ Lichtkurven erstellen, Vorgehensweise:");
		System.err.println("  -k <komet> einsetzen");
		System.err.println("  -t ggf. so setzen, das  Messwerte voriger Perihels rausfallen");
		System.err.println("  . Tage einspiegeln (-d -D), mag einpiegeln (-m -M), ggf. -G");
		System.err.println("  . Modellparameter von der Konsole abschreiben");
		System.err.println("  . Abschnittsweise Modellierung (z.B. vor/nach Perihel):");
		System.err.println("    + bei periodischen Kometen eigenes icq-File ohne alte Daten (-I) ");
		System.err.println("    + eine Rechnung mit vor, eine nach dem Perihel (-t, -T)");
		System.err.println("    + m0 und n jeweils abschreiben");
		System.err.println("    + Parametersätze mit -s  (aneinanderkleben je Modell):");
		System.err.println("      - Tage von und bis mit Vorzeichen und 4 Stellen, vor Perihel negativ");
		System.err.println("        Tage vor: * statt + oder ~ statt - : Farbwechsel");
		System.err.println("      - m0 mit Vorzeichen und 3 Ziffern, davon eine Dezimalstelle,ohne Punkt");
		System.err.println("      - n ohne Vorzeichen, 3 Stellen, davon eine Dezimale, ohne Dezimalpunkt");
		System.err.println("        negatives n: 100-n benutzen");
		System.err.println("      - Beispiel, 2 Modelle:");
		System.err.println("        Mod.1:250 Tage vP bis Perihel:   m0=3.9,n=3.8: -0250-0000+039038 rot");
		System.err.println("        Mod.2:vom Perih. bis 200 Tage nP:m0=4.5,n=2.7: +0000+0200+045027 bl.");
		System.err.println("        Ergebnis: -s-0250-0000+039032*0000+0200+045027");		
		System.err.println("  . Minimale ICQ-Zeile (Beispiel) - Leerzeichen am Schluss!");
		System.err.println("    2011L4  2013 01 19        7.8_");
		System.err.println("@ Heliozentrisch: Konfidenzintervall mit -d<n> -D<n> *nach* -R<n>");
		System.err.println("@ Zwei- und Dreiphasenmodell, im heliozetrischen rechnen");
		System.err.println("  .  ungefaehres Ende CO-Phase C in der Grafik durch probieren ermitteln ");
		System.err.println("     -k komet -Rr [-M -m]  -TC");
		System.err.println("  .  im 2-Phasenmodell  - slowdownDistance S im Batch ermitteln");
		System.err.println("     -k komet -Rr [-M -m]  -TC -2S ");
		System.err.println("  .  im 3-Phasenmodell dieses S einsetzen und fastupDistance F im Batch");
		System.err.println("     -k komet -Rr [-M -m]  -T(perihel) -2S -3F");
		System.err.println("  .  ggf. geozentrische Ausgabe");
		System.err.println("");
		System.err.println("");
		System.exit(1);
	}
   
	/**
	 * In the option string, the leading "-" makes getopt return each non-option word in place with
	 * code 1, which falls to the default branch and counts as an error. The ":" after it makes a
	 * missing argument come back as ':' instead of '?'. Letters followed by ":" need an argument.
	 * Errors are collected in errflg and reported once after all options are read.
	 */
	void myGetopt(String[] argv, Clpars clpars) 
	 {
		boolean errflg = false;
		LongOpt[] longopts = new LongOpt[1];
		Getopt g = new Getopt("Lightcurve", argv, "-:hHGok:SO:I:w3:2:EcCLt:T:d:D:m:M:s:R:glPpzZ:KvVb:x:X:Y:",longopts);	
		// Turns off getopt's own messages so that only the ':' and '?' branches below report
		// problems.
		g.setOpterr(false);
		int c;
		String arg;
		while ((c = g.getopt()) != -1) 
		 {
		  arg=g.getOptarg();
		  switch (c) 
		   {
			case 'h':
			   Help(clpars);
			   break;
			case 'H':
				GHelp();
			   break;
			case 'k':
				clpars.komet=arg;
				break;
			case 'O':
				clpars.bahnelemente=arg;
				break;
			case 'I':
				clpars.icqfile=arg;
				break;		
			case 'o':
				clpars.color4Datapoints=Color.black;
				break;					
			case 'E':
				clpars.electronicValues=true;					
				break;	
			case 'G':
				clpars.german=true;
				break;
			case 'L':
				clpars.giveLinregData=true;
				break;
			case 'm':
				// A leading "_" stands for a minus sign so a negative magnitude does not look like
				// an option: "-m_2" gives -2. A lone "_" is left as is and fails the integer
				// check.
				if (arg.length()>1)
					if (arg.substring(0,1).equals("_")) arg="-"+arg.substring(1,arg.length());
				// T.toInt signals a failed parse with Integer.MAX_VALUE, which every integer
				// option below checks for.
				clpars.maxMag=T.toInt(arg);
				if (clpars.maxMag==Integer.MAX_VALUE) T.error("-m: not an integer");
				break;
			case 'b':
				clpars.strichAllerTage=T.toInt(arg);
				if (Integer.MAX_VALUE==clpars.strichAllerTage )
				{T.error("-b: not an integer");}
				if (clpars.strichAllerTage <1) T.error("-b: too small");
				break;
			case 'M': 
				if (arg.length()>1)
					if (arg.substring(0,1).equals("_")) arg="-"+arg.substring(1,arg.length());
				clpars.minMag=T.toInt(arg);
				if (clpars.minMag==Integer.MAX_VALUE )
				{T.error("-M: not an integer");}
				break;
			case 'd':
				clpars.daysBeforePeri=T.toInt(arg);
				if (clpars.daysBeforePeri==Integer.MAX_VALUE )
				{T.error("-d: not an integer");}
				break;
			case 'D':
				clpars.daysAfterPeri=T.toInt(arg);
				if (clpars.daysAfterPeri==Integer.MAX_VALUE )
				{T.error("-D: not an integer");}
				break;
			case 'S': clpars.tageweise=false;
				break;
			case 'g': clpars.enableGraphics=false;
				break;
			case 'z': clpars.m10Helligkeit=true;
				break;
			case 'K': clpars.legendeKalender=true;
				break;
			case 'l': clpars.lehmann=true;
				break;
			case 'w': clpars.warnings=true;
			      break;
			case 'v': clpars.vertrauensintervall=false;
				break;
			case 'V': clpars.vorhersageHelligkeit=false;
				break;
			case 'c': clpars.morris=true; clpars.morrisOnly=false;
				break;
			case 'C': clpars.morris=true; clpars.morrisOnly=true;
				break;
			case 'R': clpars.rMax=T.toDouble(arg);
				if (clpars.rMax>T.myNANT) 
						{T.error("-R: not a number");}
				clpars.daysBeforePeri=2000; clpars.daysAfterPeri=2000;
				break;
			case 't':  
				// The start date must be exactly 8 characters (yyyymmdd). It is later compared
				// with the integer part of each reading's key.
				if (8!=arg.length()) 
				{T.error("-t: wrong format");}
				clpars.mwStartdatum=T.toInt(arg);
				if (clpars.mwStartdatum==Integer.MAX_VALUE) {T.error("-t: not an integer");}
				break;
				
			case 's':
						// Copies the argument character by character, turning every "_" into "-"
						// so that negative day bounds can be written without a leading dash.
						clpars.modellSchrittweise="";
						for (int i=0;i<arg.length();i++)
						 {
							if (arg.substring(i,i+1).equals("_"))
								clpars.modellSchrittweise+="-";
							else
								clpars.modellSchrittweise+=arg.substring(i,i+1);
						 }
				break;
				
			case 'T':
				if (8!=arg.length()) 
					{T.error("-T: wrong format");}
				clpars.mwEnddatum=T.toInt(arg);
				if (clpars.mwEnddatum==Integer.MAX_VALUE) {T.error("-T: not an integer");}
				break;
			case 'x':
					// A limit of 0 drops trailing empty strings, so "-xGON05," yields one code.
					clpars.excludedObservers=arg.split(",",0	);
				break;
			case 'X':
			    clpars.feBreite=T.toInt(arg);
			    if (clpars.feBreite==Integer.MAX_VALUE ) {T.error("-X: not an integer");}
			    break;
			case 'Y':
			    clpars.feHoehe=T.toInt(arg);
			    if (clpars.feHoehe==Integer.MAX_VALUE ) {T.error("-Y: not an integer");}
			    break;
			// -Z sets the same fixed-slope mode as -z but also replaces the default n used for
			// that slope.
			case 'Z': clpars.m10Helligkeit=true; clpars.nStandard=T.toDouble(arg);
				if ( clpars.nStandard>T.myNANT) {T.error("-Z: not a number");}			
				break;
			case 'p': clpars.progressindikator=true;
				break;
			case '3':
				clpars.dreiphasenmodell=true;
			 	clpars.fastupDistance=T.toDouble(arg);			 	
			 	if (clpars.fastupDistance>T.myNANT) {T.error("-3: not a number");}
			 	break;
			case 'P':
				clpars.forPrint=true;
				// -P sets the window to 1200x1000; a later -X or -Y still overrides it because
				// options are applied in order.
				clpars.feBreite=1200;
				clpars.feHoehe=1000;
				break;
			case '2':
				clpars.zweiphasenmodell=true;
			 	clpars.slowdownDistance=T.toDouble(arg);			 	
			 	if (clpars.slowdownDistance>T.myNANT) {T.error("-2: not a number");}
				break;
			case ':':
				System.out.println("You need an argument for option " 
						+ (char) g.getOptopt());
				errflg = true;
				break;
			case '?':
				System.out.println("Invalide Option: " 
						+ (char) g.getOptopt());
				errflg = true;
				break;
			default:
				System.out.println("getopt() returned " + c);
				errflg = true;
		  }
		}
		// Words left after getopt's last index are only printed and do not stop the run.
		for (int i = g.getOptind(); i < argv.length ; i++) {
			System.out.println("Non option argv element: " + argv[i] + "\n");
		}
		if (errflg) {
			T.error("Invalid command line option, try to omit space");
		}	
	 }
	
	
	
	
	
	/**
	 * The default paths are set before parsing so that -O and -I can override them and -h can
	 * print them. The checks after parsing see the final values.
	 */
	void liesKommandozeilenparameter(String[] argv, Clpars clpars)
	 {
		if (fgkometen)
		 {
			clpars.bahnelemente="soft02cm.txt";
			clpars.icqfile="cobs.dat";
		 }
		else
		 {
			clpars.bahnelemente="c:/guide9/soft02cm.txt";
			clpars.icqfile="c:/dropbox/KH/cobs.dat";
		 }
		
		myGetopt(argv,clpars);
		
		if ("".equals(clpars.komet)) {T.error("no comet given");}
		if (clpars.minMag>=clpars.maxMag) {T.error("-m > -M");}
		if (clpars.rMax<0.01) {T.error("-r way too small");}
		// This check runs even when neither -2 nor -3 is given, so the default distances must also
		// keep a 0.1 gap.
		if (clpars.slowdownDistance<clpars.fastupDistance+0.1) T.error("slowdownDistance has to be considerably larger fastupDistance");
		// Giving both -2 and -3 runs only the three-phase model.
		if (clpars.dreiphasenmodell) clpars.zweiphasenmodell=false;

		// Each stepwise model is one 17-character block: 5 for the first day, 5 for the last day,
		// 4 for m0 and 3 for n. An empty string passes.
		if (clpars.modellSchrittweise.length()%17!=0) T.error("Stepwise modelling, format has to be: -dddd+DDDD+mmmnnn...");
		
	 }
	
	
	/**
	 * Returns the readings to fit. With -C, readings with no known instrument are removed first.
	 * With daywise summation, all readings sharing a key's integer part are averaged into one
	 * entry. Last, entries whose day lies outside mwStartdatum..mwEnddatum are removed. Without
	 * daywise summation, the input map itself is filtered and returned.
	 */
	HashMap<Double,ICQZeile> fassMesswerteZusammen(HashMap<Double, ICQZeile> mapIcq, Clpars clpars) {
	  HashMap<Double, ICQZeile> mapIcqNeu = new HashMap<Double, ICQZeile>();

	  int y1=0, m1=0, t1=0;
	  double r1=0, delta1=0;
	  ICQZeile c1 = null;
	  // Keys are collected and removed only after the scan, because removing from the HashMap
	  // while iterating its key set would throw ConcurrentModificationException.
	  Vector<Double> vektorKeysZumLoeschen = new Vector<Double>();

	  if (clpars.morrisOnly) {
	    Iterator<Double> ic = mapIcq.keySet().iterator();
	    while (ic.hasNext()) {
	      double jd = ic.next();
	      c1 = mapIcq.get(jd);
	      if (!c1.instrumentBekannt) {
	        if (clpars.warnings) {
	          T.warn("Instrument not known, Morris impossible, data ignored:"+(int)jd);
	        }
	        vektorKeysZumLoeschen.add(jd);
	      }
	    }
	    Iterator<Double> ia = vektorKeysZumLoeschen.iterator();
	    while (ia.hasNext()) {
	      double jd = ia.next();
	      mapIcq.remove(jd);
	    }
	  }

	  Set<Double> ks = mapIcq.keySet();
	  Double[] alle = ks.toArray(new Double[ks.size()]);
	  // Sorting puts readings of the same day next to each other, which the grouping loop below
	  // relies on.
	  Arrays.sort(alle);
	  if (alle.length < 2)
	    T.error("Way to less data");

	  // readings of the same day are averaged into one entry
	  if (clpars.tageweise) {
	    // Each group is stored under the key of its last reading. For example, keys 20130119.2
	    // (7.8), 20130119.8 (8.2) and 20130120.1 (8.0) give 8.0 at 20130119.8 and 8.0 at
	    // 20130120.1.
	    double jVorher = 0;
	    double j2=alle[0];
	    double summeMess;
	    // With Morris correction, the corrected magnitude m678 is averaged; otherwise m1 is.
	    if (clpars.morris)
	      summeMess = mapIcq.get(j2).m678;
	    else
	      summeMess = mapIcq.get(j2).m1;
	    int anzahl = 1;
	    int jd1 = (int)j2;
	    c1 = mapIcq.get(j2);
	    int jd2=0;
	    for (int i = 1; i < alle.length; i++) {
	      // The previous reading's date, r, delta and fields are saved before moving on, because a
	      // finished group is stored with the values of its last reading.
	      y1 = c1.y;
	      m1 = c1.m;
	      t1 = (int)c1.d;
	      r1 = c1.r;
	      delta1 = c1.delta;
	      ICQZeile c0 = c1;
	      jVorher = j2;
	      j2 = alle[i];
	      c1 = mapIcq.get(j2);
	      jd2=(int)j2;
	      if (jd2 == jd1) {
	        if (clpars.morris)
	          summeMess = summeMess + c1.m678;
	        else
	          summeMess = summeMess + c1.m1;
	        anzahl++;
	      } else {
	        double m = summeMess / anzahl;
	        
	        ICQZeile neu = new ICQZeile(y1, m1, t1,c0.M,m,c0.rf,c0.A,c0.t,c0.F, c0.V, c0.dd,c0.DC,c0.tt,c0.GGG,c0.obs);
	         	        
	        neu.r=r1;
	        neu.delta=delta1;
	        // The mean is passed to the constructor and also stored as m678, so later code that
	        // reads either field gets the averaged value.
	        neu.m678=m;
	        mapIcqNeu.put(jVorher,neu);
	        
	        // Starts the next group with the reading that ended the old one.
	        summeMess = 0.0;
	        if (clpars.morris)
	          summeMess = summeMess + c1.m678;
	        else
	          summeMess = summeMess + c1.m1;
	        anzahl = 1;
	        jd1 = jd2;
	      }
	    }
	    // The loop only stores a group when the day changes, so the last group is written here
	    // from the last reading.
	    double m = summeMess / anzahl;
	    ICQZeile neu = new ICQZeile(c1.y, c1.m, (int)c1.d,c1.M,m,c1.rf,c1.A,c1.t,c1.F, c1.V, c1.dd,c1.DC,c1.tt,c1.GGG,c1.obs);
	    neu.r=c1.r;
	    neu.delta=c1.delta;
	    neu.m678=m;
	    
	    mapIcqNeu.put(j2,neu);
	    // The date filter below then runs on the merged map rather than on the raw readings.
	    mapIcq = mapIcqNeu;
	  }
	  
	  Set<Double> ks1 = mapIcq.keySet();
	  Double[] alle1 = ks1.toArray(new Double[ks1.size()]);
	  Arrays.sort(alle1);
	  
	  // Removal walks a copied and sorted key array, so the map is not changed while its own key
	  // set is being iterated.
	  for (int i = 0; i < alle1.length; i++) {
	    int jd = (int)alle1[i].doubleValue();

	    if (jd < clpars.mwStartdatum || jd > clpars.mwEnddatum)
	      mapIcq.remove(alle1[i]);
	  }
	  return mapIcq;
	}
	
	
	
	
	/**
	 * Exhaustive search over n0 (-4..10), n8 (-4..20) and m3 (-2..12) in steps of 0.1, about 4.7
	 * million combinations, each evaluated over all readings. The model is h = m3 + 2.5·n·(log r -
	 * log S), with n8 beyond slowdownDistance S and n0 inside it, so both lines meet at magnitude
	 * m3 at r = S. The triple with the smallest mean squared residual is kept.
	 */
	void zweiphasenmodell(HashMap<Double,ICQZeile> mapIcq, Double[] alle, Ergebnisse ergebnisse, Clpars clpars)
	 {
		double log10_sdDist=Math.log10(clpars.slowdownDistance);
	 	if (clpars.progressindikator) System.err.println("........................progress indicator.............................");
		double ergd;
		int offset = 1;
		ergebnisse.minFqs=T.myNAN;
		for (double en=-4;en<10;en+=0.1)
		 {
			// offset flips on every n0 step, so a progress dot appears on every second n0 value.
			if (0!=offset)
					{if (clpars.progressindikator) System.err.print(".");}
			if (0!=offset)
					offset=0;
			else
				offset=1;

			for (double es=-4;es<20;es+=0.1)
			 {
				for (double fs=-2;fs<12;fs+=0.1)
				 {
					ergebnisse.fqs=0.0;
					int nr=0;
					for (Double jd : alle)
					 {
						ICQZeile icq=mapIcq.get(jd);
						
						double r=icq.r;
						ergd = Math.log10(r);
						double mH;
						if (clpars.morris) 
							mH=icq.m678-5*Math.log10(icq.delta);
						else
							mH=icq.m1-5*Math.log10(icq.delta);
						
						double h=0;
						if (icq.r>clpars.slowdownDistance)
							h=fs+2.5*es*(ergd-log10_sdDist);
						else 
							h=fs+2.5*en*(ergd-log10_sdDist);
						ergebnisse.fqs+=(h-mH)*(h-mH);
						nr++;
					 }
					// Dividing by the number of readings makes minFqs a mean squared residual; the
					// one-phase fqs is a plain sum.
					ergebnisse.fqs/=nr;
					if (ergebnisse.fqs<ergebnisse.minFqs)
					 {
						ergebnisse.minFqs=ergebnisse.fqs;
						ergebnisse.n0=en;
						ergebnisse.n8=es;
						ergebnisse.m3=fs;					
					 }
				 }
			 }
		 }
		if (clpars.progressindikator) System.err.println("");
		
		// Moves both lines to log r = 0. Example: S = 3 (log 0.477), m3 = 10, n8 = 4 gives m8 = 10
		// - 2.5·4·0.477 ≈ 5.23.
		ergebnisse.m8=ergebnisse.m3-2.5*ergebnisse.n8*Math.log10(clpars.slowdownDistance);
		ergebnisse.m0=ergebnisse.m3-2.5*ergebnisse.n0*Math.log10(clpars.slowdownDistance);
	 }
	
	
	/**
	 * Fits three joined lines in log r: slope n0 inside fastupDistance F starting at m0, slope n3
	 * between F and slowdownDistance S, and slope n8 beyond S. Each line starts where the previous
	 * one ends. The first pass uses steps of 0.5; the second searches ±0.6 around the first pass's
	 * best values in steps of 0.1.
	 */
	void dreiphasenmodell(HashMap<Double,ICQZeile> mapIcq, Double[] alle,Ergebnisse ergebnisse, Clpars clpars)
	 {
		ergebnisse.minFqs=T.myNAN;
		double log10_sdDist=Math.log10(clpars.slowdownDistance);
		double log10_fuDist=Math.log10(clpars.fastupDistance);
		int lauf=0;
		int laufMax=2;
		// first pass: coarse grid, second pass: fine grid around the first result
		while (lauf<laufMax)
		 {
			double ergd;
			double von,bis,genau;
			double n3Von,n3Bis,n8Von,n8Bis,m0Von,m0Bis,m0Genau;
			if (0==lauf)
			 {
				von=-4;
				bis=20;
				genau=0.5;
				n3Von=-4;
				n3Bis=20;
				n8Von=-4;
				n8Bis=20;
				m0Von=-2;
				m0Bis=22;
				m0Genau=0.5;
				if (clpars.progressindikator) System.err.println("--- progressIndicator 1/2 ---");
			 }
			else
			 {
				// The second pass reads the n0, n3, n8 and m0 written by the first pass, so these
				// fields must hold the first pass's optimum when lauf becomes 1.
				von=ergebnisse.n0-0.6;
				bis=ergebnisse.n0+0.6;
				genau=0.1;
				n3Von=ergebnisse.n3-0.6;
				n3Bis=ergebnisse.n3+0.6;
				n8Von=ergebnisse.n8-0.6;
				n8Bis=ergebnisse.n8+0.6;
				m0Von=ergebnisse.m0-0.6;
				m0Bis=ergebnisse.m0+0.6;
				m0Genau=0.1;
				if (clpars.progressindikator) System.err.println("^^^ pI2/2 ^^^");
			 }
			// The minimum is reset per pass, so the second pass keeps its own best point even if
			// it does not beat the first.
			ergebnisse.minFqs=T.myNAN;
			// Subtracting 0.001 lets the upper bound itself be tried despite accumulated rounding
			// in n0.
			for (double n0=von;n0-0.001<bis;n0+=genau)
			 {
				if (clpars.progressindikator) 
					if(0==lauf) System.err.print("-");
					else
							System.err.print("^");
				for (double n3=n3Von;n3<n3Bis;n3+=genau)
				 {
					for (double n8=n8Von;n8<n8Bis;n8+=genau)
					 {
						for (double m0=m0Von;m0<m0Bis;m0+=m0Genau)
						 {
							ergebnisse.fqs=0.0;
							int nr=0;
							for (Double jd : alle)
							 {
								ICQZeile icq=mapIcq.get(jd);
								
								double r=icq.r;
								ergd = Math.log10(r);
								double mH;
								if (clpars.morris) 
									mH=icq.m678-5*Math.log10(icq.delta);
								else
									mH=icq.m1-5*Math.log10(icq.delta);
								
								double h=0;
								// Cases are tested from inside out, which is only consistent
								// because F < S is enforced when the options are read.
								if (r<clpars.fastupDistance)
									 h=m0+2.5*n0*ergd;
								else if (r<clpars.slowdownDistance)
									 h=m0+2.5*(n0*log10_fuDist+n3*(ergd-log10_fuDist));
								else
									 h=m0 + 2.5*(n0*log10_fuDist + n3*(log10_sdDist-log10_fuDist) + n8*(ergd-log10_sdDist));
								ergebnisse.fqs+=(h-mH)*(h-mH);
								nr++;
							 }
							ergebnisse.fqs/=nr;
							if (ergebnisse.fqs<ergebnisse.minFqs)
							 {
								ergebnisse.minFqs=ergebnisse.fqs;
								ergebnisse.n0=n0;
								ergebnisse.n3=n3;
								ergebnisse.n8=n8;
								ergebnisse.m0=m0;
							 }
						}
					}
				}
			}
			lauf++;
			if (clpars.progressindikator) System.err.println("");

		 }
		
		// m3 and m8 are the model's magnitudes at fastupDistance and slowdownDistance.
		ergebnisse.m3=ergebnisse.m0+2.5*ergebnisse.n0*log10_fuDist;
		// Example: m3 = 8, n3 = 3, F = 1 and S = 3 give m8 = 8 + 2.5·3·0.477 ≈ 11.58.
		ergebnisse.m8=ergebnisse.m3+2.5*ergebnisse.n3*(log10_sdDist-log10_fuDist);
	 }
	
	/**
	 * Always runs, also after a two- or three-phase fit. It rebuilds the regression of mH on log r
	 * and overwrites ergebnisse.fqs with a sum, not a mean, of squared residuals. The phase models
	 * report minFqs, so they are not affected.
	 */
	void einphasenmodell(
			Kort kort,
			HashMap<Double,ICQZeile> mapIcq, Double[] alle,
			Ergebnisse ergebnisse,Clpars clpars)
	 {
		JD jdcal=new JD();
		// Julian date of perihelion, used only to print days since perihelion in the -L table.
		double ty=jdcal.getJD(kort.Ty, kort.Tm, kort.Td);
		Linreg l=ergebnisse.l;
		double sff=0.0;
		if (clpars.giveLinregData)					
			System.out.printf(Locale.US,"%9s  %9s    %9s  %9s  %9s  %8s  %4s\n"," log(r)",
					"mH","r","D","m1","yyyymmdd","day");
		
		for (Double d: alle)
		 {			
			ICQZeile icq=mapIcq.get(d);
			double ergd=Math.log10(icq.r);
			double mH;
			if (clpars.morris)
				mH=icq.m678-5*Math.log10(icq.delta);
			else
				mH=icq.m1-5*Math.log10(icq.delta);
			// Sums the residual for a fixed slope. Its mean, set as l.b below with -z or -Z, is the
			// best b for that slope.
			sff+=(mH - 2.5*clpars.nStandard*ergd);
			if (clpars.giveLinregData)
			 {
			  int tageSeitPerihel=0;
				double jdt=jdcal.getJD(icq.y, icq.m, icq.d);	
				// The cast truncates toward zero: a reading 12.6 days before perihelion is listed
				// as -12.
				tageSeitPerihel=(int) (jdt - ty);
				System.out.printf(Locale.US,
						"%9.3f  %9.3f    %9.3f  %9.3f  %9.3f  %8.0f  %4d\n"
						,ergd,mH,icq.r,icq.delta,icq.m1,d,tageSeitPerihel);
			 }			
			l.add(ergd,mH);
		 }	
		
		l.calculate();
		if (clpars.m10Helligkeit)
		 {
			// With -z or -Z, the fitted slope is discarded: the slope becomes 2.5·nStandard and
			// the intercept the mean of mH - 2.5·nStandard·log r.
			l.b=sff/l.n;
			l.a=2.5*clpars.nStandard;
		 }
		
		ergebnisse.fqs=0.0;
		for (Double d: alle)
		 {			
			ICQZeile icq=mapIcq.get(d);
			double ergd=Math.log10(icq.r);
			double mH;
			if (clpars.morris)
				mH=icq.m678-5*Math.log10(icq.delta);
			else
				mH=icq.m1-5*Math.log10(icq.delta);
			double h=l.b+l.a*(ergd);
			ergebnisse.fqs+=(h-mH)*(h-mH);
		 }

	 }
	
	/**
	 * Works on sorted keys. At most one of the two phase models runs, because the three-phase flag
	 * clears the two-phase flag, and the one-phase regression follows in every case.
	 */
	void calculate (Kort kort, HashMap<Double,ICQZeile> mapIcq, Ergebnisse ergebnisse, Clpars clpars)
	 {
		Set<Double> ks=mapIcq.keySet();
		Double[] alle=ks.toArray(new Double[ks.size()] );
		Arrays.sort(alle);
		if (clpars.zweiphasenmodell)
			zweiphasenmodell(mapIcq, alle,ergebnisse,clpars);
		if (clpars.dreiphasenmodell)
			dreiphasenmodell(mapIcq, alle,ergebnisse,clpars);
		einphasenmodell(kort, mapIcq, alle,ergebnisse,clpars);
	 }
	
	
	/**
	 * Turns the -s string into one row per 17-character block: first day, last day, m0 and n, each
	 * parsed from signed digits with one implied decimal, plus a running colour index. Example:
	 * "-0250-0000+039038" gives -250, 0, 3.9, 3.8.
	 */
	void bereiteSchrittweiseAusgabeVor( 
			double[][] modellSchrittweiseAusgabedaten, Clpars clpars)
	{
		int f = 0;
		double n1f = 0;
		int j;
		for (j = 0; j < clpars.modellSchrittweise.length() / 17; j++)
		{
			String t = clpars.modellSchrittweise.substring(17 * j, 17 * (j + 1));
			// A leading '*' or '~' stands for '+' or '-' and also bumps the colour index for this
			// and all later blocks.
			if (t.charAt(0) == '*')
			{
				t = "+" + t.substring(1);
				n1f++;
			}
			if (t.charAt(0) == '~')
			{
				t = "-" + t.substring(1);
				n1f++;
			}

			f = T.toInt(t.substring(0, 5));
			if (f == Integer.MAX_VALUE)
			{
				T.error("Stepwise modelling, wrong partial String(day1) " + t);
			}

			int f2 = T.toInt(t.substring(5, 10));
			if (f2 == Integer.MAX_VALUE)
			{
				T.error("Stepwise modelling, wrong partial String(day2) " + t);
			}

			int ms1 = T.toInt(t.substring(10, 14));
			if (ms1 == Integer.MAX_VALUE)
			{
				T.error("Stepwise modelling, wrong partial String(m0) " + t);
			}
			int n1 = T.toInt(t.substring(14, 17));
			if (n1 == Integer.MAX_VALUE)
			{
				T.error("Stepwise modelling, wrong partial String(n) " + t);
			}
			// Checked after parsing, so a tenth block is rejected; nine models plus the end marker
			// fill the ten rows allocated by the caller.
			if (j > 8)
			{
				T.error("Stepwise modelling: Only 9 models allowed");
			}
			modellSchrittweiseAusgabedaten[j][0] = f;
			modellSchrittweiseAusgabedaten[j][1] = f2;
			modellSchrittweiseAusgabedaten[j][2] = ms1 / 10.0;
			modellSchrittweiseAusgabedaten[j][3] = n1 / 10.0;
			// n has no sign digit, so values above 5.0 encode negatives as 100 - n: "960" gives
			// 96.0 and then -4.0.
			if (modellSchrittweiseAusgabedaten[j][3] > 50)
				modellSchrittweiseAusgabedaten[j][3] -= 100;
			modellSchrittweiseAusgabedaten[j][4] = n1f;
			// The index counts colour changes, so six colours allow at most five changes.
			if (n1f >= 6)
			{
				T.error("-s - only 6 colors available");
			}
		}
		
		// end marker after the last model
		modellSchrittweiseAusgabedaten[j][0] = 9999 ;
	}
	
	
	/**
	 * Prints the result of whichever model ran. The phase models report the grid minimum minFqs;
	 * the one-phase line reports fqs divided by the number of points, which makes it comparable to
	 * the phase models' mean.
	 */
	void textausgabe(Ergebnisse ergebnisse,Clpars clpars)
	 {
		Linreg l=ergebnisse.l;
		double m0=ergebnisse.m0;
		double m3=ergebnisse.m3;
		double m8=ergebnisse.m8;
		double n0=ergebnisse.n0;
		double n3=ergebnisse.n3;		
		double n8=ergebnisse.n8;
		double fqs=ergebnisse.fqs;
		double minFqs=ergebnisse.minFqs;

		if (clpars.zweiphasenmodell)
		 {
			System.out.printf(Locale.US,
				"m3=%5.2f\n",m3);
			System.out.printf(Locale.US,
					"SDD: %5.2f,  m8=%5.2f, n8=%5.2f, m0=%5.2f, n0=%5.2f, fqs=%f\n",
					clpars.slowdownDistance,m8,n8,m0,n0,minFqs);
		 }
		else if (clpars.dreiphasenmodell)
		 {
			System.out.printf(Locale.US,
					 "SDD=%5.2f, FUD=%5.2f, m0=%5.2f, n0=%5.2f, n3=%5.2f, n8=%5.2f fqs=%f\n",
					 clpars.slowdownDistance,clpars.fastupDistance,m0,n0,n3,n8,minFqs);
			 // Shifts the middle and outer lines back to log r = 0 as m3 - 2.5·n3·log F and m8 -
			 // 2.5·n8·log S, so all three lines are shown in the same m + 2.5·n·log r form.
			 double m3FudVertPositioniert=m3 - 2.5*ergebnisse.n3*Math.log10(clpars.fastupDistance);
			 double m8SddVertPositioniert=m8 - 2.5*ergebnisse.n8*Math.log10(clpars.slowdownDistance);
			 System.out.printf(Locale.US,
						 "m0=%5.2f, n0=%5.2f, m3=%5.2f, n3=%5.2f, m8=%5.2f, n8=%5.2f\n",
						 m0,n0,m3FudVertPositioniert,n3, m8SddVertPositioniert,n8);
		 }
		else
		 {

			// The slope a is 2.5·n, so n is printed as a/2.5.
			System.out.printf(Locale.US,"%s: m = %4.2f + %4.2f log r + 5 log D [n=%4.2f, r^2=%4.2f, N=%d, fqs=%f]\n",
					clpars.komet,l.b, l.a,l.a/2.5,l.r,l.n,fqs/l.n);
		 }
	 }
	
	
	public void bestimmeLichtkurve(String[] args) 
	 {
		Clpars clpars = new Clpars();
		liesKommandozeilenparameter(args, clpars);
		
		Kort kort = new Kort();
		// Kort returns 0 on success, -1 or -2 for a missing file or comet, and a positive line
		// number for a read error.
		int errorIdx=kort.liesBahnelemente(clpars.komet,clpars.bahnelemente,clpars.progressindikator);
		if (0!=errorIdx)
		 {
			switch(errorIdx)
			 {
				case -1:
					T.error("File with orbital elements does not exist");
				break;
				case -2:
					T.error("Comet not found in orbital elements' file");
				break;
				default:
					T.error("Problems reading orbital elements, line no:"+errorIdx);
				break;
			 }
		 }
		
		ICQ icq=new ICQ();
		HashMap<Double,ICQZeile> mapIcq=new HashMap<Double,ICQZeile>();
		errorIdx=icq.lesen(clpars.icqfile,clpars.komet,mapIcq,clpars);
		if (0!=errorIdx)
		 {
			switch(errorIdx)
			 {
			 	case -1:
				 	T.error("File with icq data does not exist");
				break;
				case -2:
					T.error("Comet not found in iqc data");
				break;
				case -3:
					T.error("General problem with icq file");
				break;				
				default:
					T.error("Problems reading icq data, line no:"+errorIdx);
				break;
			 }
		 }
		
		// Called before the readings are merged and fitted, and all later steps use the r and
		// delta of each reading.
		icq.eph_ergaenzen(kort, mapIcq, clpars.warnings);
		
       // Checked here rather than with the other options because it needs the perihelion distance
       // q from the orbital elements; it also applies when -R is not given.
       if (clpars.rMax<kort.q+0.2)
		 {
			T.error("-R to small, should be considerably larger than q");
		 }
		
		HashMap<Double, ICQZeile> mapIcqNeu = fassMesswerteZusammen(mapIcq,clpars);
		
		Ergebnisse ergebnisse = new Ergebnisse();
		// Ten rows: up to nine stepwise models and the 9999 end marker. The five columns are first
		// day, last day, m0, n and colour index.
		double[][] modellSchrittweiseAusgabedaten = new double[10][5];
		
		calculate(kort,mapIcqNeu,ergebnisse,clpars);
		textausgabe(ergebnisse,clpars);
		
		bereiteSchrittweiseAusgabeVor( modellSchrittweiseAusgabedaten, clpars);
		// The form is created in every run, but it only draws when graphics are enabled.
		MyMainForm gf=new MyMainForm();
		if (clpars.enableGraphics)
			gf.gibGrafikAus(kort,mapIcqNeu,ergebnisse, modellSchrittweiseAusgabedaten,clpars);
	 }
	
 }
