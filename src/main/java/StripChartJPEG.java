import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;

// Draws the meteorogram into a JPEG file instead of showing windows.
public class StripChartJPEG extends StripChart {
  /**
   * Renders the chart into a 640 by 480 image instead of a window.
   */
  public void doJPEG() {
    Dimension cd = new Dimension(640, 480);

    System.out.println("####  Making JPEG...");

    BufferedImage bi = new BufferedImage(cd.width, cd.height, BufferedImage.TYPE_INT_RGB);
    Graphics g = bi.getGraphics();
    // set background
    g.setColor(Color.white);
    g.fillRect(0, 0, cd.width, cd.height);
    // make image
    g.setColor(Color.black);

    mg.makeScene(g, cd);

    try {
      JPEGEncodeParam jep = JPEGCodec.getDefaultJPEGEncodeParam(bi);   // defaults
      jep.setQuality(0.95f, true);
      // Written to the working directory, replacing any earlier file.
      FileOutputStream fps = new FileOutputStream("RIGram.jpg");
      JPEGCodec.createJPEGEncoder(fps).encode(bi, jep);
      fps.close();
    }
    catch (Exception eio) {
      System.out.println("####   eio=" + eio);
    }

    g.dispose();
    bi.flush();
  }

  public static void main(String[] argv) {
    StripChartJPEG sc = new StripChartJPEG();
    String hostname = "tower.example";
    if (argv != null && argv.length > 0) hostname = argv[0];
    sc.setHostname(hostname);
    // Without windows, run writes one image then stops.
    sc.setIsVisible(false);    // don't show windows; instead, create jpeg
    sc.setDefaultInterval("5:00");    // every 5 minutes
    // Twelve hours at 5-minute steps seeds 43200 / 300 = 144 points.
    sc.setDefaultInitialSeconds(43200);    // this many seconds in past for initial seed
    sc.init();
  }
}
