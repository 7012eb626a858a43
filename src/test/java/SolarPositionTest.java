/*
 * Checks SolarPosition's zenith angle and solar constant at 43.04 N, 89.24 W.
 */
import static org.junit.Assert.*;

import java.util.Date;
import org.junit.Test;

public class SolarPositionTest {
   SolarPosition sp = new SolarPosition(43.04, -89.24);

   @Test
   public void theSunAtTheTowerOnTheSecondOfJuly2003() {
      // The hour angle is (1080 − 3.7 − 357)/4 − 180 ≈ 0 and the declination is about 23°, so the
      // zenith is 43 − 23 ≈ 20°.
      sp.setValues(new Date(103, 6, 2, 18, 0, 0));   // local solar noon, UTC fields
      assertEquals(Math.cos(Math.toRadians(20)), sp.getCosZen(), 0.01);
      assertEquals(1322, sp.getSolarConstant(), 3);
      sp.setValues(new Date(103, 6, 2, 6, 0, 0));
      assertEquals(0, sp.getCosZen(), 0);
   }

   @Test
   public void theSolarConstantPeaksInJanuary() {
      sp.setValues(new Date(104, 0, 3, 18, 0, 0));
      // Near perihelion the constant is 1367 × about 1.035.
      assertEquals(1413, sp.getSolarConstant(), 3);
   }
}
