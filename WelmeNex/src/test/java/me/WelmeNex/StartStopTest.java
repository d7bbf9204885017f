/*
 * Checks a first start of the plugin with no plugin folder on disk: the settings file is written
 * with defaults, the chat listener counts messages, the six worker threads run, the default
 * SecretCode makes the updater broadcast a warning instead of calling the site, and a stop ends
 * every worker loop. The server is started once in the class setup and shared by all tests. Name
 * order is fixed so the a, b and c prefixes set the run order, and the stop test must come last
 * because it shuts that shared server down.
 */
package me.WelmeNex;

import static me.WelmeNex.Harness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import me.WelmeNex.Main.WelmeNex;

/** A first start with no settings: the site refuses the default SecretCode; then the stop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartStopTest {
    /**
     * Class names whose run frames mark a thread as a plugin worker; the first test requires
     * exactly these six to be running.
     */
    private static final Set<String> THREADS = Set.of("me.WelmeNex.Updating.Updater", "me.WelmeNex.Command.CommandRunner",
            "me.WelmeNex.Player.PlayerUpdater", "me.WelmeNex.Tickets.TicketGetter", "me.WelmeNex.Tickets.TicketChecker",
            "me.WelmeNex.Signs.StatSigns");

    @BeforeClass
    public static void start() throws Exception {
        startSite();
        // With no plugin folder before the server starts, the settings read later can only be the
        // ones the plugin wrote itself on this start.
        assertFalse(new File("plugins/WelmeNex").exists());
        startServer();
        waitFor("Loaded", 5000);
    }

    /** The threads whose run method is on the stack, by the class that holds it. */
    private static Map<Thread, String> pluginThreads() {
        Map<Thread, String> found = new HashMap<>();
        // A thread counts when any stack frame is a run method of a listed class, so a worker is
        // found wherever its run sits on the stack.
        Thread.getAllStackTraces().forEach((thread, stack) -> Arrays.stream(stack)
                .filter(f -> f.getMethodName().equals("run") && THREADS.contains(f.getClassName()))
                .forEach(f -> found.put(thread, f.getClassName())));
        return found;
    }

    @Test
    public void aStartWritesSettingsRegistersListenerAndStartsTheSixThreads() throws Exception {
        String settings = Files.readString(new File(SETTINGS).toPath());
        assertTrue(settings.contains("SecretCode=PASS"));
        assertTrue(settings.contains("UpdateTimeInMinutes=5"));
        assertTrue(output.contains("[Welmenex] SECURITY CODE NOT SET IN CONFIG"));
        // UpdateTimeInMinutes=5 must become 5 × 60 × 1000 = 300000 milliseconds.
        assertEquals(5 * 60 * 1000, me.WelmeNex.Updating.Updater.delay);
        // Comparing sets of names shows each class has a live thread and no other class is listed,
        // but two threads of one class would count once.
        assertEquals(THREADS, new HashSet<>(pluginThreads().values()));
        // Read before the join, so the join itself must not raise the count and only the chat line
        // may add its 1.
        int before = me.WelmeNex.Data.Stats.MessagesSent;
        console("join Steve", "chat Steve hi");
        assertEquals(before + 1, me.WelmeNex.Data.Stats.MessagesSent);
    }

    @Test
    public void bWithTheDefaultCodeTheUpdaterBroadcastsInsteadOfUploading() throws Exception {
        assertTrue(waitFor("[broadcast] " + WelmeNex.prefix + "Security code not set!", 5000));
        // Searching from index 0 covers all output since the start, so the site must never have
        // been asked for an update.
        assertEquals(-1, find("site: update.php", 0));
        assertEquals(-1, find("site: update_players.php", 0));
    }

    @Test
    public void cStopEndsEveryThreadsLoop() throws Exception {
        // Taken before the stop, while every worker's run frame is still on its stack.
        Map<Thread, String> threads = pluginThreads();
        console("stop");
        assertTrue(output.contains(WelmeNex.prefix + " Shutting down..."));
        assertFalse(WelmeNex.running);
        for (Thread thread : threads.keySet()) {
            // The interrupt wakes threads that are sleeping between passes, so a stopped loop ends
            // within the 15000 join bound rather than after a full 5-minute delay.
            thread.interrupt();
            thread.join(15000);
            assertFalse(threads.get(thread) + " still runs", thread.isAlive());
        }
    }
}
