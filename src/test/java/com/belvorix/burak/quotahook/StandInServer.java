package com.belvorix.burak.quotahook;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Runs the stand-in offerings server (stubs/server) for a test class on a copy of
 * stubs/server/offerings.txt, which a test may rewrite while the app runs.
 */
public class StandInServer extends ExternalResource {
    public Path data;
    private Process server;

    /** Starts the server; a test may call it again after after(). */
    @Override
    public void before() throws Throwable {
        // A fresh temporary copy on each start, so rewrites never touch the file in stubs/server
        // and a restart drops earlier changes.
        data = Files.createTempFile("offerings", ".txt");
        Files.copy(Paths.get("stubs/server/offerings.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The keystore setting is handed on to the child JVM; the server class comes from the
        // compiled test classes.
        server = new ProcessBuilder(java, "-Dstars.keystore=" + System.getProperty("stars.keystore"),
                "-cp", "target/test-classes", "stars.OfferingsServer", data.toString())
                .redirectErrorStream(true).start();
        // The server must print "started" as its first line. Errors share the stream, so a failed
        // start reports its first error line, or null if it printed nothing.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (!"started".equals(line)) {
            throw new IllegalStateException("stand-in server did not start: " + line);
        }
    }

    /** Stops the server, so the app's requests are refused, as when the site is down. */
    @Override
    public void after() {
        server.destroy();
        // Waits for the process to end, so a following before() does not run beside it.
        server.onExit().join();
    }

    /** Sets the available quota of section "DEPT 101-1" in the data file. */
    public void setAvailableQuota(String section, int quota) throws Exception {
        List<String> lines = Files.readAllLines(data);
        for (int i = 0; i < lines.size(); i++) {
            // The -1 limit keeps trailing empty fields, so a row still counts as 9 fields. Fields
            // 0 to 2 make the key, e.g. "CTIS 151-2", and field 7 is the available quota.
            String[] f = lines.get(i).split("\\|", -1);
            if (f.length == 9 && section.equals(f[0] + " " + f[1] + "-" + f[2])) {
                f[7] = String.valueOf(quota);
                lines.set(i, String.join("|", f));
            }
        }
        // The whole file is rewritten; a change lasts until it is set back or before() makes a new
        // copy.
        Files.write(data, lines);
    }
}
