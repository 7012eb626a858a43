/*
 * An applet, or standalone frame, that polls the tower every 30 seconds through CurrentTowerData
 * and shows the latest observation as nine labels with unit conversions. init builds the labels,
 * picks the host, and starts a thread running run. run calls getOb and passes each non-null row to
 * setNewValues. setNewValues also writes a short summary into the enclosing Frame's title, so the
 * component must be inside a Frame by then. setHostname must be called before init to replace the
 * document-base host with an explicit one.
 */
import java.applet.Applet;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
* Show Current Tower Data
* Display all of the current data at the tower site.
*/


public class ShowCurrentTowerData extends Applet implements Runnable {

   Label plab, tlab, altlab, tdlab, dirlab, spdlab, rainlab, flxlab;
   Label dtglab;

   /**
    * Copied into the fetcher on every poll, so a setDebug call after init takes effect from the
    * next cycle.
    */
   boolean debug = true;
   boolean isRunning = false;
   CurrentTowerData ctd;
   Frame parent;
   boolean isApplet = true;
   String hostname = null;

   public void init() {
      tlab = new Label("Temperature = ???? ???? ???? ????", Label.LEFT);
      plab = new Label("Station Pressure = ???? ???? ???? ????", Label.LEFT);
      altlab = new Label("Altimeter = ???? ???? ???? ???? ????", Label.LEFT);
      tdlab = new Label("Dew Point = ???? ????", Label.LEFT);
      dirlab = new Label("Wind direction = ???? ???? ????", Label.LEFT);
      spdlab = new Label("Wind speed  = ???? ????", Label.LEFT);
      rainlab = new Label("Accumulated Precip = ???? ????", Label.LEFT);
      flxlab = new Label("Solar flux = ???? ????", Label.LEFT);
      dtglab = new Label("Update Date-time = ???? ???? ????", Label.CENTER);

      this.resize(250,190);

      this.setFont(new Font("sans", Font.BOLD, 12));
      this.setLayout(new GridLayout(9, 1, 5, 5));
      this.add(tlab);
      this.add(plab);
      this.add(altlab);
      this.add(tdlab);
      this.add(dirlab);
      this.add(spdlab);
      this.add(rainlab);
      this.add(flxlab);
      dtglab.setFont(new Font("sans", Font.PLAIN, 10));
      this.add(dtglab);

      // Set before the thread starts; run keeps polling while it stays true.
      isRunning = true;
      ctd = new CurrentTowerData();
      ctd.setDebug( debug );
      // As an applet, data comes from the host the page was loaded from.
      if( isApplet )
         ctd.setHostname( this.getDocumentBase().getHost() );
      else
         ctd.setHostname( hostname );
      parent = null;
      this.validate();
      this.show();
      new Thread( this).start();
   }

   public void setDebug( boolean t ) {
      debug = t;
   }

   public void setIsRunning( boolean t ) {
      isRunning = t;
   }

   public void setHostname( String n ) {
      hostname = n;
      isApplet = false;
   }

   public void setNewValues(String[] obs) {
      // The 999 and "?" values are what the labels show if parsing fails. Parsing stops at the
      // first bad column, so earlier values are converted and later ones keep these placeholders.
      int temp_int = 999;
      int td_int = 999;
      int wspd_int = 999;
      double altimeter = 999.0D;
      double precip = 999.0D;
      String wdir_text = "?";
      try {
         // Celsius to Fahrenheit, rounded: 20.0 gives 68.
         temp_int = (int) Math.round(Double.valueOf(obs[3]).doubleValue()*9.0/5.0 + 32.0);
         td_int = (int) Math.round(Double.valueOf(obs[4]).doubleValue()*9.0/5.0 + 32.0);
         // Metres per second times 1.944 gives knots: 5 gives 9.72, which rounds to 10.
         wspd_int = (int) Math.round(Double.valueOf(obs[6]).doubleValue() * 1.944);
         altimeter = CurrentTowerData.getAltimeter(Double.valueOf(obs[2]).doubleValue());
         wdir_text = CurrentTowerData.getWindDir(Double.valueOf(obs[5]).doubleValue());
         // Column 8 is scaled by 25.4 into millimetres; the label below divides by 25.4 again to
         // show inches.
         precip = Double.valueOf(obs[8]).doubleValue() * 25.4;

      } catch (Exception ee) {
         System.out.println("####   "+ee);
      }
      dtglab.setText("Updated at: "+obs[0]+"   "+obs[1]+"Z");
      plab.setText("Station Pressure = "+obs[2]+" hPa");
      altlab.setText("Altimeter = "+CurrentTowerData.format2(altimeter)+" inHg");
      tlab.setText("Temperature = "+obs[3]+" \u00B0C ("+temp_int+" \u00B0F)");
      tdlab.setText("Dew Point = "+obs[4]+" \u00B0C ("+td_int+" \u00B0F)");
      dirlab.setText("Wind direction = "+obs[5]+" deg ("+wdir_text+")");
      spdlab.setText("Wind speed = "+obs[6]+" m/s ("+wspd_int+" kts)");
      rainlab.setText("Precip since 00Z = "+CurrentTowerData.format1(precip)+" mm ("+CurrentTowerData.format2(precip/25.4)+" in)");
      flxlab.setText("Solar flux = "+obs[7]+" W/m\u00B2");
      // The frame is looked up once and cached; getFrame throws if no ancestor is a Frame, which
      // ends the polling loop in run.
      if( parent == null )
         parent = getFrame(this);
      // A compact summary such as "68/50 NNE10": temperature and dew point in °F, then wind point
      // and knots.
      parent.setTitle("" + temp_int + "/" + td_int + 
                      " "+wdir_text+wspd_int   );
      this.validate();
   }

   /**
    * Walks up the parent chain and returns the first Frame.
    */
   Frame getFrame(Component c) {
      while( c != null ) {
         if(c instanceof Frame) {
            return (Frame)c;
         }
         c = c.getParent();
      }
      throw new RuntimeException("No frame for component");
   }

   public void run() {
      try {
         // Any exception, including one thrown from setNewValues, leaves the loop and stops
         // updates for good.
         while( isRunning ) {
            ctd.setDebug( debug );
            long before = System.currentTimeMillis();
            String[] obss = ctd.getOb();
            if( obss != null ) {
               setNewValues(obss);
               long after = System.currentTimeMillis();
               if( debug )
                  System.out.println("####  request took "+(after-before)+" ms");
            }
            // Sleeps after every attempt, failed or not, so a fetch that times out stretches the
            // cycle to about 90 seconds.
            Thread.sleep( 30000 ); // 30 seconds
         }
      } catch( Exception e ) {
         System.out.println("####   sct-ex"+e);
      }
   }

   public static void main( String[] args) {
      boolean debug = true;
      String hostname = "weather-tower.example";
      // An optional first argument overrides the default host.
      if( args != null && args.length > 0 )
         hostname = args[0];
      final Frame frame = new Frame("Example Tower Weather Data");
      frame.resize( 250, 200 );
      final ShowCurrentTowerData sctd = new ShowCurrentTowerData();
      // Must come before init, since init reads isApplet and hostname when it configures the
      // fetcher.
      sctd.setHostname( hostname );
      // In the frame before init starts the thread, which looks the frame up for its title.
      frame.add(sctd);
      sctd.init();
      // Takes effect on the next poll, because run copies the flag each cycle.
      sctd.setDebug( debug );
      frame.addWindowListener( new WindowAdapter() {
        public void windowClosing( WindowEvent evt ) {
            frame.dispose();
            // Clears the flag so the polling loop would stop after its current sleep; System.exit
            // ends the process anyway.
            sctd.setIsRunning( false );
            System.exit(0);
         }
      });
      frame.show();
   }

}
