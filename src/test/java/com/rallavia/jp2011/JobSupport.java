package com.rallavia.jp2011;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in, and waiting while the main looper runs as on a
 * phone.
 */
public class JobSupport {
    public static final File SERVER_DATA = new File("target/server-data");

    /**
     * Starts the server stand-in once per JVM, on a fresh copy of its data folder, in its own JVM.
     */
    public static void startServer() throws Exception {
        if (System.getProperty("jp2011.server") != null) {
            return;
        }
        if (SERVER_DATA.exists()) {
            try (Stream<Path> old = Files.walk(SERVER_DATA.toPath())) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, SERVER_DATA.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/HealthServer.java", SERVER_DATA.getPath(), "target/server.p12", "changeit")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("the server stand-in did not start", "ready".equals(line));
        System.setProperty("jp2011.server", "up");
    }

    /**
     * Runs the main looper until done holds, for 20 seconds at most.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The next activity that activity starts, once it has started one.
     */
    public static Intent nextStarted(Activity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
