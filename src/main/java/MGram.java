/*
 * Draws a stacked time-series chart of weather observations on an AWT canvas, one horizontal panel
 * per enabled variable, all sharing a single time axis. Data arrives through one of the setValues
 * overloads, which store sample times in seconds, per-variable value rows and their min/max
 * ranges. A computed solar curve is also stored, and the temperature and solar ranges are widened
 * to include the dew-point and computed-solar rows. Every repaint renders into an offscreen image
 * via makeScene, which pads each range once after new data, picks time ticks and axis hashes, and
 * draws the lines. Mouse motion feeds a readout of time and values at the cursor.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

public class MGram extends Canvas
{  long []dtg;
   /**
    * Value rows indexed by the TEMP..SOLC constants; DWPT and SOLC are drawn as overlays inside
    * the TEMP and SOLR panels.
    */
   double [][]data;
   /**
    * Per-row {min, max} in native units; makeScene pads these in place when rangesChanged is set.
    */
   double [][]ranges;
   /**
    * Which of the first NUM panels are drawn; numEnabled must equal the count of true entries,
    * because it sets the number of rows.
    */
   boolean []enabled;
   /**
    * Set by each setValues call so the next makeScene pads the ranges by 2% exactly once, then
    * cleared.
    */
   boolean rangesChanged = true;
   int numEnabled;
   int numTimes;
   int xmin, xmax, ymin, ymax;
   int xmouse, ymouse, xoffset=0, yoffset=0;
   boolean showTime = false, showLine = false, showReadout = false;
   String lab;
   Font fontTitle, fontLabels, fontReadout;
   FontMetrics titleMetrics, labelMetrics, readoutMetrics;
   /**
    * Natural log of 10, so Math.log(v)/log10 gives a base-10 logarithm when choosing hash sizes.
    */
   double log10 = Math.log (10);
   String title;
   /**
    * Fixed latitude and longitude used to compute the sun's zenith angle for each sample time.
    */
   SolarPosition solpos = new SolarPosition (43.04, -89.24);


   public MGram (String givenTitle)
   {  resize (640,480);
      enabled = new boolean [] {true, true, true, true, true, true};
      numEnabled = NUM;
      numTimes = 0;
      ranges = new double [8][2];
      title = givenTitle;
      fontTitle = new Font ("sans", Font.BOLD, 18);
      titleMetrics = getFontMetrics (fontTitle);
      fontLabels = new Font ("sans", Font.PLAIN, 10);
      labelMetrics = getFontMetrics (fontLabels);
      fontReadout = new Font ("sans", Font.BOLD, 12);
      readoutMetrics = getFontMetrics (fontReadout);
      // The secs table is written in minutes; this turns it into seconds once per instance, so
      // 2*60 becomes 7200.
      for (int j=0; j<secs.length; j++)
         secs[j] = 60*secs[j];
      // A plain move shows only the time line at the top; a drag also turns on the green cursor
      // line and the value readouts.
      addMouseMotionListener (new MouseMotionAdapter ()
      {  public void mouseMoved (MouseEvent evt)
            {  doReadout (evt.getX(), evt.getY(), false); }
         public void mouseDragged (MouseEvent evt)
            {  doReadout (evt.getX(), evt.getY(), true); }
      });
   }

   /**
    * Does nothing unless setEnableShowTime(true) was called; otherwise it records the cursor and
    * repaints so makeScene can draw the readout.
    */
   public void doReadout (int xm, int ym, boolean sl)
   {  if (!showTime) return;
      xmouse = xm;
      ymouse = ym;
      showLine = sl;
      repaint ();
   }

   public void setEnableShowTime (boolean enable)
   {  showTime = enable;
   }

   /**
    * Keeps the caller's array and counts only its first NUM entries.
    */
   public void setEnabled (boolean []e)
   {  enabled = e;
      numEnabled = 0;
      for (int k = 0; k<NUM; k++)
         if (enabled[k])
            numEnabled++;
   }

   /**
    * Each row holds date, time, pressure, temperature, dew point, direction, speed, solar and
    * precipitation in columns 0 to 8. A limit of 0 means all rows.
    */
   public void setValues (String [][]vals, int limit)
   {  if (vals == null || limit < 0)
      {  System.out.println ("####  No data in setValues()!");
         return;
      }

      //  strings in, numbers out
      int n = limit;
      // A limit larger than vals.length makes the loop index past the end; the exception is caught
      // below and the old data stays in place.
      if (n == 0)
         n = vals.length;
      double [][]newData = new double [8][n];
      long []newDtg = new long [n];
      try
      {  for (int k = 0; k<n; k++)
         {  //  date/time to seconds
            newDtg[k] = CurrentTowerData.getTime (vals [k][0], vals [k][1]);

            newData[TEMP][k] = Double.valueOf (vals [k][3]).doubleValue();
            newData[PRES][k] = Double.valueOf (vals [k][2]).doubleValue();
            newData[SPED][k] = Double.valueOf (vals [k][6]).doubleValue();
            newData[DIRN][k] = Double.valueOf (vals [k][5]).doubleValue();
            newData[PREC][k] = Double.valueOf (vals [k][8]).doubleValue();
            newData[SOLR][k] = Double.valueOf (vals [k][7]).doubleValue();
            newData[DWPT][k] = Double.valueOf (vals [k][4]).doubleValue();
            solpos.setValues (new Date (1000L*newDtg[k]));
            newData[SOLC][k] = solpos.getSolarConstant() * solpos.getCosZen ();

            // Only NaN differs from itself, so an undefined computed solar value becomes 0 rather
            // than poisoning minmax and the plot.
            if (newData[SOLC][k] != newData[SOLC][k])
               newData[SOLC][k] = 0;
         }

         // New data and times are committed only after every row parsed, so a bad number leaves
         // the previous chart intact.
         data = new double [8][];
         dtg = newDtg;
         numTimes = n;
      }
      catch (Exception e)
      {  return;
      }

      //  find min & max for each weather variable
      //  accomodate solar disk, dew point (incl. air temp)
      for (int k = 0; k<8; k++)
      {  data[k] = newData[k];
         if (data[k] != null)
            ranges[k] = minmax (data[k]);
      }
      // Direction keeps a fixed 0 to 360 axis whatever the data span.
      setRange (DIRN, 0, 360);

      // Widens the temperature range to the dew-point extremes, so both curves fit in the shared
      // TEMP panel; for example, temps 10 to 25 and dew points 5 to 18 give 5 to 25.
      if (data[TEMP] != null && data[DWPT] != null)
      {  double []range = minmax (data[DWPT]);
         if (range[0] < ranges[TEMP][0])
            ranges[TEMP][0] = range[0];
         if (range[1] > ranges[TEMP][1])
            ranges[TEMP][1] = range[1];
      }
      // Widens the solar panel likewise so the computed solar curve stays inside it.
      if (data[SOLC] != null && data[SOLR] != null)
      {  double []range = minmax (data[SOLC]);
         if (range[0] < ranges[SOLR][0])
            ranges[SOLR][0] = range[0];
         if (range[1] > ranges[SOLR][1])
            ranges[SOLR][1] = range[1];
      }
      rangesChanged = true;

      repaint ();
   }

   /**
    * Stores the caller's arrays directly as rows; each must have dtg's length, or makeScene skips
    * drawing that panel.
    */
   public void setValues (long []d, double []t, double []dew, double []p, double []s, double []dir, double []pc, double []sol)
   {  int k;

      dtg = d;
      numTimes = dtg.length;
      // The SOLC row is the only one left from this allocation; the others are replaced by the
      // arguments.
      data = new double [8][numTimes];
      data[TEMP] = t;
      data[PRES] = p;
      data[SPED] = s;
      data[DIRN] = dir;
      data[PREC] = pc;
      data[SOLR] = sol;
      data[DWPT] = dew;
      for (k=0; k<numTimes; k++)
      {  solpos.setValues (new Date (1000L*dtg[k]));
         data[SOLC][k] = solpos.getSolarConstant() * solpos.getCosZen ();
         if (data[SOLC][k] != data[SOLC][k])
            data[SOLC][k] = 0;
      }

      //  find min & max for each weather variable
      //  accomodate solar disk, dew point (incl. air temp)
      for (k = 0; k<8; k++)
         if (data[k] != null)
            ranges[k] = minmax (data[k]);
      setRange (DIRN, 0, 360);

      if (data[TEMP] != null && data[DWPT] != null)
      {  double []newData = minmax (data[DWPT]);
         if (newData[0] < ranges[TEMP][0])
            ranges[TEMP][0] = newData[0];
         if (newData[1] > ranges[TEMP][1])
            ranges[TEMP][1] = newData[1];
      }
      if (data[SOLC] != null && data[SOLR] != null)
      {  double []newData = minmax (data[SOLC]);
         if (newData[0] < ranges[SOLR][0])
            ranges[SOLR][0] = newData[0];
         if (newData[1] > ranges[SOLR][1])
            ranges[SOLR][1] = newData[1];
      }
      rangesChanged = true;

      repaint ();
   }

   /**
    * Replaces only the times; rows whose length no longer matches numTimes are not drawn until new
    * values arrive.
    */
   public void setDatesOnly (String [] dates, String []times)
   {  numTimes = dates.length;
      dtg = new long [numTimes];
      for (int k=0; k<numTimes; k++)
         dtg[k] = CurrentTowerData.getTime (dates[k], times[k]);
      repaint ();
   }

   /**
    * Overrides an automatic range; if called before the next paint after setValues, this range is
    * still padded by 2%.
    */
   public void setRange (int num, double min, double max)
   {  ranges[num][0] = min;
      ranges[num][1] = max;
      repaint ();
   }

   /**
    * TEMP through SOLR (0 to 5) are the NUM panels and index names and units; DWPT and SOLC exist
    * only as data rows.
    */
   final int TEMP = 0, DIRN = 3, PRES = 1, SPED = 2, PREC = 4, SOLR = 5,
         SOLC = 7, DWPT = 6, NUM = 6;
   /**
    * Candidate time-tick spacings in minutes, from one minute up to four weeks, in increasing
    * order.
    */
   int []secs = new int [] {1, 2, 5, 10, 15, 30, 60, 2*60, 3*60, 6*60,
                      12*60, 24*60, 2*24*60, 5*24*60, 7*24*60, 2*7*24*60, 4*7*24*60};
   String []names = new String [] {"Temperature & Dew Point", "Pressure",
                      "Wind Speed", "Wind Direction",
                      "Accumulated Precipitation", "Solar Flux" };
   /**
    * Left-axis units are the stored units; right-axis units match the conversions in computeLabel.
    */
   String []unitsLeft = new String [] {"\u00B0C", "hPa (Station)", "m/s", "deg",
                      "inch", "W/m\u00B2" };
   String []unitsRight = new String [] {"\u00B0F", "(Altimeter) inHg", "knots", " ",
                      "mm", "W/m\u00B2" };
   /**
    * Returns {Double.MAX_VALUE, -Double.MAX_VALUE} for an empty array, since nothing replaces the
    * seeds.
    */
   double [] minmax (double []values)
   {  double [] ret = new double [2];

      ret[0] = Double.MAX_VALUE;
      ret[1] = -Double.MAX_VALUE;
      for (int k = 0; k<values.length; k++)
      {  if (values[k] < ret[0])
            ret[0] = values[k];
         if (values[k] > ret[1])
            ret[1] = values[k];
      }

      return ret;
   }

   /**
    * Converts a stored value into its right-axis unit, so 20 °C gives 20*9/5+32 = 68 °F, 10 m/s
    * gives 19 knots, and 1 inch gives 25.4 mm.
    */
   String computeLabel (int which, double value)
   {  if (which == TEMP || which == DWPT)
         return CurrentTowerData.format0 (value * 9. / 5. + 32);
      else
      if (which == PRES)
         return CurrentTowerData.format2 (CurrentTowerData.getAltimeter (value));
      else
      if (which == SPED)
         return CurrentTowerData.format0 (value * 1.944);
      else
      if (which == DIRN)
         return CurrentTowerData.getWindDir (value);
      else
      if (which == PREC)
         return CurrentTowerData.format1 (value * 25.4);
      else
         return CurrentTowerData.format0 (value);
   }

   public void setOffset (int xoffset, int yoffset)
   {  this.xoffset = xoffset;  this.yoffset = yoffset;  }

   /**
    * Skips the default background clear before painting, since paint covers the whole area with
    * its offscreen image anyway.
    */
   public void update (Graphics g)
   {  paint (g);  }

   /**
    * Builds each frame offscreen and copies it in one call, shifted by the offsets from setOffset.
    */
   public void paint (Graphics g)
   {  Dimension dim = getSize ();
      Image img = createImage (dim.width, dim.height);
      Graphics offscrGraphics = img.getGraphics ();
      makeScene (offscrGraphics, dim);
      g.drawImage (img, xoffset, yoffset, null);
      offscrGraphics.dispose ();
      img.flush ();
   }

   /**
    * Lays out the frame from font sizes, then draws borders, the time axis, the mouse time line
    * and each enabled panel with its hashes and curves.
    */
   public void makeScene (Graphics g, Dimension dim)
   {  String s, lastDate;
      int offsetLabel, hh, text_w, num, k, j, q, d;

      offsetLabel = labelMetrics.getHeight ();
      hh = readoutMetrics.getHeight ();
      num = titleMetrics.getHeight ();
      d = labelMetrics.stringWidth ("W");
      // The side margins are five "W" widths, which leaves room for the axis labels drawn outside
      // xmin and xmax; the bottom keeps three label lines for the time, date and third date field.
      xmin = 5*d;  xmax = dim.width - xmin;
      ymin = 2*num;  ymax = dim.height - 3*offsetLabel;

      if (title == null)
         ymin = 3;
      else
      {  g.setColor (Color.black);
         g.setFont (fontTitle);
         text_w = titleMetrics.stringWidth (title);
         g.drawString (title, dim.width/2 - text_w/2, num+2);
      }

      g.setFont (fontLabels);
      g.setColor (Color.black);

      //  draw border
      g.drawLine (xmin, ymin, xmax, ymin); //top
      g.drawLine (xmin, ymin+1, xmax, ymin+1);
      g.drawLine (xmax, ymin, xmax, ymax);  //right
      g.drawLine (xmax+1, ymin, xmax+1, ymax);
      g.drawLine (xmin, ymax, xmax, ymax);  //bottom
      g.drawLine (xmin, ymax+1, xmax, ymax+1);
      g.drawLine (xmin, ymin, xmin, ymax);  //left
      g.drawLine (xmin+1, ymin, xmin+1, ymax);

      //  divide area into sub-areas
      float rowHeight = (float)(ymax-ymin)/numEnabled;
      // verts[q] is the bottom edge of row q; row q spans from the previous boundary, or ymin,
      // down to verts[q].
      int []verts = new int [numEnabled];
      for (q = 0; q < numEnabled; q++)
      {  verts[q] = Math.round (ymin + (q+1)*rowHeight);
         g.drawLine (xmin, verts[q], xmax, verts[q]);
         g.drawLine (xmin, verts[q]+1, xmax, verts[q]+1);
      }

      j = ymin;  //  j = top

      if (numTimes == 0)
         return;

      //  plot data
      int srx = xmax - 4, slx = xmin + 4;
      // With a single sample, span is 0 and z becomes infinite.
      double span = dtg[numTimes-1] - dtg[0];  //  number of seconds
      int plotWidth = srx - slx;
      double z = plotWidth / span;  //  pixels/second
      // About one label per seven "W" widths; at 600 px and a 10 px "W", that is 600/70 ≈ 8.6
      // labels.
      double labels = plotWidth / (7. * d);  //  how many labels can we fit?
      //  now find best time slice
      long slice = 0;
      // Picks the smallest spacing that gives fewer ticks than labels allows: a 30-hour span
      // (108000 s) with 8.6 labels skips 1, 2 and 3 hours (30, 15, 10 ticks) and takes 6 hours (5
      // ticks). If none fits, the last, four weeks, remains.
      for (k=0; k<secs.length; k++)
      {  slice = secs[k];
         if (span / slice < labels)
            break;
      }

      //  first tick: midnight of the day holding the first time slice
      Date start = new Date (1000L * (dtg[0] / slice * slice));
      start.setHours (0);
      start.setMinutes (0);
      start.setSeconds (0);
      long tick = start.getTime() / 1000L;

      //  draw time info below of horizontal box border
      g.setColor (Color.lightGray);
      g.drawLine (srx, ymin, srx, ymax+3);
      g.drawLine (slx, ymin, slx, ymax+3);
      g.setColor (Color.black);
      String [] date = CurrentTowerData.getDateAndTime (dtg[0]);
      text_w = labelMetrics.stringWidth (date [1]);
      g.drawString (date [1], slx - text_w/2, ymax + 3 + offsetLabel);
      text_w = labelMetrics.stringWidth (date [0]);
      g.drawString (date [0], slx - text_w/2, ymax + 2*offsetLabel);
      text_w = labelMetrics.stringWidth (date [2]);
      g.drawString (date [2], slx - text_w/2, ymax + 3*offsetLabel - 3);
      s = date [0];
      text_w = labelMetrics.stringWidth (s);
      // d now tracks the right edge of the last date label, plus a quarter width of padding, so
      // later date labels do not overlap it.
      d = slx + text_w/2 + text_w/4;  //  right end of the last date label

      date = CurrentTowerData.getDateAndTime (dtg[numTimes-1]);
      text_w = labelMetrics.stringWidth (date [1]);
      g.drawString (date [1], srx - text_w/2, ymax + 3 + offsetLabel);
      text_w = labelMetrics.stringWidth (date [0]);
      g.drawString (date [0], srx - text_w/2, ymax + 2*offsetLabel);
      text_w = labelMetrics.stringWidth (date [2]);
      g.drawString (date [2], srx - text_w/2, ymax + 3*offsetLabel - 3);
      lastDate = date [0];

      //  units are drawn only if they fit beside the sub-area titles
      boolean showUnits = true;
      // When the test string with the pressure panel's title and both units is wider than the
      // plot, units are left out for every panel.
      if (labelMetrics.stringWidth (20 + names[PRES] + unitsLeft[PRES] + unitsRight[PRES]) > plotWidth)
         showUnits = false;

      // Walks the ticks across the span; ticks at or before the first sample are skipped, and the
      // loop stops once past the last sample.
      do
      {  if (tick > dtg[0])
         {  date = CurrentTowerData.getDateAndTime (tick);
            String hhmm = date[1].substring (0, 5);
            g.setColor (Color.lightGray);
            int x = (int)(slx + z*(tick - dtg[0]));
            text_w = labelMetrics.stringWidth (hhmm);
            int half = text_w/2;
            // Drops ticks whose label would come within one label width of the end times already
            // printed at slx and srx.
            if (x - half > slx + text_w && x + half < srx - text_w)
            {  g.drawLine (x, ymin, x, ymax+3);  //  vert line on axis
               g.setColor (Color.black);
               g.drawString (hhmm, x - half, ymax+3+offsetLabel);

               //  are we off the date?
               if (!s.equals (date[0]) && !lastDate.equals (date[0]))
               {  int dateW = labelMetrics.stringWidth (date[0]);
                  // A new date is printed under the first tick of each day, unless it is the final
                  // day (already shown at the right end) or it would overlap the previous date
                  // label.
                  if (x - dateW/2 > d)
                     g.drawString (date[0], x - dateW/2, ymax+3+2*offsetLabel);
                  d = x + dateW/2 + dateW/4;
               }
               s = date[0];
            }
         }
         tick += slice;
      } while (tick <= dtg[numTimes-1]);

      //  draw mouse info
      if (showTime)
      {  showReadout = false;
         if (xmouse > xmin && xmouse < xmax && ymouse > ymin && ymouse < ymax)
         {  long mouseTime = dtg[0] + Math.round ((xmouse - slx) / z);
            date = CurrentTowerData.getDateAndTime (mouseTime);
            String local = CurrentTowerData.getLocalTime (mouseTime);
            String info = date[0] + " " + date[2] + "  " + date[1] + " UTC     (" + local + " Local)";
            g.setColor (Color.black);
            text_w = labelMetrics.stringWidth (info);
            g.drawString (info, dim.width/2 - text_w/2, ymin - 3);
            if (showLine)
            {  g.setColor (Color.green);
               g.drawLine (xmouse, ymin, xmouse, ymax);
               showReadout = true;
            }
         }
      }

      int plotted = 0;
      // num counts drawn panels and indexes verts, while k indexes the variable; j carries the top
      // edge of the current row.
      for (num=k=0; k<NUM; k++)
      {  if (!enabled[k] || ranges[k] == null)
            continue;

         int yt = j + 4;     //  top of a sub-area
         int yb = verts[num] - 3;  //  bottom of a sub-area

         //  draw sub-area title (and units beside it)
         g.setColor (Color.darkGray);
         text_w = labelMetrics.stringWidth (names[k]);
         g.drawString (names[k], (xmax + xmin - text_w) / 2, j+2+offsetLabel);

         if (showUnits)
         {  int unitsW = labelMetrics.stringWidth (unitsRight[k]);
            g.drawString (unitsRight[k], xmax-5-unitsW, j+2+offsetLabel);
            g.drawString (unitsLeft[k], xmin+5, j+2+offsetLabel);
         }

         //  draw box
         g.setColor (Color.lightGray);
         g.drawLine (xmin, yt, xmax, yt);  // top
         g.drawLine (xmin, yb, xmax, yb);  // bottom

         if (ranges[k] != null)
         {  ++plotted;
            // A span below one unit is treated as one, so a flat series still gets a visible 2%
            // margin; 10 to 30 pads to 9.6 to 30.4.
            double y = ranges[k][1] - ranges[k][0];      //  number of units
            if (y < 1)
               y = 1;
            if (rangesChanged && k != DIRN)
            {  ranges[k][1] = ranges[k][1] + .02*y;
               ranges[k][0] = ranges[k][0] - .02*y;
               if ((k == SPED || k == PREC || k == SOLR) && ranges[k][0] < 0)
                  ranges[k][0] = 0;
            }
            // The label precision follows the range: whole units, tenths for spans under 2, and
            // hundredths for precipitation spans under 1.
            double step = 1.;
            double e = ranges[k][1] - ranges[k][0];
            if (e < 2)
               step = .1;

            if (e < 1 && k == PREC)
               step = .01;

            int boxHeight = yb - yt;  //  number of pixels in box
            // The integer division truncates before halving: a 60 px box with 13 px labels gives
            // 60/13 = 4, so fit is 2.
            double fit = boxHeight/offsetLabel/2.;  //  how many labels can we fit?
            // top and bottom are rounded outward to the step, so 9.6 to 30.4 with step 1 gives bot
            // 9 and top 31.
            double top = (int)(ranges[k][1] / step) * step;    //  the top
            if (top < ranges[k][1])
               top += step;
            double bot = (int)(ranges[k][0] / step) * step;  //  the bottom
            if (bot > ranges[k][0])
               bot -= step;
            double unitsPerHash = (top - bot) / fit;   //  height of hash in units
            if (unitsPerHash < step)
               unitsPerHash = step;
            // Splits unitsPerHash into a power of ten and a mantissa, then rounds up to 1, 2, 5 or
            // 10 times that power; 11 gives power 1, mantissa 1.1, hash 20. Below 1, such as 0.3,
            // the power drops to -1, the mantissa is 3, and the hash is 0.5.
            int power = (int)(Math.log (unitsPerHash) / log10);
            if (unitsPerHash < 1)
               power--;
            double x = Math.pow (10., power);   //  power of 10
            double mant = unitsPerHash / x;   //  number of power of 10 (2.5, 3.4, etc)
            int mult = 1;  //  multiply hash size by this number
            if (mant > 1)
               mult = 2;
            if (mant > 2)
               mult = 5;
            if (mant > 5)
            {  mult = 1;  x = 10*x;  }
            double hash = mult * x;  //  number of units per hash
            // Direction uses compass-friendly steps of 90, 180 or 360 degrees instead of the 1-2-5
            // rule.
            if (k == DIRN)
            {  hash = 90;
               if (unitsPerHash > 181)
                  hash = 180;
               if (unitsPerHash > 271)
                  hash = 360;
            }

            // The hash grid is rounded outward to include the range; in the example, 31 and 9 with
            // a hash of 20 give hashTop 40 and hashBot 0.
            double hashTop = (int)(top / hash) * hash;  //  hash at top
            if (hashTop < ranges[k][1])
               hashTop += hash;
            double hashBot = (int)(bot / hash) * hash;  //  hash at bot
            if (hashBot > ranges[k][0])
               hashBot -= hash;

            // In the example, a 60 px box over 40 units gives 1.5 px per unit and three hashes: 0,
            // 20 and 40.
            double scale = boxHeight / (hashTop - hashBot);  //  pixels per unit
            int numHashes = (int)((hashTop - hashBot) / hash) + 1;  //  number of hashes
            double value = hashBot;  //  starting value (bottom)

            for (int h=0; h<numHashes; h++)
            {  g.setColor (Color.lightGray);
               // Hashes are counted upward from the bottom edge yb; value advances only in the
               // non-top branch, which is enough because the top hash is the last one.
               double hy = yb - (int)(scale * (value - hashBot));
               g.drawLine (xmin, (int)hy, xmax, (int)hy);
               //  the top hash is labelled only in the first sub-area
               if (h != numHashes - 1 || plotted == 1)
               {  g.setColor (Color.black);
                  // The left label uses the stored units with the precision chosen from step; the
                  // right label is the converted value from computeLabel.
                  if (step == 1.)
                     lab = CurrentTowerData.format0 (value);
                  else
                  if (step == .01)
                     lab = CurrentTowerData.format2 (value);
                  else
                     lab = CurrentTowerData.format1 (value);
                  g.drawString (lab, xmin - 5 - labelMetrics.stringWidth (lab), (int)(hy + offsetLabel/3));
                  lab = computeLabel (k, value);
                  g.drawString (lab, xmax + 5, (int)(hy + offsetLabel/3));
                  if (h != numHashes - 1)
                  {  g.setColor (Color.lightGray);
                     g.drawLine (xmin-3, (int)hy, xmax+3, (int)hy);
                     //  intermediate line if there is room
                     if (scale * hash > 2*offsetLabel)
                     {  double mid = hy - scale * hash / 2.;
                        g.setColor (Color.lightGray);
                        g.drawLine (xmin, (int)mid, xmax, (int)mid);
                        if (numHashes == 2)
                        {  g.drawLine (xmin-3, (int)mid, xmax+3, (int)mid);
                           g.setColor (Color.black);
                           if (step == 1.)
                              lab = CurrentTowerData.format0 (value+hash/2.);
                           else
                           if (step == .01)
                              lab = CurrentTowerData.format2 (value+hash/2.);
                           else
                              lab = CurrentTowerData.format1 (value+hash/2.);
                           g.drawString (lab, xmin - 5 - labelMetrics.stringWidth (lab),
                                 (int)(mid + offsetLabel/3));
                           lab = computeLabel (k, value+hash/2.);
                           g.drawString (lab, xmax + 5, (int)(mid + offsetLabel/3));
                        }
                     }
                     value += hash;
                  }
               }
            }  //  next hash mark

            //  all data in this subarea
            int lastX = 0, lastY = 0, lastDewY = 0, lastSolY = 0, dewY = 0;
            g.setColor (Color.black);
            // Data that no longer matches the dates (after setDatesOnly) is not drawn.
            for (int n=0; data != null && data[k].length == numTimes && n<numTimes; n++)
            {  int px = (int)Math.round (slx + (dtg[n] - dtg[0])*z);
               int py = (int)Math.round (yb - (data[k][n] - hashBot)*scale);
               if (k == TEMP)
                  dewY = (int)Math.round (yb - (data[DWPT][n] - hashBot)*scale);
               // Computed for every panel, but it is drawn only in the SOLR panel.
               int solcY = (int)Math.round (yb - (data[SOLC][n] - hashBot)*scale);
               if (n != 0)
               {  if (k == TEMP)
                  {  g.setColor (Color.red);
                     g.drawLine (lastX, lastY, px, py);
                     // Segments where dew point equals temperature on both ends are drawn magenta
                     // so they stay visible over the red line.
                     if (lastDewY == lastY && dewY == py)
                        g.setColor (Color.magenta);
                     else
                        g.setColor (Color.blue);
                     g.drawLine (lastX, lastDewY, px, dewY);

                     // The readout is drawn at the segment whose x range covers the cursor, where
                     // lastX < xmouse <= px, so at most one sample per panel is labelled.
                     if (showReadout && lastX < xmouse && px >= xmouse)
                     {  showReadout (g, k, data[k][n], py - 2);
                        showReadout (g, DWPT, data[DWPT][n], dewY + offsetLabel);
                     }
                  }
                  else
                  if (k == DIRN)
                  {  g.drawRect (px-1, py-1, 2, 2);

                     if (showReadout && lastX < xmouse && px >= xmouse)
                     {  int dir = -2;
                        if (yb - py > hh)
                           dir = hh;
                        showReadout (g, k, data[k][n], py + dir);
                     }
                  }
                  else
                  if (k == SOLR)
                  {  g.setColor (Color.magenta);
                     // The magenta computed solar curve is drawn before the measured curve, so the
                     // measured line lies on top.
                     g.drawLine (lastX, lastSolY, px, solcY);
                     g.setColor (Color.black);
                     g.drawLine (lastX, lastY, px, py);

                     if (showReadout && lastX < xmouse && px >= xmouse)
                     {  showReadout (g, k, data[k][n], py + offsetLabel);
                        showReadout (g, SOLC, data[SOLC][n], solcY + 2);
                     }
                  }
                  else
                  {  g.drawLine (lastX, lastY, px, py);

                     if (showReadout && lastX < xmouse && px >= xmouse)
                     {  int dir = -2;
                        if (yb - py > hh)
                           dir = hh;
                        showReadout (g, k, data[k][n], py + dir);
                     }
                  }
               }  //  valid line point
               lastX = px;
               lastY = py;
               lastDewY = dewY;
               lastSolY = solcY;
            }  //  next datum
         }
         // The next panel starts at this row's lower boundary.
         j = verts[num];
         num++;
      }  //  next subarea

      // Clearing the flag after padding keeps later repaints from widening the ranges again.
      rangesChanged = false;
   }

   /**
    * Draws the stored-unit value left of the cursor and the converted value right of it; solar
    * shows only the right value, and computed solar only the left. Temperature and dew point are
    * drawn in their line colours.
    */
   public void showReadout (Graphics g, int whichGram, double value, int ypos)
   {  g.setFont (fontReadout);
      String s1 = computeLabel (whichGram, value);
      String s2;
      if (whichGram == DIRN)
      {  s2 = CurrentTowerData.format0 (value);
      }
      else
      if (whichGram == PREC)
      {  s2 = CurrentTowerData.format2 (value);
         s1 = computeLabel (whichGram, value);
      }
      else
      if (whichGram == SOLR)
      {  s2 = " ";
      }
      else
      if (whichGram == SOLC)
      {  s2 = s1;
         s1 = " ";
      }
      else
         s2 = CurrentTowerData.format1 (value);
      // Right-aligning s2 against the cursor keeps both strings clear of the green cursor line, 5
      // px on each side.
      int xx = readoutMetrics.stringWidth (s2);
      Color col = Color.black;
      if (whichGram == TEMP)
         col = Color.red;
      if (whichGram == DWPT)
         col = Color.blue;
      g.setColor (col);
      g.drawString (s2, xmouse - xx - 5, ypos);
      g.drawString (s1, xmouse + 5, ypos);
      g.setFont (fontLabels);
   }

   /**
    * Runs a standalone window: it loads observations over a fixed interval, fixes the
    * precipitation axis at 0 to 2, turns on the cursor readout, and exits when the window closes.
    */
   public static void main (String []args)
   {
      Frame lf = new Frame ();
      lf.resize (640, 480);
      lf.setBackground (Color.white);
      lf.setForeground (Color.black);
      lf.addWindowListener (new WindowAdapter ()
      {  public void windowClosing (WindowEvent e) { System.exit (0); }
      });

      MGram mg = new MGram ("AO&SS Rooftop Instrument Group (RIG) Weather");

      mg.setEnabled (new boolean [] {true, true, true, true, true, true});
      // A limit of 0 plots every row returned.
      mg.setValues ((new CurrentTowerData ()).getObs ("2003-7-2+12:00:00", "2003-7-3+18:00:00", "30:00"), 0);
      mg.setRange (mg.PREC, 0, 2);
      mg.setEnableShowTime (true);
      lf.add (mg);
      lf.show ();
      mg.repaint ();
   }
}
