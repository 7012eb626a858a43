/*
 * Adds ShowCurrentTowerData to a Frame, starts it with init against a test server or a dead port,
 * and checks its labels and the frame title. After each test its running flag is cleared and the
 * frame is disposed.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import org.junit.After;
import org.junit.Test;

public class ShowCurrentTowerDataTest {
   Frame frame = new Frame();
   ShowCurrentTowerData sctd = new ShowCurrentTowerData();

   @After
   public void close() {
      sctd.setIsRunning(false);
      frame.dispose();
   }

   @Test
   public void theLatestReadingFillsTheLabelsAndTheTitle() throws Exception {
      frame.add(sctd);
      sctd.setHostname(TowerTestServer.start(
            "2003-07-02,18:00:00,980.0,20.0,10.0,315,5.0,640,0.10"));
      sctd.init();
      // waitFor polls because the title may not be set when init returns. 20 °C is 68 °F, 10 °C is
      // 50 °F, 315° is NW, and 5.0 m/s is about 10 kt.
      assertTrue(TowerTestServer.waitFor(() -> "68/50 NW10".equals(frame.getTitle())));
      assertEquals("Temperature = 20.0 \u00B0C (68 \u00B0F)", sctd.tlab.getText());
      assertEquals("Altimeter = 30.08 inHg", sctd.altlab.getText());
      assertEquals("Precip since 00Z = 2.5 mm (0.10 in)", sctd.rainlab.getText());
      assertEquals("Updated at: 2003-07-02   18:00:00Z", sctd.dtglab.getText());
   }

   @Test
   public void aBadFieldLeavesItAndTheLaterValuesUnconverted() throws Exception {
      frame.add(sctd);
      sctd.setHostname("localhost:" + TowerTestServer.freePort());
      sctd.init();
      sctd.setNewValues("2003-07-02,18:00:00,980.0,20.0,x,315,5.0,640,0.10".split(","));
      // Conversion stops at the bad dew point: it and the wind and altimeter after it show 999,
      // yet the temperature before it shows 68.
      assertEquals("68/999 ?999", frame.getTitle());
      assertEquals("Dew Point = x \u00B0C (999 \u00B0F)", sctd.tdlab.getText());
      assertEquals("Altimeter = 999.00 inHg", sctd.altlab.getText());
   }
}
