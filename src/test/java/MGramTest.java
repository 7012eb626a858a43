/*
 * Feeds MGram readings as split CSV rows, as parallel arrays or as dates alone, then reads its
 * fields. It paints makeScene into a 640 by 480 image and counts the pixels of one exact colour:
 * red shows plotted data, and green shows the time line after a readout.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class MGramTest {
   MGram mg = new MGram("Test");

   String[][] rows( String... lines ) {
      String[][] rows = new String[lines.length][];
      for (int i = 0; i < lines.length; i++)
         rows[i] = lines[i].split(",");
      return rows;
   }

   /**
    * Columns follow the server's order: date, time, p, t, td, dir, spd, flux, accum_precip.
    */
   String[][] day = rows("2003-07-02,12:00:00,981.0,20.0,12.0,90,2.0,300,0.00",
                         "2003-07-02,13:00:00,980.0,25.0,9.0,180,4.0,600,0.10",
                         "2003-07-02,14:00:00,979.0,24.0,11.0,200,3.0,500,0.20");

   /**
    * How many pixels of the scene have exactly this colour.
    */
   int drawn( Color c ) {
      BufferedImage bi = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
      Graphics g = bi.getGraphics();
      mg.makeScene(g, new Dimension(640, 480));
      g.dispose();
      int n = 0;
      for (int x = 0; x < 640; x++)
         for (int y = 0; y < 480; y++)
            if (bi.getRGB(x, y) == c.getRGB())
               n++;
      return n;
   }

   @Test
   public void rowsSetTheDataAndRangesAndMakeSceneDrawsThem() {
      assertEquals(0, drawn(Color.red));
      mg.setValues(day, 0);
      assertEquals(3, mg.numTimes);
      assertEquals(3600, mg.dtg[1] - mg.dtg[0]);
      // The temperature range spans both t and td, 9 to 25; direction keeps 0 to 360, and
      // precipitation runs from 0 to its largest value.
      assertArrayEquals(new double[] { 9.0, 25.0 }, mg.ranges[mg.TEMP], 0);
      assertArrayEquals(new double[] { 0, 360 }, mg.ranges[mg.DIRN], 0);
      assertArrayEquals(new double[] { 0, 0.2 }, mg.ranges[mg.PREC], 0);
      assertTrue(drawn(Color.red) > 50);
   }

   @Test
   public void aLimitTakesTheFirstRowsAndABadRowKeepsThePreviousData() {
      mg.setValues(day, 2);
      assertEquals(2, mg.numTimes);
      double[][] data = mg.data;
      mg.setValues(rows("2003-07-02,15:00:00,979.0,x,11.0,200,3.0,500,0.20"), 0);
      // A limit above the three rows also leaves the earlier two-row data in place, as the very
      // same array.
      mg.setValues(day, 4);
      assertEquals(2, mg.numTimes);
      assertSame(data, mg.data);
   }

   @Test
   public void arraysGetTheClearSkyCurveAndTheDragShowsTheTimeLine() {
      long[] dtg = { CurrentTowerData.getTime("2003-7-2", "6"), CurrentTowerData.getTime("2003-7-2", "18") };
      double[] v = { 10, 20 };
      mg.setValues(dtg, v, v, v, v, v, v, v);
      assertEquals(0, mg.data[mg.SOLC][0], 0);
      // Near 18:00 UTC the clear-sky flux is about cos 20° × 1322 ≈ 1242, as SolarPositionTest
      // finds; at 06:00 the sun is down, so the flux is 0. The solar range follows that peak, not
      // the measured 20.
      assertEquals(1240, mg.data[mg.SOLC][1], 15);
      assertArrayEquals(new double[] { 0, 1240 }, mg.ranges[mg.SOLR], 15);

      assertEquals(0, drawn(Color.green));
      mg.setEnableShowTime(true);
      mg.doReadout(320, 240, true);
      assertTrue(drawn(Color.green) > 100);
   }

   @Test
   public void datesOnlyDrawTheTimeAxisWithoutData() {
      String[] dates = { "2003-07-02", "2003-07-02" }, times = { "12:00:00", "18:00:00" };
      mg.setDatesOnly(dates, times);
      assertEquals(0, drawn(Color.red));
      mg.setValues(day, 0);
      mg.setDatesOnly(dates, times);
      assertEquals(0, drawn(Color.red));
   }

   @Test
   public void rightHandLabelsConvertUnits() {
      assertEquals("68", mg.computeLabel(mg.TEMP, 20));
      assertEquals("30.08", mg.computeLabel(mg.PRES, 980));
      assertEquals("19", mg.computeLabel(mg.SPED, 10));
      assertEquals("N", mg.computeLabel(mg.DIRN, 350));
      // 0.1 in is 2.54 mm and 10 m/s is 19.4 kt, both shown rounded.
      assertEquals("2.5", mg.computeLabel(mg.PREC, 0.1));
      assertEquals("500", mg.computeLabel(mg.SOLR, 500.4));
   }
}
