/*
 * Exercises CurrentTowerData against a TowerServer on a free port fed by TowerTestServer.rows, and
 * also tests its static helpers for number formats, wind names, pressure and time fields. Only the
 * getLocalTime test changes shared state, the JVM's default zone, and it restores that zone in
 * finally.
 */
import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;

public class CurrentTowerDataTest {

   @Test
   public void getObReturnsTheLatestReadingAsNineStrings() throws Exception {
      CurrentTowerData ctd = new CurrentTowerData();
      ctd.setHostname(TowerTestServer.start(TowerTestServer.rows(3)));
      assertArrayEquals(TowerTestServer.rows(3)[2].split(","), ctd.getOb());
   }

   @Test
   public void getObsKeepsTheRangeAtTheInterval() throws Exception {
      CurrentTowerData ctd = new CurrentTowerData();
      ctd.setHostname(TowerTestServer.start(TowerTestServer.rows(12)));
      // rows(12) runs from 00:00 to 01:50. A 20:00 interval is 1200 s, so 0:10, 0:30 and 0:50 are
      // kept, and 1:00, only ten minutes after 0:50, is dropped.
      String[][] obs = ctd.getObs("2003-7-2+0:10:0", "2003-7-2+1:00:00", "20:00");
      assertEquals(3, obs.length);
      assertEquals("0:10:00", obs[0][1]);
      assertEquals("0:50:00", obs[2][1]);
      assertEquals("0.10", obs[2][8]);
      // A range after every reading gives an empty array, while an unreachable server gives null.
      assertEquals(0, ctd.getObs("2003-7-3+0:0:0", null, null).length);
   }

   @Test
   public void aServerThatIsDownGivesNull() throws Exception {
      CurrentTowerData ctd = new CurrentTowerData();
      ctd.setHostname("localhost:" + TowerTestServer.freePort());
      assertNull(ctd.getObs(null, null, null));
      assertNull(ctd.getOb());
   }

   @Test
   public void formatsRoundOnTheMagnitudeAndDropTheSignOfZero() {
      assertEquals("30.06", CurrentTowerData.format2(30.06));
      assertEquals("0.05", CurrentTowerData.format2(0.05));
      assertEquals("-1.50", CurrentTowerData.format2(-1.5));
      assertEquals("2.4", CurrentTowerData.format1(2.35));
      assertEquals("0.0", CurrentTowerData.format1(-0.04));
      assertEquals("-3", CurrentTowerData.format0(-2.6));
   }

   @Test
   public void windDirectionsWrapPast337AndAHalfDegrees() {
      assertEquals("NNW", CurrentTowerData.getWindDir(337));
      assertEquals("N", CurrentTowerData.getWindDir(350));
      assertEquals("E", CurrentTowerData.getWindDir(90));
   }

   @Test
   public void pressureConversions() {
      // By units alone 980 hPa is about 28.94 inHg, so the expected 30.08 includes a reduction to
      // sea level; getSLP at 293.15 K (20 °C) gives 1018.1 hPa.
      assertEquals(30.08, CurrentTowerData.getAltimeter(980.0), 0.005);
      assertEquals(1018.1, CurrentTowerData.getSLP(980.0, 293.15), 0.1);
   }

   @Test
   public void convertTimeAndGetTimeUseTheSameUnpaddedFields() {
      // The deprecated Date constructor reads its fields in the default zone, and getTime and
      // convertTime must agree with it, so this holds in any zone.
      long noon = new Date(103, 3, 29, 12, 0, 0).getTime() / 1000;
      assertEquals("2003-4-29+12:0:0", CurrentTowerData.convertTime(noon));
      assertEquals(noon, CurrentTowerData.getTime("2003-04-29", "12"));
      assertEquals(0, CurrentTowerData.getTime("2003-04", "12:00:00"));
      assertEquals(0, CurrentTowerData.getTime("2003-4-x", "12"));
      assertArrayEquals(new String[] { "Tue Apr 29", "12:00:00", "2003" },
                        CurrentTowerData.getDateAndTime(noon));
   }

   @Test
   public void getLocalTimeShowsTheUtcTimeInTheLocalZone() {
      TimeZone zone = TimeZone.getDefault();
      try {
         TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
         // getTime reads 18:00 in the Chicago zone, as the Date constructor does; getLocalTime
         // shows 13:00, five hours earlier, which is the summer offset.
         long utcNoon = CurrentTowerData.getTime("2003-7-2", "18:00:00");
         assertEquals(new Date(103, 6, 2, 13, 0, 0).toLocaleString(),
                      CurrentTowerData.getLocalTime(utcNoon));
      } finally {
         TimeZone.setDefault(zone);
      }
   }
}
