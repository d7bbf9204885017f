package me.WelmeNex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.WelmeNex.Main.WelmeNex;
import standin.StandInServer;
import standin.TrackerSite;

/**
 * Runs WelmeNex as the stand-in server loads it (plugin.yml, onEnable) beside the tracker site
 * stand-in, the JVM's http proxy pointing at the site, and records every line both print and
 * every message the plug-in logs. Tests run in target/scratch; one JVM a test class.
 */
public final class Harness {
    public static final String SECRET = "test-secret";
    public static final String SETTINGS = "plugins/WelmeNex/settings.properties";
    public static final List<String> output = new CopyOnWriteArrayList<>();
    public static TrackerSite site;
    public static StandInServer server;

    /** A fresh server folder (plugins/ with no WelmeNex folder, no world), and the site. */
    public static void startSite() throws IOException {
        for (String dir : new String[] {"plugins", "world"}) {
            if (new File(dir).exists()) {
                Files.walk(new File(dir).toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.compareTo(a)).forEach(File::delete);
            }
        }
        new File("plugins").mkdir();
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                console.write(b);
                if (b == '\n') {
                    output.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        Logger.getLogger("Minecraft").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                output.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        site = new TrackerSite(0, SECRET);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
    }

    /** Writes the given files (path, content, ...) and loads the plug-in from its class folder. */
    public static void startServer(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            new File(files[i]).getParentFile().mkdirs();
            Files.writeString(new File(files[i]).toPath(), files[i + 1]);
        }
        server = new StandInServer();
        server.load(new File(WelmeNex.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    }

    /** Starts with SecretCode set to the site's code and waits for the first upload. */
    public static void startWithCode(String... files) throws Exception {
        String[] all = new String[files.length + 2];
        all[0] = SETTINGS;
        all[1] = "SecretCode=" + SECRET + "\nUpdateTimeInMinutes=5\n";
        System.arraycopy(files, 0, all, 2, files.length);
        startServer(all);
        waitFor("Updated online stats", 5000);
        waitFor("Loaded", 5000);
    }

    public static void console(String... lines) {
        for (String line : lines) {
            server.console(line);
        }
    }

    /** A request to the site as its owner makes it, e.g. "reply_ticket.php?player=Steve&content=Hi". */
    public static String site(String action) throws IOException {
        URL url = new URL("http://127.0.0.1:" + site.getPort() + "/actions/" + action + "&pass=" + SECRET);
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Index of the first line at or after from that holds text, -1 when none. */
    public static int find(String text, int from) {
        for (int i = from; i < output.size(); i++) {
            if (output.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean waitFor(String text, long millis) throws InterruptedException {
        return waitFor(text, 0, millis);
    }

    /** Waits for a line holding text printed after the mark (an output size taken before). */
    public static boolean waitFor(String text, int mark, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (find(text, mark) < 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return find(text, mark) >= 0;
    }
}
