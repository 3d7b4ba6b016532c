/*
 * Stand-in for the offerings server (plainOfferings.php, offerings.list.php and schedule.php),
 * which can't be had here. It answers HTTPS on 127.0.0.1:443 with the key the build makes
 * (system property stars.keystore) and builds every page from a data file read on each request,
 * so a quota can be changed while the app runs. The SEMESTER parameter is ignored. It runs as a
 * process of its own (Robolectric's crypto provider can't serve the JDK's TLS server) and stops
 * when its standard input closes: java -Dstars.keystore=KEY -cp target/test-classes
 * stars.OfferingsServer DATAFILE
 */
package stars;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OfferingsServer {
    private static final String[] DAYS = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Path data;
    private HttpsServer server;

    public OfferingsServer(Path data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        OfferingsServer offerings = new OfferingsServer(Paths.get(args[0]));
        offerings.start();
        System.out.println("started");
        while (System.in.read() != -1) {
            // runs until whoever started it closes the pipe
        }
        offerings.server.stop(0);
    }

    private void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("stars.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/homepage/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String page;
        if (path.endsWith("/plainOfferings.php")) {
            page = offeringsPage(query.get("COURSE_CODE"));
        } else if (path.endsWith("/offerings.list.php")) {
            page = offeringsPage(query.get("CRSCODES"));
        } else if (path.endsWith("/schedule.php")) {
            page = schedulePage(query.get("COURSE"));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    /** The data file's sections, each as its 9 fields; comment and blank lines are skipped. */
    private List<String[]> sections() throws IOException {
        List<String[]> sections = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                sections.add(Arrays.copyOf(line.split("\\|", -1), 9));
            }
        }
        return sections;
    }

    private static String code(String[] section) {
        return section[0] + " " + section[1] + "-" + section[2];
    }

    /** 17 header cells, then 13 cells a section: code, name, instructor, ..., total (7), assigned (10), available (12). */
    private String offeringsPage(String department) throws IOException {
        StringBuilder rows = new StringBuilder();
        for (String[] s : sections()) {
            if (s[0].equals(department)) {
                rows.append("<tr>");
                for (String cell : new String[]{code(s), s[3], s[4], "3", "6", "3", "2", s[5], "-", "-", s[6], "0", s[7]}) {
                    rows.append("<td>").append(cell).append("</td>");
                }
                rows.append("</tr>\n");
            }
        }
        if (rows.length() == 0) {
            return "<html><body><p>No course is offered by " + department + " this semester.</p></body></html>";
        }
        return "<html><body><table id=\"poTable\">\n"
                + "<tr><td>Course</td><td>Hours</td><td>Quota</td><td>Students</td></tr>\n"
                + "<tr><td>Code</td><td>Name</td><td>Instructor</td><td>Credits</td><td>ECTS</td><td>Lec.</td><td>Lab.</td>"
                + "<td>Total</td><td>Mand.</td><td>Elect.</td><td>Assigned</td><td>Waiting</td><td>Available</td></tr>\n"
                + rows + "</table></body></html>";
    }

    /**
     * 8 header cells, then 11 rows from 08:30 to 18:30 of an hour cell and 7 day cells; an unknown
     * section or one without slots gets a page without the table.
     */
    private String schedulePage(String course) throws IOException {
        for (String[] s : sections()) {
            if (code(s).equals(course) && !s[8].isEmpty()) {
                List<String> slots = Arrays.asList(s[8].split(";"));
                StringBuilder table = new StringBuilder("<html><body><table id=\"schedule\">\n<tr><td></td>");
                for (String day : DAYS) {
                    table.append("<td>").append(day).append("</td>");
                }
                table.append("</tr>\n");
                for (int hour = 8; hour <= 18; hour++) {
                    String start = String.format("%02d:30", hour);
                    table.append("<tr><td>").append(start).append(String.format(" - %02d:20", hour + 1)).append("</td>");
                    for (String day : DAYS) {
                        table.append("<td>").append(slots.contains(day + " " + start) ? course : "").append("</td>");
                    }
                    table.append("</tr>\n");
                }
                return table.append("</table></body></html>").toString();
            }
        }
        return "<html><body><p>No schedule is found for " + course + ".</p></body></html>";
    }
}
