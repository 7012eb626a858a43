/*
 * Shows a live meteorogram of tower observations, either as an applet or standalone, and lets the
 * user switch between a rolling realtime buffer, fixed past-hour fetches and a chosen date range.
 * init builds a chart frame and a controls frame when isVisible is set, then starts a polling
 * thread. run seeds holder from the server on its first successful poll, then appends each new
 * observation and redraws while showRealtime is true. The control handlers fetch other spans
 * through CurrentTowerData and clear showRealtime so polling stops redrawing over them. The
 * setters must run before init, since init reads hostname, isVisible and canPrint.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class StripChart extends Applet implements Runnable, ItemListener, ActionListener {

  /**
   * isRunning keeps the polling loop alive; showRealtime decides whether each new observation
   * redraws the chart, and is cleared while past or range data is shown.
   */
  boolean isRunning, showRealtime;
  boolean isVisible = false;
  boolean canPrint = false;
  /**
   * Cleared by setHostname; it selects the host source, the controls frame height, and whether die
   * exits the JVM or calls destroy.
   */
  boolean isApplet = true;
  String hostname;

  /**
   * Seconds value of the latest observation, set in run; past-hour requests subtract from it, and
   * past_choice stays disabled until the seed has loaded.
   */
  long currentTime;

  MGram mg;
  Font font;
  Label statusLabel;
  String defaultStatusLabel =
    "Toggle parameters on/off;  Pick Realtime Update, Past hours or Set Range; " +
    "or Hide this window.";

  Frame f = null;   // Graphics Frame
  Frame fcont;      // Controls Frame
  Checkbox[] cb;
  Choice past_choice;
  DTGChooser beginDTG, endDTG;
  Choice intervalDTG;
  Button doIntervalButt, printMe;
  String[] pastChoices ={ "Realtime Update", "Past 1 Hour", "Past 2 Hours", "Past 3 Hours", "Past 6 Hours",
                         "Past 12 Hours", "Past 18 Hours", "Past 24 Hours", "Set Range Below"};
  /**
   * Read by the same selection index as pastChoices; index 0 and the last index are handled
   * separately, so only entries 1 to 7 here and in pastInterval are used.
   */
  long[] pastHours = { 0, 1, 2, 3, 6, 12, 18, 24, -1};    // hours back from the current time
  String[] pastInterval = { "0", "20", "30", "1:00", "2:00", "5:00", "7:00", "10:00" };    // obs interval


  // for the Set Range interval choice...
  String[] DTGinterval = {"5s", "10s", "30s",
                          "1m", "2m", "5m", "10m", "15m", "30m",
                          "1h", "2h", "6h", "12h",  "1d", "7d", "--"};

  // interval strings requested from the server, in the order of the above
  String[] DTGintervalForm  = {"5", "10", "30",
                            "1:00", "2:00", "5:00", "10:00", "15:00", "30:00",
                            "1:00:00", "2:00:00", "6:00:00", "12:00:00", "24:00:00", "168:00:00", " "};

  // time values for above
  long[] DTGseconds = {5, 10, 30,
                            60, 120, 300, 600, 900, 1800,
                            3600, 7200, 21600, 43200, 86400, 604800, 99999999};

  Button dismiss;

  CurrentTowerData ctd;

  final int HOLDSIZE = 400;     // maximum size of array to keep around
  /**
   * Rows are observation arrays from CurrentTowerData.getOb; holdCount counts the filled rows,
   * from 0 up to HOLDSIZE.
   */
  String[][] holder = new String[HOLDSIZE][];
  int holdCount = 0;
  String defaultInterval = "2:00";      // default interval for getting initial dataset for realtime update; also settable
  /**
   * 3 * 3600 = 10800 seconds back from currentTime for the first seed request.
   */
  int defaultInitialSeconds = 3 * 3600;   // 3 hours worth

  /**
   * Defaults to showing windows; StripChartJPEG turns this off before init.
   */
  public StripChart() {
    this.isVisible = true;
    hostname = null;
  }

  /**
   * Marks standalone use, so init sends this host to CurrentTowerData instead of the applet's
   * document base host.
   */
  public void setHostname(String hn) {
    hostname = hn;
    isApplet = false;
  }

  public void setIsVisible(boolean visible) {
    isVisible = visible;
  }

  public void setCanPrint(boolean canprint) {
    canPrint = canprint;
  }

  public void setDefaultInterval(String interval) {
    defaultInterval = interval;
  }

  public void setDefaultInitialSeconds(int slice) {
    defaultInitialSeconds = slice;
  }

  public void init() {
    ctd = new CurrentTowerData();

    if (isApplet) ctd.setHostname(getDocumentBase().getHost());
    else ctd.setHostname(hostname);

    isRunning = false;
    mg = new MGram("AO&SS Building RIG" + " RealTime Meteorogram");

    mg.setEnableShowTime(true);
    font = new Font("sansserif", Font.PLAIN, 12);
    setFont(font);

    // Without an applet context the call can throw; the empty catch keeps whatever setCanPrint
    // set.
    try {
      if (getParameter("enable_print") != null) canPrint = true;
    }
    catch (Exception e) { ; }

    // Widgets exist only in visible mode; run guards its uses of f and statusLabel with a null
    // check or isVisible.
    if (isVisible) {

      add(new Label("You must keep this window open...but minimized"));

      f = new Frame();
      f.setFont(font);
      f.setTitle("AO&SS Building RIG Meteorogram - initializing - Please Wait!");
      f.setBackground(Color.white);
      f.setForeground(Color.black);
      mg.resize(600, 500);
      f.resize(600, 500);
      f.add(mg);

      f.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { die(); } } );
      // The only way back to the controls after Hide or closing them.
      mg.addMouseListener(new MouseAdapter() { public void mouseClicked(MouseEvent e) {
                                               if (e.getClickCount() >= 2) showControls(); } } );

      fcont = new Frame("Meteorogram Controls (after hiding, double-click on chart to show again)");
      fcont.setLayout(new BorderLayout());
      fcont.setFont(font);
      Panel fcontMid = new Panel();
      // Null layout: every control is placed by setBounds, with poffx moving right along the top
      // row.
      fcontMid.setLayout(null);
      int poffx = 10;

      cb = new Checkbox[6];
      String[] cb_s = {"T & TD", "Pres", "Speed", "Dir", "Precip", "Flux"};
      int[] cb_w = {60, 50, 60, 40, 60, 50};
      for (int i = 0; i < cb.length; i++) {
        cb[i] = new Checkbox(cb_s[i], true);
        cb[i].setFont(font);
        cb[i].setBounds(poffx, 10, cb_w[i], 20);
        fcontMid.add(cb[i]);
        cb[i].addItemListener(this);
        // E.g. the first box sits at x=10 with width 60, so the second starts at 10 + 60 + 5 = 75.
        poffx += 5 + cb_w[i];
      }

      past_choice = new Choice();
      past_choice.setFont(font);
      for (int i = 0; i < pastChoices.length; i++) past_choice.addItem(pastChoices[i]);
      past_choice.setBounds(poffx, 10, 130, 20);
      poffx += 135;
      fcontMid.add(past_choice);
      // run enables it once the seed data has arrived.
      past_choice.setEnabled(false);   // until initial data is loaded
      past_choice.addItemListener(this);

      dismiss = new Button("Hide");
      dismiss.setFont(font);
      dismiss.addActionListener(this);
      dismiss.setBounds(poffx, 10, 40, 20);
      poffx += 45;
      fcontMid.add(dismiss);

      //-----

      beginDTG = new DTGChooser("Begin");
      beginDTG.addActionListener(this);

      endDTG = new DTGChooser("End");
      endDTG.addActionListener(this);

      intervalDTG = new Choice();
      intervalDTG.setFont(font);
      intervalDTG.addItemListener(this);

      doIntervalButt = new Button("Plot Graph");
      doIntervalButt.setFont(font);
      doIntervalButt.addActionListener(this);

      for (int i = 0; i < DTGinterval.length; i++) {
        intervalDTG.addItem(DTGinterval[i]);
      }

      int lhgt = 25, lbx = 10, lby = 70, dtgwid = 400, intw = 60;

      beginDTG.setBounds(lbx, lby, dtgwid, lhgt);
      // 10 * 70 / 7 = 100, so End sits 30 pixels below Begin.
      endDTG.setBounds(lbx, 10 * lby / 7, dtgwid, lhgt);

      // anchor the Interval controls just right of the date choosers
      poffx = dtgwid - 5;

      fcontMid.add(beginDTG);

      // layout Interval and Choice
      Label intLab = new Label("Interval:", Label.RIGHT);
      intLab.setFont(font);
      // poffx is 400 - 5 = 395 here, putting the label at x=425, the interval choice at 495, Plot
      // at 445 and Print at 525.
      intLab.setBounds(poffx + 30, lby, intw, 20);
      fcontMid.add(intLab);

      intervalDTG.setBounds(poffx + 100, lby, intw, 20);

      fcontMid.add(intervalDTG);

      fcontMid.add(endDTG);

      doIntervalButt.setBounds(poffx + 50, 10 * lby / 7, 75, 20);

      fcontMid.add(doIntervalButt);

      if (canPrint) {
        printMe = new Button("Print");
        printMe.setFont(font);
        printMe.setBounds(poffx + 130, 10 * lby / 7, 55, 20);
        printMe.addActionListener(this);

        fcontMid.add(printMe);
      }

      // The range controls stay off until "Set Range Below" is picked.
      beginDTG.setEnabled(false);
      endDTG.setEnabled(false);
      intervalDTG.setEnabled(false);
      doIntervalButt.setEnabled(false);

      statusLabel = new Label("Loading Realtime Update seed data....please wait...may take a minute or two...", Label.CENTER);
      statusLabel.setFont(font);
      // 70 * 4 / 7 = 40, between the checkbox row at 10 and the Begin row at 70.
      statusLabel.setBounds(0, lby * 4 / 7, 600, 20);

      fcontMid.add(statusLabel);

      fcont.add("Center", fcontMid);

      if (isApplet) fcont.resize(600, 190) ;
      else fcont.resize(600, 170) ;    // a little smaller when run standalone

      // Closing or iconifying only hides the frame, so a double-click on the chart can show it
      // again.
      fcont.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) { fcont.hide(); };
        public void windowIconified(WindowEvent e) { fcont.hide(); };
      } );

      fcont.validate();
      fcont.show();

      f.validate();
      f.show();      // set visible
    }   // end if (isVisible)

    // The thread starts in both modes; it is the only source of realtime data and, when hidden, of
    // the JPEG.
    currentTime = 0;
    showRealtime = true;
    isRunning = true;
    (new Thread(this)).start();
  }

  /**
   * Handles the past-hours choice, the interval choice and the six overlay checkboxes.
   */
  public void itemStateChanged(ItemEvent ie) {
    if (ie.getSource() == past_choice) {
      int index = past_choice.getSelectedIndex();

      // Realtime redraws from the local buffer without contacting the server.
      if (index == 0) {
        // stuff from "real time" buffer
        showRealtime = true;
        beginDTG.setEnabled(false);
        endDTG.setEnabled(false);
        intervalDTG.setEnabled(false);
        doIntervalButt.setEnabled(false);
        mg.setValues(holder, holdCount);
      } else if (index == pastChoices.length - 1) {
        // use begin and end choosers
        beginDTG.setEnabled(true);
        endDTG.setEnabled(true);
        // End is moved to now, then a suitable interval is picked for Begin to now.
        endDTG.setCurrentTime();
        intervalDTG.setEnabled(true);
        doIntervalButt.setEnabled(true);
        computeReasonableInterval();
      } else {
        // fetch the chosen past hours from the server
        beginDTG.setEnabled(false);
        endDTG.setEnabled(false);
        intervalDTG.setEnabled(false);
        doIntervalButt.setEnabled(false);
        statusLabel.setText("Requesting data...may take a while!!");
        fcont.validate();

        // E.g. "Past 6 Hours" is index 4: currentTime - 21600 seconds with pastInterval[4] =
        // "2:00".
        long seconds = currentTime - (pastHours[index] * 60 * 60);
        String[][] ans = ctd.getObs(CurrentTowerData.convertTime(seconds), null, pastInterval[index]);
        statusLabel.setText(defaultStatusLabel);
        // A null result leaves the previous chart and showRealtime as they were.
        if (ans == null) {
          return;
        }
        // Stops run from replacing the fetched data with the realtime buffer.
        showRealtime = false;
        mg.setValues(ans, 0);
      }
      // Past-choice events return here; interval and checkbox events go on to refresh the
      // overlays.
      return;
    } else if (ie.getSource() == intervalDTG) {
      checkInterval();
    }

      // overlays
      boolean[] enables = new boolean[6];
      int c = 0;

      for (int i = 0; i < enables.length; i++) {
        enables[i] = cb[i].getState();
        if (enables[i]) c++;
      }

      // If all six boxes are unchecked, T & TD is forced on in the chart while its box stays
      // unchecked.
      if (c == 0) enables[0] = true;

      mg.setEnabled(enables);
      mg.repaint();
  }

  public void actionPerformed(ActionEvent ae) {
    if (ae.getSource() == dismiss) {
      fcont.hide();
      return;
    } else if ((ae.getSource() == beginDTG) || (ae.getSource() == endDTG)) {
      // A new date picks a fresh interval first, so checkInterval reports on that choice.
      computeReasonableInterval();
      checkInterval();
      return;
    } else if (ae.getSource() == printMe) {
      // getPrintJob returns null if the print dialog is cancelled, so nothing is printed.
      PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(f, "Print RIG Meteorogram", null);
      if (pjob != null) {
        Graphics pg = pjob.getGraphics();
        Dimension orgd = mg.getSize();
        Dimension d = pjob.getPageDimension();    // current page size
        int res = pjob.getPageResolution();    // value is usually in DPI
        // E.g. a 612 x 792 page at 72 dpi gives a 540 x 720 chart offset by 36, 36, a half-inch
        // margin each side.
        mg.resize((d.width - res), (d.height - res));
        mg.setOffset(res / 2, res / 2);

        mg.update(pg);

        pg.dispose();
        pjob.end();
        // Restores offset and size so the on-screen chart is unchanged after printing.
        mg.setOffset(0, 0);
        mg.resize(orgd);
      }
      return;
    } else if (ae.getSource() == doIntervalButt) {
      long beginTime = beginDTG.getTimeInSecs();
      long endTime = endDTG.getTimeInSecs();
      int interval = intervalDTG.getSelectedIndex();
      // Rejects an empty or reversed range and the "--" interval entry.
      if ((endTime <= beginTime) || (interval == DTGinterval.length - 1)) return;   // cowardly nop

      statusLabel.setText("Requesting data...");
      // Saved so a failed request can restore realtime mode; cleared first so polling does not
      // redraw during the fetch.
      boolean showSave = showRealtime;
      showRealtime = false;
      String[][] obs = ctd.getObs(CurrentTowerData.convertTime(beginTime),
                                  CurrentTowerData.convertTime(endTime), DTGintervalForm[interval]);
      statusLabel.setText(defaultStatusLabel);
      if (obs == null) {
        showRealtime = showSave;
        return;
      }
      mg.setValues(obs, 0);
      return;
    }
  }

  /**
   * E.g. 6 hours (21600 s) at "1m" gives 360 points and is accepted; at "5s" it gives 4320 and is
   * rejected, as is anything outside 20 to 1000.
   */
  void checkInterval() {
    long beginTime = beginDTG.getTimeInSecs();
    long endTime = endDTG.getTimeInSecs();
    int interval = intervalDTG.getSelectedIndex();

    long numPts = (endTime - beginTime) / DTGseconds[interval];

    if ((numPts < 20) || (numPts > 1000)) {
      statusLabel.setText("A " + DTGinterval[interval] + " interval would plot about " + numPts
                          + " data points; that's too many - please try again.");
      // After a rejection the user's interval is replaced by a computed one, while the rejection
      // message stays shown.
      computeReasonableInterval();

    } else {
       statusLabel.setText("A " + DTGinterval[interval] + " interval will plot about " + numPts + " data points.");
    }
  }

  // select interval for 300 point plot, if dataset is > 5 minutes (otherwise don't!)
  void computeReasonableInterval() {
    long beginTime = beginDTG.getTimeInSecs();
    long endTime = endDTG.getTimeInSecs();
    // Seconds per point for a 300-point plot.
    long timeDiff = (endTime - beginTime) / 300;

    int index = 0;
    // Spans under 300 seconds, or reversed ones, give 0 or less, so "--" is selected and Plot is
    // disabled.
    if (timeDiff <= 0) {
      intervalDTG.select(DTGinterval.length - 1);
      doIntervalButt.setEnabled(false);
      intervalDTG.validate();
      return;     // set last entry
    }

    // Picks the first interval not shorter than timeDiff: a 6-hour span gives 72, which passes 5,
    // 10, 30 and 60 and stops at "2m", about 180 points; above 604800 it lands on "--", which the
    // Plot handler refuses.
    for (int i = 0; i < DTGseconds.length; i++) {
      if (timeDiff > DTGseconds[i]) index = i + 1;
      else break;
    }

    intervalDTG.select(index);
    intervalDTG.validate();
    doIntervalButt.setEnabled(true);
  }

  void showControls() {
    fcont.show();
  }

  void die() {
    if (isVisible) {
      f.dispose();
      fcont.dispose();
    }
    // The loop tests isRunning only after its sleep, so the thread ends at its next wake.
    isRunning = false;    // allow thread to die....
    if (!isApplet) {
      System.exit(0);
    } else {
      destroy();
    }
  }

  /**
   * Polls the newest observation, updates the frame title and keeps holder current.
   */
  public void run() {
    long threadWakeup = 5000;   // first time, just come around to get something
    String[] v;

    for (;isRunning;) {
      try {
        Thread.sleep(threadWakeup);
      } catch (Exception e) { return; }

      // Only the first wake, and retries after a failure, use the 5-second delay.
      if (threadWakeup == 5000) threadWakeup = 2 * 60 * 1000;   // after first time....2 minutes

      v = ctd.getOb();   // get most recent obs

      if (v == null) {   // server not responding probably, or other error
        // Failures leave holdCount alone, so seeding or appending resumes on the next success.
        threadWakeup = 5000;    // revert back...will keep trying every 5 sec until makes contact
        continue;
      }

      // Celsius to Fahrenheit, e.g. 20.0 becomes 68; the wind factor 1.944 converts metres per
      // second to knots.
      int tF = (int) Math.round((Double.valueOf(v[3]).doubleValue() * 9.0 / 5.0) + 32);
      int tdF = (int) Math.round(Double.valueOf(v[4]).doubleValue() * 9.0 / 5.0 + 32);
      int windKt = (int) Math.round(Double.valueOf(v[6]).doubleValue() * 1.944);
      String windDir = CurrentTowerData.getWindDir(Double.valueOf(v[5]));

      // f is null when windows are hidden.
      if (f != null) f.setTitle(tF + "/" + tdF + " " + windDir + windKt);

      currentTime = CurrentTowerData.getTime(v[0], v[1]);     // update

      // Incremented first: 1 means the first successful poll (seed it), above HOLDSIZE means the
      // buffer is full.
      holdCount++;
      if (holdCount > HOLDSIZE) {
        // Drops the oldest row by shifting all 399 others down; the new observation goes last and
        // holdCount is clamped back to 400.
        for (int i = 0; i  < HOLDSIZE - 1; i++) holder[i] = holder[i + 1];   // shift all down
        holder[HOLDSIZE - 1] = v;
        // holder is always updated, so switching back to realtime shows current data even after
        // viewing a past span.
        if (showRealtime) {
          mg.setValues(holder, 0);
          if (isVisible) statusLabel.setText(defaultStatusLabel);
          if (!isVisible) {   // automatically write out jpeg of display
            doJPEG();
            isRunning = false;    // done once
          }
        }
        holdCount = HOLDSIZE;
      } else if (holdCount == 1) {
        // first time: seed the holder with past data
        long seconds = currentTime - defaultInitialSeconds;

        String[][] fullhist = ctd.getObs(CurrentTowerData.convertTime(seconds), null, defaultInterval);
        if (fullhist == null) {
          // Reset to 0 so the next poll retries the seed; an empty seed also ends with holdCount 0
          // and is retried.
          holdCount = 0;
          continue;
        }

        // A seed longer than HOLDSIZE keeps only its newest rows.
        int skip = Math.max(0, fullhist.length - HOLDSIZE);
        // E.g. 500 seed rows give skip = 100, copying rows 100..499 into holder[0..399]; the
        // default 3 hours at 2:00 is about 90 rows, so skip is 0.
        for (int i = skip; i < fullhist.length; i++) holder[i - skip] = fullhist[i];

        if (showRealtime) mg.setValues(fullhist, 0);

        // The next poll raises this by one and stores at holdCount - 1, directly after the seed.
        holdCount = fullhist.length - skip;

        if (isVisible) {
          f.setTitle("AO&SS Building RIG Meteorogram");
          past_choice.setEnabled(true);
          statusLabel.setText(defaultStatusLabel);
        } else {
          doJPEG();
          isRunning = false;    // done once
        }

      } else {        // stuff into holder
        // E.g. after 90 seeded rows holdCount becomes 91 and v goes into holder[90].
        holder[holdCount - 1] = v;
        if (showRealtime) {
          mg.setValues(holder, holdCount);
          if (isVisible) statusLabel.setText(defaultStatusLabel);
          if (!isVisible) {   // automatically write out jpeg of display
            doJPEG();
            isRunning = false;    // done once
          }
        }
      }
    }
  }

  /**
   * Only logs here; StripChartJPEG overrides it to render the chart into a file.
   */
  public void doJPEG() {
    System.out.println("####  doJPEG called...");
  }

  /**
   * Standalone run with a visible chart and printing enabled; argv[0], when given, replaces the
   * default host.
   */
  public static void main(String[] argv) {
    StripChart sc = new StripChart();
    String hostname = "tower.example";
    if (argv != null && argv.length > 0) hostname = argv[0];
    sc.setHostname(hostname);
    sc.setCanPrint(true);
    sc.init();
  }
}
