/*
 * An AWT panel with a label and five drop-downs (year, month, day, hour, minute) at fixed pixel
 * positions, used to pick a date and time. Each drop-down holds a placeholder at index 0, so the
 * getters and setters shift indices by one; the day index already equals the day number. Every
 * selection change notifies the single registered listener, and getTimeInSecs turns the selection
 * into epoch seconds. The constructor preselects the current UTC wall-clock time.
 */
import java.awt.Choice;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;

public class DTGChooser extends Panel implements ItemListener {

   Choice year, month, day, hour, minute;
   /**
    * Holds only one listener; addActionListener replaces it rather than adding another.
    */
   ActionListener al = null;

   public DTGChooser(String labelString) {
      setLayout(null);
      Font font = new Font("sansserif", Font.PLAIN, 12);
      Label label = new Label(labelString, Label.RIGHT);
      label.setFont(font);

      year = new Choice();
      year.setFont(font);
      year.addItemListener(this);
      Date now = new Date();
      int tyear = now.getYear() + 1900;
      year.addItem("Year");
      // Years run from 2003 to the current year, so index 1 is always 2003, which the year offsets
      // below rely on.
      for (int i = 2003; i <= tyear; i++) {
         year.addItem(String.valueOf(i));
      }
      month = new Choice();
      month.setFont(font);
      month.addItemListener(this);
      String[] mos = {"Mon.", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
      for (int i = 0; i < mos.length; i++) {
         month.addItem(mos[i]);
      }

      day = new Choice();
      day.setFont(font);
      day.addItem("Day");
      day.addItemListener(this);
      for (int i = 0; i < 31; i++) {
         day.addItem(String.valueOf(i + 1));
      }
      hour = new Choice();
      hour.setFont(font);
      hour.addItem("Hr.");
      hour.addItemListener(this);
      for (int i = 0; i < 24; i++) {
         String ans = String.valueOf(i);
         if (i < 10) {
            ans = "0" + ans;
         }
         hour.addItem(ans + "h");
      }
      minute = new Choice();
      minute.setFont(font);
      minute.addItem("Min.");
      minute.addItemListener(this);
      for (int i = 0; i < 60; i++) {
         String ans = String.valueOf(i);
         minute.addItem(ans + "m");
      }
      // With a null layout, each control is placed by hand: x advances by the width plus a 5-pixel
      // gap. Label 0–40, year 45–115, month 120–185, and so on, all 20 pixels high.
      int x = 0;
      int sep = 5;
      int h = 20;
      int w = 40;
      label.setBounds(x, 0, w, h);
      add(label);
      x += w+sep;
      w = 70;
      year.setBounds(x, 0, w, h);
      add(year);
      x += w+sep;
      w = 65;
      month.setBounds(x, 0, w, h);
      add(month);
      x += w+sep;
      w = 65;
      day.setBounds(x, 0, w, h);
      add(day);
      x += w+sep;
      w = 65;
      hour.setBounds(x, 0, w, h);
      add(hour);
      x += w+sep;
      w = 65;
      minute.setBounds(x, 0, w, h);
      add(minute);
      this.validate();
      setCurrentTime();
   }

   public void addActionListener(ActionListener al) {
      this.al = al;
   }

   public void setCurrentTime() {
      Date now = new Date();
      // getTimezoneOffset is in minutes. Adding it shifts the instant so that the local-zone
      // getters below return UTC fields.
      now.setTime(now.getTime() + now.getTimezoneOffset()*60000L);
      setYear(now.getYear()+1900);
      setMonth(now.getMonth());
      setDay(now.getDate());
      setHour(now.getHours());
      setMinute(now.getMinutes());
   }

   public void setEnabled( boolean val ) {
      super.setEnabled( val );
      year.setEnabled(val);
      month.setEnabled(val);
      day.setEnabled(val);
      hour.setEnabled(val);
      minute.setEnabled(val);
   }

   /**
    * Any drop-down change is forwarded as one ActionEvent with the command "command"; nothing is
    * sent while no listener is set.
    */
   public void itemStateChanged(ItemEvent ie) {
      if (al != null)
         al.actionPerformed( new ActionEvent( this, 0, "command"));
   }

   public long getTimeInSecs() {
      // Moves any January–May 2003 selection to May, raising a day below 29 to 29, and writes this
      // back into the drop-downs before reading them.
      if( getYear() == 2003 ) {
         if (getMonth() <= 4) {
            month.select(5);
            if (getDay() < 29) {
               day.select(29);
            }
         }
      }
      // Adding 102 to the index gives year - 1900, because index 1 is 2003. Month, hour and minute
      // drop their placeholder offset. A placeholder left selected gives -1, which Date rolls back
      // into the previous unit. The fields are read as local time.
      return new Date(year.getSelectedIndex() + 102, month.getSelectedIndex() - 1,
                      day.getSelectedIndex(),
                      hour.getSelectedIndex() - 1, minute.getSelectedIndex() - 1).getTime() / 1000;
   }

   public int getYear() {
      return year.getSelectedIndex( ) + 2002;
   }

   public int getMonth() {
      return month.getSelectedIndex( ) - 1;
   }

   public int getDay() {
      return day.getSelectedIndex( );
   }

   public int getHour() {
      return hour.getSelectedIndex( ) - 1;
   }

   public int getMinute() {
      return minute.getSelectedIndex( ) - 1;
   }

   /**
    * n must lie between 2003 and the current year, or Choice.select throws.
    */
   public void setYear(int n) {
      year.select( n-2003+1 );
   }

   /**
    * n is 0-based like Date.getMonth, so January selects index 1.
    */
   public void setMonth(int n) {
      n += 1;
      month.select(n);
   }

   public void setDay(int n) {
      day.select(n);
   }

   public void setHour(int n) {
      n += 1;
      hour.select(n);
   }

   public void setMinute(int n) {
      n += 1;
      minute.select(n);
   }

   /**
    * Shows a single chooser in a bare frame for manual checking.
    */
   public static void main(String args[]) {
      Frame f = new Frame();
      f.resize(400, 200);
      f.add(new DTGChooser("Start -"));
      f.show();
   }

}
