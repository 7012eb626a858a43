/*
 * Shares one StripChart, started once before all tests against 73 readings from 00:00 to 12:00.
 * The tests drive it by calling its event handlers and setting its DTGChooser fields directly.
 * Each test that plots sets its own range first, since every test leaves the chart changed; a
 * second chart checks how an oversized seed is cut.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StripChartTest {
   static StripChart sc = new StripChart();

   /**
    * Readings 00:00 to 12:00 on 2 July 2003 every 10 minutes; the chart starts as main starts it
    * and has seeded once its choice of hours is enabled.
    */
   @BeforeClass
   public static void start() throws Exception {
      sc.setHostname(TowerTestServer.start(TowerTestServer.rows(73)));
      sc.init();
      assertTrue(TowerTestServer.waitFor(() -> sc.past_choice.isEnabled()));
   }

   @AfterClass
   public static void close() {
      sc.isRunning = false;
      sc.f.dispose();
      sc.fcont.dispose();
   }

   @Test
   public void theSeedAndThePastHoursComeFromTheServer() {
      // the past 3 hours at 2 minutes: 09:00 to 12:00
      assertEquals(19, sc.holdCount);
      // The 19 rows run from 09:00 to 12:00 at the readings' ten-minute step.
      assertEquals("9:00:00", sc.holder[0][1]);
      assertEquals("AO&SS Building RIG Meteorogram", sc.f.getTitle());

      choose("Realtime Update");
      assertEquals(19, sc.mg.numTimes);
      assertTrue(sc.showRealtime);

      choose("Past 6 Hours");
      // Six hours, 06:00 to 12:00, hold 37 rows.
      assertEquals(37, sc.mg.numTimes);
      assertFalse(sc.showRealtime);
   }

   @Test
   public void aSeedLongerThanTheHolderKeepsItsNewestRows() throws Exception {
      StripChart big = new StripChart();
      big.setHostname(TowerTestServer.start(TowerTestServer.rows(410)));
      big.setIsVisible(false);
      big.setDefaultInterval("10:00");
      big.setDefaultInitialSeconds(410 * 600);
      big.init();
      // The newest row is index 409, "68:10:00", and the oldest kept is index 10, "1:40:00", so
      // the holder keeps 400 rows.
      assertTrue(TowerTestServer.waitFor(() -> big.holdCount == big.HOLDSIZE));
      assertEquals("1:40:00", big.holder[0][1]);
      assertEquals("68:10:00", big.holder[big.HOLDSIZE - 1][1]);
   }

   void choose( String item ) {
      sc.past_choice.select(item);
      sc.itemStateChanged(new ItemEvent(sc.past_choice, ItemEvent.ITEM_STATE_CHANGED, item,
                                        ItemEvent.SELECTED));
   }

   /**
    * Month 6 is July, since months count from 0; an endHour of 24 means 00:00 on the 3rd.
    */
   void setRange( int beginHour, int endHour, int endMinute ) {
      sc.beginDTG.setYear(2003);
      sc.beginDTG.setMonth(6);
      sc.beginDTG.setDay(2);
      sc.beginDTG.setHour(beginHour);
      sc.beginDTG.setMinute(0);
      sc.endDTG.setYear(2003);
      sc.endDTG.setMonth(6);
      sc.endDTG.setDay(endHour < 24 ? 2 : 3);
      sc.endDTG.setHour(endHour % 24);
      sc.endDTG.setMinute(endMinute);
   }

   @Test
   public void setRangePlotsTheChosenReadings() {
      setRange(1, 11, 0);
      sc.intervalDTG.select("30m");
      sc.actionPerformed(new ActionEvent(sc.doIntervalButt, 0, "Plot Graph"));
      // 01:00 to 11:00 at 30 minutes gives 10 × 2 + 1 = 21 points, every third ten-minute row.
      assertEquals(21, sc.mg.numTimes);
   }

   @Test
   public void checkIntervalCountsThePoints() {
      setRange(0, 3, 0);
      sc.intervalDTG.select("1m");
      sc.checkInterval();
      // 180 is 3 h divided by 1 min, counted from the span rather than from the rows held.
      assertEquals("A 1m interval will plot about 180 data points.", sc.statusLabel.getText());

      sc.intervalDTG.select("5s");
      sc.checkInterval();
      // 10800 s / 5 s = 2160 points is refused: the text says "would", and the selection goes back
      // to 1m.
      assertTrue(sc.statusLabel.getText().startsWith("A 5s interval would plot about 2160"));
      assertEquals("1m", sc.intervalDTG.getSelectedItem());
   }

   @Test
   public void computeReasonableIntervalAimsAtAbout300Points() {
      setRange(0, 24, 0);
      // 24 h at 5 minutes is 288 points; a 4-minute span gets no interval, and the button is
      // disabled.
      sc.computeReasonableInterval();
      assertEquals("5m", sc.intervalDTG.getSelectedItem());
      assertTrue(sc.doIntervalButt.isEnabled());

      setRange(0, 0, 4);
      sc.computeReasonableInterval();
      assertEquals("--", sc.intervalDTG.getSelectedItem());
      assertFalse(sc.doIntervalButt.isEnabled());
   }
}
