/*
 * Fetches weather-tower observations over HTTP as comma-separated text, turns them into string
 * arrays, and supplies static helpers for time conversion, number formatting, and pressure and
 * wind derivations. getOb keeps the second line of the default query as the latest observation.
 * getObs adds begin, end and interval parameters and keeps every line starting with "20". Both
 * split a line into nine columns: date, time, then the seven requested symbols in order. The host
 * and debug flag are instance state to set before fetching; the static helpers stand alone and are
 * what the display uses to render each column.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class CurrentTowerData {
   boolean debug = false;
   /**
    * The symbol list fixes columns 2 to 8 of every parsed row (pressure, temperature, dew point,
    * direction, speed, flux, precip), so any caller indexing those columns depends on this order.
    */
   final String us = 
      "/cgi-bin/data_data.py?&separator=,&symbols=p:t:td:dir:spd:flux:accum_precip";
   String host = "weather-tower.example";

   /**
    * Each argument is optional: a null drops its URL parameter. Returns one nine-slot row per data
    * line, an empty array when no line qualifies, and null on any failure.
    */
   public String[][] getObs( String startTime, String endTime, String dt ) {
      String uss = "http://"+host+us
            + (startTime != null ? "&begin=" + startTime : "") 
            + (endTime != null ? "&end=" + endTime : "") 
            + (dt != null ? "&interval=" + dt : "");
      if (debug)
         System.out.println("####  uss = "+uss);
      String line = null;
      Vector vobs = new Vector();
      BufferedReader in = null;
      String[][] data = null;
      try {
         URL cd = new URL(uss);
         in = new BufferedReader(new InputStreamReader(cd.openStream()));
         int i = 0;

         while ((line = in.readLine()) != null) {
            if (debug)
              System.out.println("####   got:"+line);
            // Data lines start with the year, as in "2003-04-29"; headers and any other text are
            // skipped.
            if (line.startsWith("20")) {
               vobs.addElement(line);
            }
         }
         in.close();
         // have all of the data, build the return table
         int max = vobs.size();
         if (debug)
            System.out.println("####   total lines = " + max);
         // Fixed at nine columns: a row with fewer tokens leaves trailing nulls, while a tenth
         // token overflows the row, lands in the catch, and turns the whole result into null.
         data = new String[max][9];
         for (i = 0; i < max; i++) {
            line = (String) vobs.elementAt(i);
            StringTokenizer st = new StringTokenizer(line, ",");
            int cnt = st.countTokens();
            for (int j = 0; j < cnt; j++)
               data[i][j] = st.nextToken();
         }
      } catch (Exception e) {
         System.out.println("####   CTD-e1="+e);
         data = null;
         // in is still null when the URL or openStream failed; the resulting exception is
         // swallowed by the inner catch.
         try {
            in.close();
         } catch( Exception ex ) {
            // ignore
         }
      } 
      return( data );
   }

   public void setDebug( boolean val ) {
      debug = val;
   }

   public void setHostname( String n ) {
      host = n;
   }

   /**
    * Returns the nine-column split of the newest observation, or null on a fetch failure, a
    * timeout, or a line not starting with "20".
    */
   public String[] getOb() {
      String line = null;
      BufferedReader in = null;
      try {
         URL cd = new URL("http://"+host+us);
         if (debug)
            System.out.println("####   URL="+cd);
         in = new BufferedReader(new InputStreamReader(cd.openStream()));
         int linesRead = 0;
         int retries = 0;
         // read two lines; the second one is kept
         while (linesRead < 2) {
            // ready() is polled so that a silent server cannot block readLine. Each idle poll
            // sleeps one second, and the 61st idle poll ends the call with null, about a minute in
            // all.
            if (in.ready()) {
               line = in.readLine();
               linesRead++;
            } else {
               Thread.sleep(1000);
               retries++;
               if (retries > 60) {
                  in.close();
                  return null;
               }
            }
         }
         in.close();
      } catch (Exception e) {
         System.out.println("####   CTD-getOb="+e);
         try {
            in.close();
         } catch( Exception ex ) {
            // ignore
         }
      }
      // Reached when the read threw, or when the stream ended early and readLine gave null.
      if (line == null) {
         return null;
      }
      if (debug)
          System.out.println("####  ob not null="+line);  
      // The same "20" filter and nine-slot split as getObs, but here the split is outside the try,
      // so a line with more than nine tokens throws to the caller.
      if (line.startsWith("20")) {
         String[] temp = new String[9];
         StringTokenizer st = new StringTokenizer(line, ",");
         int cnt = st.countTokens();
         for (int i = 0; i < cnt; i++)
            temp[i] = st.nextToken();
         return temp;
      } else {
         return null;
      }
   }

   /**
    * Converts seconds since 1970 into a local time
    */
   static public String getLocalTime(long lval) {
      // Reads the local-zone calendar fields of the instant and reinterprets them as UTC. The
      // instant formatted below is therefore shifted by the zone offset.
      Date nd = new Date(lval * 1000);
      long gmt = Date.UTC(nd.getYear(), nd.getMonth(), nd.getDate(),
                          nd.getHours(), nd.getMinutes(), nd.getSeconds());
      Date loc = new Date(gmt);
      return loc.toLocaleString();
   }

   /**
    * Converts seconds since 1970 into Strings for Date, Time, and Year
    */
   static public String[] getDateAndTime(long lval) {
      String[] ret = new String[3];
      Date nd = new Date(lval * 1000);
      String ndtx = nd.toString();
      // Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy", six tokens. For example "Tue Apr 29
      // 12:00:00 GMT 2003" yields {"Tue Apr 29", "12:00:00", "2003"}.
      StringTokenizer st = new StringTokenizer(ndtx, " ");
      if (st.countTokens() < 6) {
         ret[0] = "Unknown";
         ret[1] = "Unknown";
         ret[2] = "Unknown";
      } else {
         String[] ostr = new String[6];
         for (int i = 0; i < ostr.length; i++) {
            ostr[i] = st.nextToken();
         }
         ret[0] = ostr[0] + " " + ostr[1] + " " + ostr[2];
         ret[1] = ostr[3];
         ret[2] = ostr[5];
      }
      return ret;
   }

   
   static public String convertTime( long cTime ) {
      // get date and time in yyyy-m-d+h:m:s format.
      Date dt = new Date( cTime * 1000 );
      // Fields are in the default zone and unpadded. For example, a local 9:05:00 on 29 April 2003
      // gives "2003-4-29+9:5:0", the same '+' form main passes to getObs.
      String cDate = ""+ (1900 + dt.getYear()) + "-" + (1 + dt.getMonth()) + "-" + dt.getDate();
      String cTime2 = "" + dt.getHours() + ":" + dt.getMinutes() + ":" + dt.getSeconds();
      return( cDate + "+" + cTime2 );
   }

   /**
    * Parses dx as year-month-day and tx as up to three colon fields, in the default zone, and
    * returns epoch seconds. Missing time fields stay 0. A wrong field count or a non-numeric field
    * returns 0.
    */
   static public long getTime(String dx, String tx) {
      StringTokenizer stdx = new StringTokenizer(dx, "-");
      StringTokenizer sttx = new StringTokenizer(tx, ":");
      int[] fields = new int[6];
      try {
         if( stdx == null || sttx == null ) {
            return( 0 );
         }
         if (stdx.countTokens() != 3 || sttx.countTokens() > 3) {
            return (0);
         }
         for (int i = 0; i < 3; i++) {
            fields[i] = Integer.parseInt(stdx.nextToken().trim());
         }
         fields[3] = 0;
         fields[4] = 0;
         fields[5] = 0;
         int n = sttx.countTokens();
         for (int i = 0; i < n; i++) {
            fields[3 + i] = Integer.parseInt(sttx.nextToken().trim());
         }
         // Date(year-1900, mon-1, day, hours, mins, secs)
         Date nd = new Date(fields[0] - 1900, fields[1] - 1, fields[2],
                            fields[3], fields[4], fields[5]);
         return nd.getTime() / 1000;
      } catch (Exception e) {
         System.out.println("####  CTD-getTime="+e);
         return (0);
      }
   }

   static public String format2(double x) {
      // Works on the magnitude in hundredths. For 30.06, val is 3006, ts is "0003006", and the
      // result is "30" + "." + "06". The "000" pad keeps two fraction digits for small values, so
      // 5 gives "0.05".
      int val = (int) Math.round(Math.abs(x) * 100);
      String ts = "000" + String.valueOf(val);
      String ss = (val / 100) + "." + ts.substring(ts.length() - 2);
      // The sign is added only when something non-zero survives rounding, so -0.004 prints "0.00"
      // rather than "-0.00".
      if (x < 0 && val != 0) {
         ss = "-" + ss;
      }
      return ss.trim();
   }

   static public String format1(double x) {
      // Tenths work the same way: 30.06 becomes 301 and then "30.1", and -0.04 rounds to 0 and
      // prints "0.0" with no sign.
      int val = (int) Math.round(Math.abs(x) * 10);
      String ss = (val / 10) + "." + val % 10;
      if (x < 0 && val != 0) {
         ss = "-" + ss;
      }
      return ss.trim();
   }

   static public String format0(double x) {
      int val = (int) Math.round(Math.abs(x));
      String ss = String.valueOf(val);
      if (x < 0 && val != 0) {
         ss = "-" + ss;
      }
      return ss.trim();
   }

   /**
    * mTemp1 must be non-zero, or the exponent becomes infinite.
    */
   static public double getSLP(double mb, double mTemp1) {
      return (mb * Math.exp(11.194076714046822 / mTemp1));
   }

   /**
    * Takes station pressure in hPa, lowers it by 0.3, and applies the power formula below. The
    * final factor 29.92/1013.25 converts the hPa result to inches of mercury.
    */
   static public double getAltimeter(double stp) {
      double exp = 0.190284;
      double slp = stp - 0.3;
      double step1 = Math.pow(1013.25, exp);
      double gamma0 = 327.538;
      double step2 = gamma0 / Math.pow(slp, exp);
      double step3 = 0.0065 * step1 / 288.00 * step2;
      double alt = step3 + 1;
      return slp * Math.pow(alt, 1 / exp) * 29.92 / 1013.25;
   }

   static public String getWindDir(double deg) {
      String[] dir = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE",
                      "SSE", "S", "SSW", "SW", "WSW", "W", "WNW",
                      "NW", "NNW", "N"};
      // Each sector is 22.5 degrees wide and rounding centres it on its point; the trailing "N"
      // catches the wrap. For example, 350/22.5 = 15.56 rounds to 16 and gives "N". deg must lie
      // in [0, 371.25) or the index falls outside the array.
      int index = (int) Math.round(deg / 22.5);
      return dir[index];
   }

   /**
    * Manual check: prints sample conversions, fetches one observation, converts its date and time
    * columns back to a Date, then fetches a six-hour range at half-hour steps.
    */
   public static void main(String args[]) {
      System.out.println("####  980.0 to alt = " + CurrentTowerData.getAltimeter(980.0));
      System.out.println("####  format2 of 30.06 = " + CurrentTowerData.format2(30.06));
      System.out.println("####  format1 of 30.06 = " + CurrentTowerData.format1(30.06));
      CurrentTowerData rtd = new CurrentTowerData();
      rtd.setDebug( true );
      rtd.setHostname("test-server.example");
      Date t1 = new Date();
      System.out.println("####  Getting current data...");
      String[] obs = rtd.getOb();
      if (obs == null) {
         System.out.println("####   null returned");
      } else {
         for (int i = 0; i < obs.length; i++) {
            System.out.println(" Item "+i+" Value="+obs[i]);
         }
      }
      Date t2 = new Date();
      System.out.println("####  Took " + (t2.getTime() - t1.getTime()) + " ms to get data");
      if (obs != null) {
         long secs = CurrentTowerData.getTime(obs[0], obs[1]);
         Date dt = new Date(secs * 1000);
         System.out.println("####  Date converted = " +  dt );
      }

      t1 = new Date();
      System.out.println("####  now trying for a range of data...");
      String[][] data = rtd.getObs( "2003-04-29+12:00:00", "2003-04-29+18:00:00", "00:30:00");
      if( data == null ) {
         System.out.println("####  returned data[] is null");
      } else {
         System.out.println("####  returned data[] size = "+data.length);
         for( int i=0;i<data.length;i++) {
            System.out.println(data[i][0]+" "+data[i][1]+" "+data[i][2]+" "+data[i][3]);
         }
      }
      t2 = new Date();
      System.out.println("####  Took "+(t2.getTime()-t1.getTime())+" ms to get data");
      System.out.println("####  END OF TEST");

   }

}
