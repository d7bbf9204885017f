/*
 * Starts the plugin with a code set and signs.mst already naming a sign at world 3,64,3, then
 * checks stat signs and ticket replies. It covers making, showing and breaking signs, the
 * permission checks that depend on op status, and replies from the site delivered at once or held
 * for a player who is offline. The tests share one server and one output log, so a test notes
 * output.size() before acting and searches from that mark to skip lines from earlier tests. Each
 * sign test uses its own x on row z 5, so the tests do not depend on their order.
 */
package me.WelmeNex;

import static me.WelmeNex.Harness.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.junit.BeforeClass;
import org.junit.Test;

import me.WelmeNex.Data.OverallStats;
import me.WelmeNex.Main.WelmeNex;
import me.WelmeNex.Tickets.TicketGetter;

/** Ticket replies from the site and stat signs, started with a sign already in signs.mst. */
public class TicketsAndSignsTest {
    private static final String SIGNS = "plugins/WelmeNex/signs.mst";
    private static final String TICKETS = "plugins/WelmeNex/tickets.mst";

    @BeforeClass
    public static void start() throws Exception {
        startSite();
        // Each line in the sign file is world`x`y`z, here a sign at 3,64,3 in world.
        startWithCode(SIGNS, "world`3`64`3\n");
        // The block at 3,64,3 becomes a SIGN_POST so it yields a Sign state; Steve is opped and so
        // has every permission, while Alex has none.
        console("set SIGN_POST 3 64 3", "join Steve", "op Steve", "join Alex");
    }

    private static String line2(int x, int z) {
        // Index 2 is the sign's third line, where the value shows; each call takes a fresh copy of
        // the lines, so it sees the latest update.
        return ((Sign) Bukkit.getWorld("world").getBlockAt(new Location(Bukkit.getWorld("world"), x, 64, z)).getState()).getLine(2);
    }

    /** Waits up to 5 s, two sign passes, for the sign at x 64 z to show text on line 3. */
    private static void assertShows(int x, int z, String text) throws InterruptedException {
        // 100 tries × 50 ms gives the 5 s bound; the loop ends early once the line matches.
        for (int i = 0; i < 100 && !line2(x, z).equals(ChatColor.DARK_BLUE + text); i++) {
            Thread.sleep(50);
        }
        assertEquals(ChatColor.DARK_BLUE + text, line2(x, z));
    }

    private static String file(String path) throws Exception {
        return Files.readString(new File(path).toPath());
    }

    @Test
    public void signShowsItsTotalAndBreakingItDropsIt() throws Exception {
        int mark = output.size();
        console("sign Steve 1 64 5 [welmenex]|blocks placed");
        assertTrue(find("[to Steve] " + WelmeNex.prefix + "Welmenex sign added!", mark) >= 0);
        assertTrue(file(SIGNS).contains("world`1`64`5"));
        // The plugin's own running total is the expected value, so the test does not depend on
        // blocks placed by other tests.
        assertShows(1, 5, String.valueOf(OverallStats.BlocksPlaced));
        console("place Steve STONE 9 64 9");
        // Read again after the placement, so the sign must catch up with the new total.
        assertShows(1, 5, String.valueOf(OverallStats.BlocksPlaced));
        console("break Steve 1 64 5");
        // An op breaking the sign removes its record from the file.
        assertFalse(file(SIGNS).contains("world`1`64`5"));
    }

    @Test
    public void signsShowPlayersLastDeathLastJoinAndUptime() throws Exception {
        console("sign Steve 2 64 5 [welmenex]|players online", "sign Steve 3 64 5 [WelmeNex]|Last Death",
                "sign Steve 4 64 5 [welmenex]|last join", "sign Steve 5 64 5 [welmenex]|uptime",
                "die Alex FALL", "quit Alex", "join Alex");
        assertShows(2, 5, String.valueOf(Bukkit.getOnlinePlayers().length));
        assertShows(3, 5, "Alex");
        assertShows(4, 5, "Alex");
        // Moving the start time 70 minutes back must make the next sign pass show 70 Minutes.
        WelmeNex.startTime = System.currentTimeMillis() - 70 * 60 * 1000;
        assertShows(5, 5, "70 Minutes");
    }

    @Test
    public void signFromTheFileIsUpdatedAndAnUnknownLabelIsIncorrect() throws Exception {
        // Only the block type was set for 3,64,3, so its lines are empty; the sign from the file
        // is still updated, and its missing label gives Incorrect.
        assertShows(3, 3, "Incorrect");
    }

    @Test
    public void signsNeedPermissionToCreateAndBreak() throws Exception {
        int mark = output.size();
        console("sign Alex 6 64 5 [welmenex]|blocks broken");
        assertTrue(find("[to Alex] " + WelmeNex.prefix + "You do not have permission to place Welmenex signs.", mark) >= 0);
        assertFalse(file(SIGNS).contains("world`6`64`5"));
        console("sign Steve 7 64 5 [welmenex]|blocks broken");
        int broken = OverallStats.BlocksBroken;
        console("break Alex 7 64 5");
        // The refusal is matched word for word, Mienstats included.
        assertTrue(find("[to Alex] " + WelmeNex.prefix + "You do not have permission to break Mienstats signs.", mark) >= 0);
        assertTrue(file(SIGNS).contains("world`7`64`5"));
        assertEquals(Material.SIGN_POST, Bukkit.getWorld("world").getBlockAt(new Location(Bukkit.getWorld("world"), 7, 64, 5)).getType());
        // A refused break leaves the file entry and the SIGN_POST in place and does not count as a
        // broken block.
        assertEquals(broken, OverallStats.BlocksBroken);
    }

    @Test
    public void replyReachesAnOnlinePlayerAtOnce() throws Exception {
        int mark = output.size();
        site("reply_ticket.php?player=Steve&content=On%20my%20way");
        // Called directly so the reply is fetched now rather than on the getter's own schedule.
        TicketGetter.ReturnResponses();
        assertTrue(waitFor("[to Steve] " + WelmeNex.prefix + ChatColor.AQUA + "On my way", mark, 1000));
    }

    @Test
    public void replyForAnOfflinePlayerIsKeptUntilTheyJoin() throws Exception {
        // 150 × 50 ms allows up to 7.5 s for the tickets file to appear.
        for (int i = 0; i < 150 && !new File(TICKETS).exists(); i++) {
            Thread.sleep(50); // TicketChecker makes the file 5 s after the start
        }
        site("reply_ticket.php?player=Notch&content=Fixed");
        TicketGetter.ReturnResponses();
        Thread.sleep(6000);
        // A held reply is stored as player```content.
        assertTrue(file(TICKETS).contains("Notch```Fixed"));
        int mark = output.size();
        console("join Notch");
        assertTrue(waitFor("[to Notch] " + WelmeNex.prefix + ChatColor.AQUA + "Fixed", mark, 10000));
        // Once delivered on join, the held reply is removed from the file.
        assertFalse(file(TICKETS).contains("Notch```Fixed"));
    }
}
