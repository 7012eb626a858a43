/*
 * Stand-in for the tower's web server, which can't be had here. It answers the data script that
 * CurrentTowerData asks from the readings in a CSV file, and serves any other path as a file under
 * the folder it was started in (applet descriptors and the jar).
 *
 *    java -cp target/weather-tower.jar TowerServer DATAFILE PORT
 *
 * DATAFILE: a header line naming the columns, date,time,p,t,td,dir,spd,flux,accum_precip, then a
 * row a reading, oldest first, date yyyy-mm-dd and time hh:mm:ss in UTC. It is read again at every
 * request, so an appended row becomes the next current reading.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TowerServer implements HttpHandler {
   File dataFile;

   public TowerServer( File dataFile ) {
      this.dataFile = dataFile;
   }

   public static void main( String[] args ) throws IOException {
      HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[1])), 0);
      server.createContext("/", new TowerServer(new File(args[0])));
      server.start();
      System.out.println("####  TowerServer on port " + args[1] + " with " + args[0]);
   }

   public void handle( HttpExchange ex ) throws IOException {
      String path = ex.getRequestURI().getPath();
      byte[] body;
      int status = 200;
      if (path.equals("/cgi-bin/data_data.py")) {
         body = answer(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
         ex.getResponseHeaders().set("Content-Type", "text/plain");
      } else {
         File f = new File("." + path);
         if (f.isFile()) {
            body = Files.readAllBytes(f.toPath());
            if (path.endsWith(".jnlp"))
               ex.getResponseHeaders().set("Content-Type", "application/x-java-jnlp-file");
         } else {
            status = 404;
            body = ("Not found: " + path + "\n").getBytes(StandardCharsets.UTF_8);
         }
      }
      ex.sendResponseHeaders(status, body.length);
      OutputStream out = ex.getResponseBody();
      out.write(body);
      out.close();
   }

   /**
    * A header line naming the columns sent, then the rows: the latest alone with no begin, else
    * those from begin up to end, each at least interval seconds after the last one kept.
    */
   String answer( String query ) throws IOException {
      Map<String, String> param = new HashMap<String, String>();
      for (String pair : (query == null ? "" : query).split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0)
            param.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
      String sep = param.containsKey("separator") ? param.get("separator") : ",";
      List<String> lines = Files.readAllLines(dataFile.toPath());
      List<String> header = List.of(lines.get(0).split(","));
      String[] symbols = param.containsKey("symbols") ? param.get("symbols").split(":") : new String[0];
      StringBuilder sb = new StringBuilder("date" + sep + "time");
      for (String s : symbols)
         sb.append(sep).append(s);
      sb.append("\n");

      List<String[]> rows = new ArrayList<String[]>();
      for (String line : lines.subList(1, lines.size()))
         rows.add(line.split(","));
      if (!param.containsKey("begin")) {
         if (!rows.isEmpty())
            rows = rows.subList(rows.size() - 1, rows.size());
      } else {
         // begin and end arrive as "y-m-d h:m:s"; the rows' times are read the same way
         String[] b = param.get("begin").split(" ");
         long begin = CurrentTowerData.getTime(b[0], b[1]);
         long end = Long.MAX_VALUE;
         if (param.containsKey("end")) {
            String[] e = param.get("end").split(" ");
            end = CurrentTowerData.getTime(e[0], e[1]);
         }
         long interval = 0;
         if (param.containsKey("interval"))
            for (String part : param.get("interval").trim().split(":"))
               interval = interval * 60 + Long.parseLong(part);
         List<String[]> kept = new ArrayList<String[]>();
         long last = 0;
         for (String[] row : rows) {
            long t = CurrentTowerData.getTime(row[0], row[1]);
            if (t >= begin && t <= end && (kept.isEmpty() || t - last >= interval)) {
               kept.add(row);
               last = t;
            }
         }
         rows = kept;
      }

      for (String[] row : rows) {
         sb.append(row[0]).append(sep).append(row[1]);
         for (String s : symbols)
            sb.append(sep).append(row[header.indexOf(s)]);
         sb.append("\n");
      }
      return sb.toString();
   }
}
