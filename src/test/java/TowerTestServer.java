import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-in tower server on a free port with readings written by the test.
 */
class TowerTestServer {

   /**
    * Returns "localhost:PORT", the host argument the programs take.
    */
   static String start( String... rows ) throws IOException {
      List<String> lines = new ArrayList<String>();
      lines.add("date,time,p,t,td,dir,spd,flux,accum_precip");
      lines.addAll(Arrays.asList(rows));
      File data = File.createTempFile("tower", ".csv");
      data.deleteOnExit();
      Files.write(data.toPath(), lines);
      int port = freePort();
      TowerServer.main(new String[] { data.getPath(), String.valueOf(port) });
      return "localhost:" + port;
   }

   static int freePort() throws IOException {
      ServerSocket s = new ServerSocket(0);
      int port = s.getLocalPort();
      s.close();
      return port;
   }

   /**
    * n readings of 2 July 2003 at 10-minute steps from 00:00 UTC; temperature rises a tenth a
    * step from 20 °C, the rest stays put.
    */
   static String[] rows( int n ) {
      String[] rows = new String[n];
      for (int i = 0; i < n; i++)
         rows[i] = "2003-07-02," + (i / 6) + ":" + (i % 6) + "0:00,980.0,"
               + (20 + i / 10.0) + ",10.0,315,5.0,500,0.10";
      return rows;
   }

   /**
    * Waits up to 30 s for the condition, polled every 100 ms.
    */
   static boolean waitFor( java.util.function.BooleanSupplier cond ) throws InterruptedException {
      for (int i = 0; i < 300 && !cond.getAsBoolean(); i++)
         Thread.sleep(100);
      return cond.getAsBoolean();
   }
}
