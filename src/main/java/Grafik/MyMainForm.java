/*
 * Builds and shows an AWT window that plots magnitude observations and modelled brightness curves,
 * either against days from perihelion or on a log r axis mirrored about perihelion. gibGrafikAus
 * copies all settings from Kort, Ergebnisse and Clpars into fields. mainFormDoit then lays out one
 * coordinate system, which sets the shared scale fields (xk0, yk0, mag0, mFaktor and dFaktor or
 * rFaktor and origo), and only afterwards plots points and curves through those scales. Nothing is
 * painted while building: draw and print only append to the glist and gtext display lists, and
 * paint replays them, lines before texts, on every repaint.
 */
package Grafik;

import Daten.Clpars;
import Daten.Ergebnisse;

import Bravirel.Kort;

import Main.ICQZeile;

import Tools.JD;
import Tools.Linreg;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class MyMainForm extends Frame
{
   private static final long serialVersionUID=1L;   
   
   
   //
   // my toplevel panel
   //
   
   private String Errortext="";
   /**
    * Display list of line segments, painted in insertion order so later entries cover earlier
    * ones; nothing in this class removes entries.
    */
   private Vector<GLinie> glist=new Vector<GLinie>();
   /**
    * Display list of labels, painted after every line so text always lies on top of the graph.
    */
   private Vector<GText>  gtext=new Vector<GText>();
   /**
    * Palette for curve segments, indexed by the colour column of schrittweise; it is filled in
    * gibGrafikAus before mainFormDoit runs, and an index outside the filled range throws in get.
    */
   private Vector<Color>  stepwiseColors=new Vector<Color>();
   

   /**
    * Appends a message plus a request to end the program; once Errortext is non-empty, paint shows
    * only this text and none of the queued graphics.
    */
   void error(String s)
   {
      Errortext += "Fehler: "+s+".\n";
      Errortext += "Programm bitte beenden.";
   }
   
   
   
   public void paint(Graphics g)
   {
      Graphics2D g2 = (Graphics2D) g;

      g2.setFont(new Font("Monospaced",Font.PLAIN,12));

      // The error text takes precedence: if any was recorded, the plot is skipped entirely.
      if (0!=Errortext.length())
      {
         g2.drawString(Errortext,5,40);
      }
      else
      {
         for  (Enumeration e=glist.elements(); e.hasMoreElements();)            
         {
            GLinie gl=(GLinie)e.nextElement();
            
            g2.setColor(gl.c);
            
            // A BasicStroke built from one width has square caps, so a zero-length segment renders
            // as a filled square of side dicke; the data-point methods rely on this to draw dots.
            g2.setStroke (new BasicStroke (gl.dicke));
            
            g2.drawLine (gl.xs, gl.ys, gl.xe, gl.ye);
         }

         for  (Enumeration e=gtext.elements(); e.hasMoreElements();)            
         {
            GText gt=(GText)e.nextElement();
            
            // A new font per label lets each entry carry its own size, for example 30 for print
            // and 12 for screen.
            g2.setFont(new Font("SansSerif",Font.PLAIN,gt.fontsize));

            g2.setColor(gt.c);
            
            FontMetrics fo=g2.getFontMetrics();
            
            // Sums the character advances to get the label width, which the alignment below needs.
            int lenb=0;
            
            for (int i=0; i<gt.text.length(); i++)
            {
               lenb += fo.charWidth(gt.text.charAt(i));
            }
            
            // The anchor xs is the right end for 'r', the middle for 'c' and the left end for 'l'
            // or any other char; e.g. width 40 at xs 100 starts at 60 for 'r' and 80 for 'c'.
            switch (gt.direction)
            {
            case 'r':
               g2.drawString(gt.text,gt.xs-lenb,gt.ys);
                  break;
            case 'c':
               g2.drawString(gt.text,gt.xs-lenb/2,gt.ys);
               break;
            case 'l':
            default:
               g2.drawString(gt.text,gt.xs,gt.ys);
               break;
            }
         }
      }
   }
   
   
   /**
    * Only queues the segment; it appears on the next paint.
    */
   public void draw(Color c, float dicke,int xs,int ys,int xe,int ye)
   {
      glist.addElement(new GLinie(c,dicke,xs,ys,xe,ye));
   }
   
   
   /**
    * Only queues the label; direction uses the same codes as in paint.
    */
   public void print(String text, char direction, int fontsize, Color cc, int x, int y)
   {
      gtext.addElement(new GText(text,direction,fontsize,cc,x,y));
   }
   
   
    

   
    


   //
   // my output functions
   //
   
   private double myNANT=3.0E33;
   
   // general
   private String komet;
   /**
    * Frame width in pixels; the axis layout is computed from it and setSize uses the same value.
    */
   private int fb;                           // frame breite
   private int fh;                           // frame hohe
   /**
    * Days shown before perihelion; the time axis starts at minus this value.
    */
   private int daysBeforePeri;
   private int daysAfterPeri;
   /**
    * Magnitude range of the y axis; maxMag sits at the bottom and minMag at the top, so brighter
    * values plot higher, and the scale assumes maxMag greater than minMag.
    */
   private int minMag;
   private int maxMag;

   // daten
   private HashMap<Double, ICQZeile> icqzeilen;
   /**
    * Linear fit; l.b and l.a give the default curve and l.bx(log r) gives the half width of the
    * band around any curve.
    */
   private Linreg l;
   /**
    * Orbit object; calculate(jd) overwrites its r and Delta, so every call to zeichneNaeherung
    * leaves it at the last day computed.
    */
   private Kort ko;
   private boolean morris;
   /**
    * Perihelion distance; on the r axis log10(q) maps to the centre line origo.
    */
   private double q;               // perihel
   /**
    * Largest r on the log r axis; gibGrafikAus also uses its size to pick that axis over the time
    * axis.
    */
   private double rMax;            // max r
   private boolean heliozentrisch=false;

   /**
    * When both phase flags are set, the three-phase value wins because zeichneNaeherung computes
    * it last.
    */
   private boolean zweiphasenmodell;
   private boolean dreiphasenmodell;

   /**
    * Print mode doubles or enlarges strokes, fonts and margins throughout.
    */
   private boolean forPrint;
   private boolean legendeKalender;
   private boolean zeichneVertrauensintervall;
   private boolean zeichneHelligkeitsprognose;
   /**
    * Day spacing of ticks on the time axis.
    */
   private int strichAllerTage;
   private Color color4Datapoints;
   

   // snipps
   private int  rand=15;
   /**
    * Pixel origin at the lower left of the plot area, set by whichever axis routine runs; every
    * mapping of data to pixels adds offsets to it.
    */
   private int  xk0;                         // startpunktx
   private int  yk0;                         // startpunkty
   private int  xbreite;
   private int  yhohe;
   /**
    * Day value at the left edge; only the time axis sets it, so on the r axis it keeps its default
    * 0.
    */
   private int  day0;                        // links
   /**
    * Pixels per day; set only by zeichneKoordinatensystem.
    */
   private double  dFaktor=0.0;
   /**
    * Pixels per decade of r on each side of origo; set only by zeichneRKoordinatensystem.
    */
   private double  rFaktor=0.0;
   /**
    * Magnitude at the bottom edge; y = yk0 - mFaktor*(mag0 - mag).
    */
   private int  mag0;
   /**
    * At initialisation yhohe, maxMag and minMag are all 0, giving NaN; both axis routines assign
    * the real pixels-per-magnitude before anything is plotted.
    */
   private double  mFaktor=(double) yhohe/(double)(maxMag-minMag);
   /**
    * Pixel x of perihelion on the r axis, the middle of the plot width.
    */
   int origo=0;
   
   // utils
   JD jdcalc;
   /**
    * Julian date of perihelion, set in mainFormDoit; observation and curve days are counted from
    * it.
    */
   double JDPerihel;
   boolean german;

   /**
    * Rows of start day, end day, m0, slope and colour index, days relative to perihelion, ended by
    * a row whose first value is 9999.0; a leading terminator means the global fit is drawn
    * instead.
    */
   double[][] schrittweise;

   // charakteristische daten

   double n8,  n3,  n0;
   double myM0, m3;
   /**
    * Distances in r where the phase models change slope: fastupDistance is the inner boundary,
    * slowdownDistance the outer.
    */
   double slowdownDistance, fastupDistance;



   //
   // my functions
   //



   private void zeichneRKoordinatensystem()
   {
      //
      // horizontal (x-achse)
      //
      
      int ln=7; // laenge der ticks
      
      // Lays out the r axis: log r runs outward from perihelion at the centre, with the same r
      // appearing on both sides, and print mode widens every label offset.
      int deltalabx=10; // label offest below axis
      if (forPrint)
      {
         deltalabx=18; // label offest below axis
      }
      
      int deltalabh=50; // space for labels left of axis
      if (forPrint)
      {
         deltalabh=75; // space for labels left of axis
      }
      
      int deltalaby=5; // label offest below axis
      if (forPrint)
      {
         deltalaby=8; // label offest below axis
      }
      int deltay=40;  // platz unter koordinatenachse; nur rel bemessen
      int dday=15; // platz neben koordinatenachse, mit eventuell pfeilen
      int deltax=10; // platz rechts nach der beschriftung
      
      // Plot area is the frame minus margins; e.g. fb 800 on screen gives 800-30-50-5-30-10 = 675
      // px, and fh 600 gives 600-30-10-5-7-30-40 = 478 px.
      xbreite=fb-2*rand-deltalabh-deltalaby-2*dday-deltax;
      yhohe  =fh-2*rand-deltalabx-deltalaby-ln-2*dday-deltay;
      
      // ursprung links unten
      xk0=rand+deltalabh;
      // Bottom of the plot; with fh 600 on screen this is 585-7-10+30-40 = 558, so the top yem is
      // 558-478 = 80.
      yk0=(fh-rand)-ln-deltalabx+2*dday-deltay;
      
      // anfang zum labelschreiben rechts fuer label
      int xem=xk0+xbreite;
      int yem=yk0-yhohe;
      
      // Perihelion sits mid-width; days before it are drawn to the left, days after to the right.
      origo=xk0+xbreite/2;
      
      
      // skalierungsfaktor
      double rgroesser=Math.pow(10.0, (int)(10.0*Math.log10(rMax)+0.99)/10.0);

      // rgroesser rounds rMax up to the next tenth of a decade, e.g. 3 becomes 10^0.5 ≈ 3.162.
      // With q 0.5, each half of 675 px spans 0.80 decades, giving about 421 px per decade.
      rFaktor=xbreite/(2.0*(Math.log10(rgroesser)-Math.log10(q)));         

      {
         // schwarze koordinatenachse abbilden
         
         if (forPrint)
         {
            draw(Color.black,4,xk0,yk0,xk0+xbreite,yk0);                    // x-achse
            draw(Color.LIGHT_GRAY,4,origo,yk0+ln+5,origo,yem);       // perihel
            print("q",'c',30,Color.LIGHT_GRAY,origo,yk0+ln+deltalaby+deltalabx);
         }
         else
         {
            draw(Color.black,2,xk0,yk0,xk0+xbreite,yk0);                    // x-achse
            draw(Color.LIGHT_GRAY,2,origo,yk0+ln+5,origo,yem);       // perihel
            print("q",'c',12,Color.LIGHT_GRAY,origo,yk0+ln+deltalaby+deltalabx);
         }
         
         // Ticks every tenth of a decade in log10(r).
         double stepr=0.1;
         // First tick: 10*log q + 1 is truncated toward zero, so q 0.5 gives -2.01 → -2 → -0.2,
         // and q 1.5 gives 2.76 → 2 → 0.2.
         double rcnt=(int)(10.0*Math.log10(q)+1.0)/10.0;
         
         
         {
            // Number of tenth-decade steps from the first tick up to log10(rgroesser), plus one.
            int n=1+(int)(10.0*(Math.log10(rgroesser)-rcnt));
         
            double ychn=yk0;                           // y-koordinate von kompletter linie
            
            int nn=0;
            // Starts false so the first tick is never labelled; afterwards ticks whose count is a
            // multiple of sprung are.
            boolean auch=false;
            
            // With many ticks only every 2nd, 4th or 8th gets a label; e.g. 30 ticks label every
            // 4th.
            int sprung=1;
            
            if (n>12) sprung=2;
            if (n>24) sprung=4;
            if (n>48) sprung=8;
         
            for  (int j=0; j<n; j++)
            {
               double wert=rcnt;
               
               // Rounds 10*wert to the nearest integer, absorbing the drift of repeated 0.1
               // additions; the branches then split sign and units digit, e.g. 3 → "0.3", -2 →
               // "-0.2", -11 → "-1.1", 12 → "1.2".
               int evorkomma=(int)Math.floor(10.0*wert+1.0/2.0);
               String dumm="0";
               
               if (evorkomma<=-10)
               {
                  evorkomma=-(evorkomma+10);
                  dumm="-1";
               }

               if (evorkomma<0)
               {
                  evorkomma=-evorkomma;
                  dumm="-0";
               }
               
               if (evorkomma>=10)
               {
                  evorkomma=evorkomma-10;
                  dumm="1";
               }

               String dummn=dumm+"."+evorkomma;

               // The same log r value is ticked on the left and, below, on the right of origo.
               int xcch1=(int)(origo-(wert-Math.log10(q))*rFaktor);
               if (forPrint)
               {
                  // zeichne linie entlang der x-achse
                  draw(Color.black,2,xcch1,yk0,xcch1,yk0+ln);
               }
               else
               {
                  // zeichne linie entlang der x-achse
                  draw(Color.black,1,xcch1,yk0,xcch1,yk0+ln);
               }
               
               if (auch)
               {
                  // schreibe zeichenkette zum strich unten
                  if (forPrint)
                  {
                     print(dummn,'c',30,Color.black ,xcch1,yk0+ln+deltalaby+deltalabx);
                  }
                  else
                  {
                     print(dummn,'c',12,Color.black ,xcch1,yk0+ln+deltalaby+deltalabx);
                  }
               }

               int xcch2=(int)(origo+(wert-Math.log10(q))*rFaktor);
               if (forPrint)
               {
                  // zeichne linie entlang der x-achse
                  draw(Color.black,2,xcch2,yk0,xcch2,yk0+ln);
                  if (auch)
                  {
                     // schreibe zeichenkette zum strich unten
                     print(dummn,'c',30,Color.black ,xcch2,yk0+ln+deltalaby+deltalabx);
                  }
               }
               else
               {
                  // zeichne linie entlang der x-achse
                  draw(Color.black,1,xcch2,yk0,xcch2,yk0+ln);
                  if (auch)
                  {
                     // schreibe zeichenkette zum strich unten
                     print(dummn,'c',12,Color.black,xcch2,yk0+ln+deltalaby+deltalabx);
                  }
               }

               nn++;

               auch=false;
               if (0==nn%sprung) auch=true;
               
               rcnt+=stepr;
            } // for  (int j=0; j<n; j++)

            if (forPrint)
            {
               // The caption is right-aligned at the axis end, just above the axis line.
               print("log(r)",'r',30,Color.black,xem,(int)ychn-deltalabx);
            }
            else
            {
               print("log(r)",'r',12,Color.black,xem,(int)ychn-deltalabx);
            }
         }

      }
      
      
      //
      // vertikal (y-achse)
      //
      
      
      {
         // One major tick per whole magnitude, labelled from maxMag at the bottom downward toward
         // minMag.
         int em=maxMag-minMag;
         
         if (forPrint)
         {
            // zeichne senkrechte zur 0 auf der x-achse
            draw(Color.black,4,xk0,yk0,xk0,yem);
         }
         else
         {
            // zeichne senkrechte zur 0 auf der x-achse
            draw(Color.black,2,xk0,yk0,xk0,yem);
         }
         
         double xch=xk0;
         double ych=yk0;                           // y-koordinate von kompletter linie
         
         int lou=maxMag;
         
         // Pixels per magnitude; e.g. 478 px over magnitudes 4 to 12 gives 59.75.
         double stepy=(double)(yhohe)/(double)(maxMag-minMag);
         
         for  (int j=0; j<em+1; j++)
         {
            if (forPrint)
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,2,(int)xch,(int)ych,(int)(xch-ln),(int)ych);
               print(""+lou,'r',30,Color.black,(int)(xch-ln-deltalaby),(int)(ych+5));
            }
            else
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,1,(int)xch,(int)ych,(int)(xch-ln),(int)ych);
               print(""+lou,'r',12,Color.black,(int)(xch-ln-deltalaby),(int)ych);
            }
            
            lou--;
            ych=ych-stepy;
         }
         
         // Minor ticks fall halfway between the major ones, one fewer than the major count.
         ych=yk0-stepy/2.0;                               /* minor ticks on y-axis; without text */
         
         for  (int j=0; j<em; j++)
         {
            if (forPrint)
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,2,(int)xch,(int)ych,(int)(xch-ln/2),(int)ych);
            }
            else
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,1,(int)xch,(int)ych,(int)(xch-ln/2),(int)ych);
            }
            
            ych=ych-stepy;
         }
         
         if (forPrint)
         {
            // After the minor loop ych lies half a step above the top, so adding stepy/2 places
            // the caption at the top of the axis.
            print("mag",'l',30,Color.black,(int)(xch+deltalaby),(int)(ych+stepy/2.0)+deltalaby);
         }
         else
         {
            print("mag",'l',12,Color.black,(int)(xch+deltalaby),(int)(ych+stepy/2.0)+deltalaby);
         }
      }
      
      // Stores the magnitude scale for the plotting methods; dFaktor is not touched here because
      // r-axis plotting does not use it.
      mFaktor=(double) yhohe/(double)(maxMag-minMag);
      mag0=    maxMag;
   }   
   
   
   private void zeichneKoordinatensystem()
   {
      //
      // horizontal (x-achse)
      //
      
      int ln=7; // laenge der ticks
      
      // Lays out the time axis with days, or calendar dates, below it; unlike the r axis, its
      // offsets do not grow in print mode and it reserves 50 px below instead of 40.
      int deltalabx=10; // label offest below axis
      int deltalabh=50; // space for labels left of axis
      int deltalaby=5; // label offest below axis
      int deltay=50;  // platz unter koordinatenachse; nur rel bemessen
      int dday=15; // platz neben koordinatenachse, mit eventuell pfeilen
      int deltax=10; // platz rechts nach der beschriftung
      
      // With fb 800 and fh 600 on screen: xbreite 675 and yhohe 600-30-10-5-7-30-50 = 468.
      xbreite=fb-2*rand-deltalabh-deltalaby-2*dday-deltax;
      yhohe  =fh-2*rand-deltalabx-deltalaby-ln-2*dday-deltay;
      
      // ursprung links unten
      xk0=rand+deltalabh;
      yk0=(fh-rand)-ln-deltalabx+2*dday-deltay;
      
      // anfang zum labelschreiben rechts fuer label
      int xem=xk0+xbreite;
      int yem=yk0-yhohe;
      
      
      // schwarze koordinatenachse abbilden
      int n=(int)(( double) (daysAfterPeri+daysBeforePeri)/(double)strichAllerTage)+1;
      
      double dstep=(double)(xbreite)/(double)(n-1);
      
      if (forPrint)
      {
         draw(Color.black,4,xk0,yk0,xem,yk0);                    // x-achse
      }
      else
      {
         draw(Color.black,2,xk0,yk0,xem,yk0);                    // x-achse
      }
      
      {
         double xch=xk0;
         double ych=yk0;                           // y-koordinate von kompletter linie
         // Tick labels count up from the first shown day in steps of strichAllerTage.
         int dcnt=-daysBeforePeri;
         for  (int j=0; j<n; j++)
         {
            if (forPrint)
            {
               // zeichne linie entlang der x-achse
               draw(Color.black,2,(int)xch,(int)ych,(int)xch,(int)(ych+ln));
            }
            else
            {
               // zeichne linie entlang der x-achse
               draw(Color.black,1,(int)xch,(int)ych,(int)xch,(int)(ych+ln));
            }
            
            boolean auch=true;
            
            // Spans over 250 days label only ticks whose day is a multiple of 50, e.g. -100, -50,
            // 0, 50 with 10-day steps.
            if (daysBeforePeri+daysAfterPeri > 250)
            {
               auch=false;
               if (0==dcnt%50) auch=true;
            }
            
            String dumm="";
            dumm+=dcnt;
            
            // Calendar labels show the date of ko.T plus dcnt days; otherwise the plain day
            // number.
            String estr=legendeKalender ? jdcalc.getKalender(ko.T+dcnt,false,german) : dumm;
            
            if (auch)
            {
               // schreibe zeichenkette zum strich unten
               if (forPrint)
               {
                  print(estr,'c',30,Color.black ,(int)xch,(int)(ych+ln+deltalaby+2*deltalabx));
               }
               else
               {
                  print(estr,'c',12,Color.black ,(int)xch,(int)(ych+ln+deltalaby+deltalabx));
               }
            }
            
            dcnt+=strichAllerTage;
            
            xch+=dstep;
         }
         
         String  modstr=legendeKalender ? (german ? "Datum" : "date" ) : (german ? "Tage" : "days") ;
         
         if (forPrint)
         {
            // After the loop xch is one step past the last tick, so subtracting dstep puts the
            // caption at the axis end.
            print(modstr,'r',30,Color.black,(int)(xch-dstep),(int)ych-deltalabx);
         }
         else
         {
            print(modstr,'r',12,Color.black,(int)(xch-dstep),(int)ych-deltalabx);
         }

      }
      
      
      
      
      //
      // vertikal (y-achse)
      //
      
      
      {
         int em=maxMag-minMag;
         
         if (forPrint)
         {
            // zeichne senkrechte zur 0 auf der x-achse
            draw(Color.black,4,xk0,yk0,xk0,yk0-yhohe);
         }
         
         // zeichne senkrechte zur 0 auf der x-achse
         draw(Color.black,2,xk0,yk0,xk0,yk0-yhohe);
         
         
         // graue perihellinie
         if (forPrint)
         {
            // The integer quotient picks a tick index; with 100 days before and 10-day ticks it is
            // tick 10, the one labelled 0.
            draw(Color.LIGHT_GRAY,4,(int)(xk0+daysBeforePeri/strichAllerTage*dstep),yk0,(int)(xk0+daysBeforePeri/strichAllerTage*dstep),yk0-yhohe);
         }
         else
         {
            draw(Color.LIGHT_GRAY,2,(int)(xk0+daysBeforePeri/strichAllerTage*dstep),yk0,(int)(xk0+daysBeforePeri/strichAllerTage*dstep),yk0-yhohe);
         }

         if (forPrint)
         {
            // Perihelion date as year-month-day, in blue just above the axis at the perihelion
            // line.
            print(""+ko.Ty+"-"+ko.Tm+"-"+ko.Td,'c',30,Color.blue ,(int)(xk0+daysBeforePeri/strichAllerTage*dstep)-10,yk0-deltalabx);
         }
         else
         {
            print(""+ko.Ty+"-"+ko.Tm+"-"+ko.Td,'c',12,Color.blue ,(int)(xk0+daysBeforePeri/strichAllerTage*dstep),yk0-deltalabx);
         }
               
         
         double xch=xk0;
         double ych=yk0;                           // y-koordinate von kompletter linie
         
         int lou=maxMag;
         
         double stepy=(double)(yhohe)/(double)(maxMag-minMag);
         
         
         
         for  (int j=0; j<em+1; j++)
         {
            if (forPrint)
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,2,(int)xch,(int)ych,(int)(xch-ln),(int)ych);
               print(""+lou,'r',30,Color.black,(int)(xch-ln-deltalaby),(int)(ych+5));
            }
            else
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,1,(int)xch,(int)ych,(int)(xch-ln),(int)ych);
               print(""+lou,'r',12,Color.black,(int)(xch-ln-deltalaby),(int)ych);
            }
            
            lou--;
            ych=ych-stepy;
         }
         
         ych=yk0-stepy/2.0;                               /* minor ticks on y-axis; without text */
         
         for  (int j=0; j<em; j++)
         {
            if (forPrint)
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,2,(int)xch,(int)ych,(int)(xch-ln/2),(int)ych);
            }
            else
            {
               // zeichne linie entlang der y-achse
               draw(Color.black,1,(int)xch,(int)ych,(int)(xch-ln/2),(int)ych);
            }
            
            ych=ych-stepy;
         }
         
         if (forPrint)
         {
            print("mag",'l',30,Color.black,(int)(xch+deltalaby),(int)(ych+stepy/2.0)+deltalaby);
         }
         else
         {
            print("mag",'l',12,Color.black,(int)(xch+deltalaby),(int)(ych+stepy/2.0)+deltalaby);
         }
      }
      
      // Scales for zeichneDatenpunkt and zeichneLinie: e.g. 675 px over 300 days gives 2.25 px per
      // day, and day0 -100 maps to xk0.
      mFaktor=(double) yhohe/(double)(maxMag-minMag);
      dFaktor=(double) xbreite/(daysAfterPeri+daysBeforePeri);
      day0=-daysBeforePeri;
      mag0=    maxMag;
   }   
   
   
   /**
    * Maps day and magnitude to pixels and queues a dot, dropping only points left of the axis
    * start or fainter than mag0; e.g. day 50, mag 8 with day0 -100, mag0 12, 2.25 and 59.75 px
    * gives xk0+337 and yk0-239.
    */
   void zeichneDatenpunkt(double d, double mag)
   {
      
      double dd=d-day0;
      if (dd<0) return;
      
      
      double ddd=mag0-mag;
      if (ddd<0) return;
      
      
      double x,y;
      
      x=xk0+dFaktor*dd;
      y=yk0-mFaktor*ddd;
      
      if (forPrint)
      {
         // A zero-length segment with a thick stroke renders as a square dot.
         draw(color4Datapoints,8,(int)x,(int)y,(int)x,(int)y);
      }
      else
      {
         draw(color4Datapoints,4,(int)x,(int)y,(int)x,(int)y);
      }
   }
   
   /**
    * On the r axis, points before perihelion (negative d) go left of origo and others right, at
    * the same distance for the same r; e.g. r 1.0 with q 0.5 and 421 px per decade lies 127 px
    * from origo.
    */
   void zeichneRDatenpunkt(double d, double r, double mag)
   {
      double ddd=mag0-mag;
      
      if (ddd<0.0) return;
      
      
      double x,y;
      
      int spiegel=0;
      
      if (d<0.0) spiegel=1;
      
      if (0==spiegel)
      {
         x=origo+rFaktor*(Math.log10(r)-Math.log10(q));
      }
      else
      {
         x=origo-rFaktor*(Math.log10(r)-Math.log10(q));
      }
      
      y=yk0-mFaktor*ddd;
      
      // Dot size stays 4 here even in print mode.
      draw(color4Datapoints,4,(int)x,(int)y,(int)x,(int)y);
   }
   
   
   /**
    * Sorting the keys fixes the plot order, so later entries are drawn over earlier ones.
    */
   void  zeichneAllePunkte()
   {
      // nach schluessel sortiert durchlaufen
      Set<Double> s=icqzeilen.keySet();
      Double[] ds=new Double[s.size()];
      s.toArray(ds);
      Arrays.sort(ds);

      for (int i=0; i<ds.length; i++)
      {
    	  Double schluessel=ds[i];
    	  ICQZeile b=icqzeilen.get(schluessel);

    	  // Day relative to perihelion, computed from the observation date.
    	  double x=jdcalc.getJD(b.y,b.m,b.d)-JDPerihel;
    	  double r=b.r;
    	  double mag=b.m1;
    	  // The morris flag selects the m678 magnitude instead of m1.
    	  if  (morris) mag=b.m678;

    	  if (heliozentrisch)
    	  {
    		  // Subtracting 5·log10(delta) removes the distance term, leaving magnitude as a
    		  // function of r alone for the r axis.
    		  mag-=(5*Math.log10(b.delta));
    	  }

    	  if (heliozentrisch)
    	  {
    		  zeichneRDatenpunkt(x,r,mag);
    	  }
    	  else
    	  {
    		  zeichneDatenpunkt(x,mag);
    	  }
      }
   }
   
   /**
    * Maps both ends like zeichneDatenpunkt but without any bounds check, and doubles the width in
    * print mode.
    */
   void zeichneLinie(Color c, int fat, double d1, double mag1, double d2, double mag2)
   {
      
      double dd1=d1-day0;
      double dd2=d2-day0;
      
      double ddd1=mag0-mag1;
      double ddd2=mag0-mag2;
      
      double x1,x2,y1,y2;
      
      x1=xk0+dFaktor*dd1;
      y1=yk0-mFaktor*ddd1;
      
      x2=xk0+dFaktor*dd2;
      y2=yk0-mFaktor*ddd2;
      
      if (forPrint)
      {
		  draw(c,fat+fat,(int)x1,(int)y1,(int)x2,(int)y2);
      }
      else
      {
		  draw(c,fat,(int)x1,(int)y1,(int)x2,(int)y2);
      }

   }
   
   
   /**
    * Side is chosen from d - day0; on the r axis day0 is still 0, so this follows the sign of the
    * day as zeichneRDatenpunkt does.
    */
   void zeichneRLinie(Color c, int fat, double d1, double r1, double mag1, double d2, double r2, double mag2)
   {
      
      double dd1=d1-day0;
      double dd2=d2-day0;
      
      int spiegel1=0;
      
      if (dd1<0.0) spiegel1=1;
      
      int spiegel2=0;
      
      if (dd2<0.0) spiegel2=1;
      
      double ddd1=mag0-mag1;
      double ddd2=mag0-mag2;
      
      double x1,x2,y1,y2;
      
      if (0==spiegel1)
      {
         x1=origo+rFaktor*(Math.log10(r1)-Math.log10(q));
      }
      else
      {
         x1=origo-rFaktor*(Math.log10(r1)-Math.log10(q));
      }
      
      if (0==spiegel2)
      {
         x2=origo+rFaktor*(Math.log10(r2)-Math.log10(q));
      }
      else
      {
         x2=origo-rFaktor*(Math.log10(r2)-Math.log10(q));
      }
      
      y1=yk0-mFaktor*ddd1;
      y2=yk0-mFaktor*ddd2;
      
      if (forPrint)
      {
         draw(c,fat+fat,(int)x1,(int)y1,(int)x2,(int)y2);
      }
      else
      {
         draw(c,fat,(int)x1,(int)y1,(int)x2,(int)y2);
      }

   }
   
   
   /**
    * Traces the predicted magnitude day by day from jda to jde, and optionally its band, as short
    * segments between consecutive days, recomputing ko at each day. The default model is m0 +
    * 2.5·steigung·log r + 5·log Delta; the phase models replace it, so m0 and steigung then have
    * no effect.
    */
   void zeichneNaeherung(double jda, double jde, double m0, double steigung, int c_index)
   {
      double tage=jda-JDPerihel;
      
	  ko.calculate(jda);
      double m=m0+2.5*steigung*Math.log10(ko.r)+5*Math.log10(ko.Delta);    // ergibt einpassung


	  // Two-phase model: slope n8 beyond slowdownDistance, n0 inside it, both meeting at m3 +
	  // 5·log Delta when r equals slowdownDistance, so the curve is continuous there.
	  if (zweiphasenmodell)
	  {
		  double rr=Math.log10(ko.r);
		  if (ko.r>slowdownDistance)
	      {
			  m=m3+2.5*n8*(rr-Math.log10(slowdownDistance))+5*Math.log10(ko.Delta);
	      }
		  else
		  {
			  m=m3+2.5*n0*(rr-Math.log10(slowdownDistance))+5*Math.log10(ko.Delta);
		  }
	  }

	  // Three-phase model: slope n0 below fastupDistance, n3 up to slowdownDistance, n8 beyond;
	  // the accumulated terms keep the pieces equal at each boundary, e.g. at r = fastupDistance
	  // both of the first two branches give myM0 + 2.5·n0·log fastupDistance + 5·log Delta.
	  if (dreiphasenmodell)
	  {
		  double r=ko.r;
		  double r3=slowdownDistance;
		  double rfastup=fastupDistance;
		  double lr=Math.log10(r3);
		  double lfastup=Math.log10(rfastup);
		  double rr=Math.log10(r);
		  if (r<rfastup)
		  {
			  m=myM0+2.5*n0*rr+5*Math.log10(ko.Delta);
		  }
		  else if (r<r3) 
		  {
			  m=myM0+2.5*(n0*lfastup+n3*(rr-lfastup))+5*Math.log10(ko.Delta);
		  }
		  else
		  {
			  m=myM0+2.5*(n0*lfastup+n3*(lr-lfastup)+n8*(rr-lr))+5*Math.log10(ko.Delta);
		  }
	  }

      // On the r axis the start value loses its distance term before the band is added; the loop
      // does it after, which gives the same band offsets.
      if (heliozentrisch)
      {
         m=m-5*Math.log10(ko.Delta);
      }

      
      // Band half width from the fit at the current log r; mg and mk are the upper and lower band
      // values.
      double bx=l.bx(Math.log10(ko.r));
      
      double mg=m+bx;                                       // plus grenze
      double mk=m-bx;                                       // minus grenze
      
      double rlalt=ko.r;
      
      // Each pass draws from the previous day to the current one, so the loop starts one day in
      // and stops before jde; e.g. -100 to 200 draws segments ending at -99 through 199.
      tage=tage+1.0;
      
      while (tage<jde-JDPerihel)
      {
         double jdn=tage+JDPerihel;
         
         ko.calculate(jdn);
         
         double rl=ko.r;
         double mn=m0+2.5*steigung*Math.log10(ko.r)+5*Math.log10(ko.Delta);   // ergibt einpassung

         if (zweiphasenmodell)
         {
        	 double rr=Math.log10(rl);
        	 if (rl>slowdownDistance)
        	 {
        		 mn=m3+2.5*n8*(rr-Math.log10(slowdownDistance))+5*Math.log10(ko.Delta);
        	 }
        	 else
        	 {
        		 mn=m3+2.5*n0*(rr-Math.log10(slowdownDistance))+5*Math.log10(ko.Delta);
        	 }
         }

         if (dreiphasenmodell)
         {
        	 double r3=slowdownDistance;
        	 double rfastup=fastupDistance;
        	 double lr=Math.log10(r3);
        	 double lfastup=Math.log10(rfastup);
        	 double rr=Math.log10(rl);
        	 if (rl<rfastup)
        	 {
        		 mn=myM0+2.5*n0*rr+5*Math.log10(ko.Delta);
        	 }
        	 else if (rl<r3) 
        	 {
        		 mn=myM0+2.5*(n0*lfastup+n3*(rr-lfastup))+5*Math.log10(ko.Delta);
        	 }
        	 else
        	 {
        		 mn=myM0+2.5*(n0*lfastup+n3*(lr-lfastup)+n8*(rr-lr))+5*Math.log10(ko.Delta);
        	 }
         }


         double bxn=l.bx(Math.log10(ko.r));
         double mgn=mn+bxn;                                    // plus grenze
         double mkn=mn-bxn;                                    // minus grenze
         

         
         if (heliozentrisch)
         {
            mn=mn-5*Math.log10(ko.Delta);
            mgn=mgn-5*Math.log10(ko.Delta);
            mkn=mkn-5*Math.log10(ko.Delta);
         }
         
         // The colour index comes from the caller: 0 for the global fit, column 4 of schrittweise
         // otherwise.
         Color c=stepwiseColors.get(c_index);
         
         if (heliozentrisch)
         {
            // Both ends need their own r, so the previous day's r is kept in rlalt.
            if (zeichneHelligkeitsprognose)            zeichneRLinie(c,2,tage,rl,mn,tage-1,rlalt,m);
            if (zeichneVertrauensintervall)
            {
            	zeichneRLinie(c,1,tage,rl,mgn,tage-1,rlalt,mg);
            	zeichneRLinie(c,1,tage,rl,mkn,tage-1,rlalt,mk);
            }
         }
         else
         {
            if (zeichneHelligkeitsprognose)            zeichneLinie(c,2,tage,mn,tage-1,m);
            if (zeichneVertrauensintervall)
            {
            	zeichneLinie(c,1,tage,mgn,tage-1,mg);
            	zeichneLinie(c,1,tage,mkn,tage-1,mk);
            }
         }
         // The current values become the start of the next segment.
         rlalt=rl;
         tage=tage+1.0;
         mk=mkn;
         mg=mgn;
         m=mn;
      }
   }
   
   
   
   
   
   /**
    * Print mode widens rand first because both axis layouts derive their sizes from it.
    */
   private void mainFormDoit()
   {
      
      if (forPrint)
      {
         rand=25;
      }
      
      jdcalc=new JD();
      // Perihelion date as a Julian date; all days in points and curves are offsets from it.
      JDPerihel=jdcalc.getJD(ko.Ty,ko.Tm,ko.Td);
      
      // The axis must come first: it sets the scale fields that points and curves use.
      if (heliozentrisch)
      {
    	  zeichneRKoordinatensystem();
      }
      else
      {
         zeichneKoordinatensystem();
      }
      
      // Points are queued before curves, so curves are painted over them.
      zeichneAllePunkte();
      

      // A terminator in the first row means no stepwise rows: the global fit covers the whole
      // window in colour 0; passing l.a/2.5 makes 2.5·steigung equal l.a.
      if (schrittweise[0][0]==9999.0)
      {
         zeichneNaeherung( JDPerihel-daysBeforePeri,JDPerihel+daysAfterPeri,l.b,l.a/2.5,0);
      }
      else
      {
         // Rows run until the 9999.0 terminator, so the array must contain one.
         for (int k=0; schrittweise[k][0]!=9999.0; k++)
         {
        	 // Adding 0.1 before truncating guards against values stored slightly below a whole
        	 // number; e.g. 2.0 gives index 2, magenta.
        	 int ik=(int)(schrittweise[k][4]+0.1);
        	 zeichneNaeherung(schrittweise[k][0]+JDPerihel,schrittweise[k][1]+JDPerihel,schrittweise[k][2],schrittweise[k][3],ik);
         } 
      }

      
      if (forPrint)
      {
         // Title, right-aligned to end at xbreite+45, 100 px from the top.
         print(komet,'r',34,Color.black,xbreite+45,100);
      }
      else
      {
         print(komet,'r',14,Color.black,xbreite+45,100);
      }

   }
   
   
   
   /**
    * Entry point: copies every input into fields, builds the display lists, then shows the window;
    * the lists keep growing on a repeated call since nothing clears them.
    */
   public void gibGrafikAus(Kort ko, HashMap<Double, ICQZeile> icqzeilen, Ergebnisse ergebnisse, double[][] schrittweise, Clpars clpars)
   {
	   komet=ko.komet;
	   fb=clpars.feBreite;
	   fh=clpars.feHoehe;
	   daysBeforePeri=clpars.daysBeforePeri;
	   daysAfterPeri=clpars.daysAfterPeri;
	   minMag=clpars.minMag;
	   maxMag=clpars.maxMag;
	   this.icqzeilen=icqzeilen;
	   l=ergebnisse.l;
	   this.ko=ko;
	   morris=clpars.morris;
	   german=clpars.german;
	   this.schrittweise=schrittweise;

	   q=ko.q;
	   rMax=clpars.rMax;

	   n0=ergebnisse.n0;
	   n3=ergebnisse.n3;
	   n8=ergebnisse.n8;
	   myM0=ergebnisse.m0;
	   m3=ergebnisse.m3;
	   slowdownDistance=clpars.slowdownDistance;
	   fastupDistance=clpars.fastupDistance;

	   zweiphasenmodell=clpars.zweiphasenmodell;
	   dreiphasenmodell=clpars.dreiphasenmodell;

	   forPrint=clpars.forPrint;

	   legendeKalender=clpars.legendeKalender;

	   zeichneVertrauensintervall=clpars.vertrauensintervall;
	   zeichneHelligkeitsprognose=clpars.vorhersageHelligkeit;

	   strichAllerTage=clpars.strichAllerTage;

	   color4Datapoints=clpars.color4Datapoints;
	   
	   
	   // rMax below a tenth of myNANT switches to the mirrored log r axis. heliozentrisch is never
	   // reset to false.
	   if (rMax<myNANT/10.0)
	   {
		   heliozentrisch=true;
	   }
	   
      
      // Index 0 is red, the colour of the global fit; stepwise rows choose from these six entries.
      stepwiseColors.add(Color.red);     
      stepwiseColors.add(Color.blue);     
      stepwiseColors.add(Color.magenta);     
      stepwiseColors.add(Color.green);     
      stepwiseColors.add(Color.gray);     
      stepwiseColors.add(Color.cyan);     

      
      // The lists are complete before the window becomes visible, so the first paint already shows
      // the full plot.
      mainFormDoit();
      
      addWindowListener(new WindowClosingAdapter(true));
      
      setBackground(Color.white);
      // The window uses the same width and height that the axis layout was computed from.
      setSize(fb,fh);
      setVisible(true);
      repaint();
   }
   
   
   
   
   
}
