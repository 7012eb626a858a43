/*
 * Sets a DTGChooser through its setters and checks getTimeInSecs against CurrentTowerData.getTime,
 * which shows that months count from 0: month 0 appears as "1" in the date string.
 */
import static org.junit.Assert.*;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import org.junit.Test;

public class DTGChooserTest {
   DTGChooser dtg = new DTGChooser("Begin");

   void set( int year, int month, int day, int hour, int minute ) {
      dtg.setYear(year);
      dtg.setMonth(month);
      dtg.setDay(day);
      dtg.setHour(hour);
      dtg.setMinute(minute);
   }

   @Test
   public void theFieldsGiveTheTimeAndAChangeFiresTheListener() {
      set(2004, 0, 31, 23, 59);
      assertEquals(CurrentTowerData.getTime("2004-1-31", "23:59"), dtg.getTimeInSecs());

      ActionEvent[] fired = new ActionEvent[1];
      dtg.addActionListener(e -> fired[0] = e);
      // itemStateChanged is called directly with an event from the day list, so no window is
      // needed.
      dtg.itemStateChanged(new ItemEvent(dtg.day, ItemEvent.ITEM_STATE_CHANGED, "5",
                                         ItemEvent.SELECTED));
      assertSame(dtg, fired[0].getSource());
   }

   @Test
   public void datesOf2003BeforeMay29BecomeMay29() {
      set(2003, 3, 10, 6, 0);
      assertEquals(CurrentTowerData.getTime("2003-5-29", "6:00"), dtg.getTimeInSecs());
      set(2003, 5, 10, 6, 0);
      assertEquals(CurrentTowerData.getTime("2003-6-10", "6:00"), dtg.getTimeInSecs());
   }
}
