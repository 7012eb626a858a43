/*
 * Runs StripChartJPEG without a window against 144 readings, 00:00 to 23:50. It expects the chart
 * to write RIGram.jpg once at 640 by 480 and then clear isRunning; deleting the file first keeps
 * an old image from passing.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;

public class StripChartJPEGTest {

   @Test
   public void writesRIGramOnceAndStops() throws Exception {
      File jpeg = new File("RIGram.jpg");
      jpeg.delete();
      StripChartJPEG sc = new StripChartJPEG();
      sc.setHostname(TowerTestServer.start(TowerTestServer.rows(144)));
      sc.setIsVisible(false);
      sc.setDefaultInterval("5:00");
      sc.setDefaultInitialSeconds(43200);
      sc.init();
      assertTrue(TowerTestServer.waitFor(() -> !sc.isRunning));
      // Going back 43200 s from 23:50 reaches 11:50, and those 12 hours hold 73 ten-minute rows.
      assertEquals(73, sc.mg.numTimes);
      BufferedImage bi = ImageIO.read(jpeg);
      assertEquals(640, bi.getWidth());
      assertEquals(480, bi.getHeight());
   }
}
