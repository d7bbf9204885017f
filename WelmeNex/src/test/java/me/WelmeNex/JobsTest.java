/*
 * Runs the plug-in end to end with the tracker's pass code set, covering event counting, uploads,
 * the ms and ticket commands, join and leave reports, PvP records and queued console commands.
 * start runs once for the class and leaves Steve, an operator, and Alex online. Every test
 * therefore shares one server, the static Stats, OverallStats and PlayerStats counters, and one
 * growing output list. For that reason tests compare counters as differences and take mark =
 * output.size() before acting, so find and waitFor only see lines printed afterwards.
 */
package me.WelmeNex;

import static me.WelmeNex.Harness.*;
import static org.junit.Assert.*;

import org.bukkit.Bukkit;
import org.junit.BeforeClass;
import org.junit.Test;

import me.WelmeNex.Command.CommandRunner;
import me.WelmeNex.Data.OverallStats;
import me.WelmeNex.Data.Stats;
import me.WelmeNex.Main.ServerListener;
import me.WelmeNex.Main.WelmeNex;
import me.WelmeNex.Player.PlayerStats;
import me.WelmeNex.Player.PlayerUpdater;
import me.WelmeNex.Updating.Updater;

/** Started with the site's code: counting, uploads, commands, tickets sent, joins and PvP. */
public class JobsTest {
    /**
     * Overall totals read right after startup, before any test adds events, so
     * startReadsOverallTotalsFromTheSite can check what the plug-in loaded.
     */
    private static int placedAtStart, pvpKillsAtStart;

    @BeforeClass
    public static void start() throws Exception {
        // The site has to exist before it can be seeded, and it is seeded before startWithCode so
        // the plug-in's startup read of the overall totals sees bp=7 and pda=3.
        startSite();
        site("update.php?bp=7&pda=3");
        startWithCode();
        placedAtStart = OverallStats.BlocksPlaced;
        pvpKillsAtStart = OverallStats.PlayerDiedAttack;
        // Steve is made an operator because the ms command refuses a non-operator, as Alex shows
        // in the permission test.
        console("join Steve", "op Steve", "join Alex");
    }

    /**
     * Reads a public static counter by reflection and widens it to double, so int counters and a
     * counter such as DistanceTraveled, which Updater casts to int, compare the same way.
     */
    private static double counter(Class<?> stats, String name) throws Exception {
        return ((Number) stats.getField(name).get(null)).doubleValue();
    }

    /** Runs the lines and asserts that each named counter rose in Stats and OverallStats alike. */
    private static void assertCounts(String lines, String... counters) throws Exception {
        // Two slots per counter: Stats at 2 * i and OverallStats at 2 * i + 1. For
        // {"BlocksBroken", "DiamondsFound"} the order is Stats.BlocksBroken,
        // OverallStats.BlocksBroken, Stats.DiamondsFound, OverallStats.DiamondsFound.
        double[] before = new double[counters.length * 2];
        for (int i = 0; i < counters.length; i++) {
            before[2 * i] = counter(Stats.class, counters[i]);
            before[2 * i + 1] = counter(OverallStats.class, counters[i]);
        }
        // Commands are separated by "; " so one string can set up a block or a held item before
        // the event, as in "set DIAMOND_ORE 21 64 20; break Steve 21 64 20".
        console(lines.split("; "));
        for (int i = 0; i < counters.length; i++) {
            double rise = counter(Stats.class, counters[i]) - before[2 * i];
            // The check asks for at least one rather than exactly one, because some events, such
            // as a move, can add more.
            assertTrue(lines + ": Stats." + counters[i], rise >= 1);
            // The overall total must rise by the same amount as the per-upload counter. For
            // whole-number counters the 0.5 tolerance still means an exact match.
            assertEquals(lines + ": OverallStats." + counters[i], rise, counter(OverallStats.class, counters[i]) - before[2 * i + 1], 0.5);
        }
    }

    /** Runs the lines and asserts that none of the named counters moved. */
    private static void assertNoCount(String lines, String... counters) throws Exception {
        // Only OverallStats is compared here; a rise of any size fails the check.
        double[] before = new double[counters.length];
        for (int i = 0; i < counters.length; i++) {
            before[i] = counter(OverallStats.class, counters[i]);
        }
        console(lines.split("; "));
        for (int i = 0; i < counters.length; i++) {
            assertEquals(lines + ": " + counters[i], before[i], counter(OverallStats.class, counters[i]), 0);
        }
    }

    @Test
    public void startReadsOverallTotalsFromTheSite() {
        // These are the values seeded through update.php in start.
        assertEquals(7, placedAtStart);
        assertEquals(3, pvpKillsAtStart);
    }

    @Test
    public void eachEventRaisesItsCounter() throws Exception {
        assertCounts("place Steve STONE 20 64 20", "BlocksPlaced");
        // The ore is set first, so breaking that block counts both as a broken block and as a
        // find.
        assertCounts("set DIAMOND_ORE 21 64 20; break Steve 21 64 20", "BlocksBroken", "DiamondsFound");
        assertCounts("set REDSTONE_ORE 21 64 20; break Steve 21 64 20", "RedstoneFound");
        assertCounts("set LAPIS_ORE 21 64 20; break Steve 21 64 20", "LapisFound");
        assertCounts("set COAL_ORE 21 64 20; break Steve 21 64 20", "CoalFound");
        assertCounts("set EMERALD_ORE 21 64 20; break Steve 21 64 20", "EmeraldFound");
        assertCounts("burn 22 64 20", "BlocksBurnt");
        assertCounts("chat Steve hello", "MessagesSent");
        assertCounts("die Alex DROWNING", "PlayersDied", "PlayerDiedDrowned");
        assertCounts("kill ENTITY_ATTACK", "MobsKilled");
        assertCounts("craft Steve WOOD_PICKAXE", "ItemsCrafted", "ToolsMade");
        assertCounts("toolbreak Steve", "ToolsBroke");
        assertCounts("hold Steve BREAD; click Steve right", "FoodEaten");
        assertCounts("fill Steve", "BucketsUse");
        assertCounts("hold Steve LAVA_BUCKET; empty Steve", "BucketsUse", "LavaPlaced");
        assertCounts("hold Steve WATER_BUCKET; empty Steve", "WaterPlaced");
        assertCounts("hold Steve SNOW_BALL; click Steve right", "SnowBallsThrown");
        assertCounts("hold Steve DIAMOND_SWORD; click Steve left", "SwordSwings");
        assertCounts("move Steve 3 64 4", "DistanceTraveled");
        // Three half-block steps in a row must still raise DistanceTraveled.
        assertCounts("move Steve 3 64 4.5; move Steve 3 64 5; move Steve 3 64 5.5", "DistanceTraveled");
        assertCounts("level Steve 4 5", "LevelUp");
        assertCounts("grow", "TreesGrown");
        assertCounts("lightning", "LightningStrike");
        assertCounts("smelt", "ItemsSmelted");
        assertCounts("set SNOW 23 64 20; fade 23 64 20", "SnowMelted");
        assertCounts("portal Steve", "PortalUsed");
        assertCounts("shear Steve", "SheepShaven");
        assertCounts("egg Steve", "EggsThrown");
        assertCounts("drop Steve", "ItemsDropped");
        assertCounts("shoot Steve", "ArrowsShot");
        assertCounts("enchant Steve", "ItemsEnchanted");
        assertCounts("potion Steve", "SplashPotionUsed");
        // A name never seen before counts both as a join and as a new player, and the next line
        // kicks that same player.
        assertCounts("join Newbie", "PlayersJoined", "NewPlayers");
        assertCounts("kick Newbie", "PlayersKicked");
    }

    @Test
    public void aDeathsCausePicksItsCounter() throws Exception {
        // Each death cause is paired with the counter it must raise. Both explosion causes share
        // PlayerDiedExplosion.
        String[][] causes = {{"PROJECTILE", "PlayerDiedProjectile"}, {"LAVA", "PlayerDiedLava"}, {"POISON", "PlayerDiedPoison"},
            {"FIRE", "PlayerDiedFire"}, {"SUFFOCATION", "PlayerDiedSuffocation"}, {"STARVATION", "PlayerDiedStarvation"},
            {"ENTITY_EXPLOSION", "PlayerDiedExplosion"}, {"BLOCK_EXPLOSION", "PlayerDiedExplosion"}, {"FALL", "PlayerDiedFall"},
            {"VOID", "PlayerDiedVoid"}, {"ENTITY_ATTACK", "PlayerDiedAttack"}};
        for (String[] cause : causes) {
            assertCounts("die Alex " + cause[0], "PlayersDied", cause[1]);
        }
        // MAGIC is not in the table and raises none of the four counters named.
        assertNoCount("die Alex MAGIC", "PlayerDiedAttack", "PlayerDiedFall", "PlayerDiedPoison", "PlayerDiedFire");
        // lastDeath keeps the name of the most recent player to die.
        assertEquals("Alex", ServerListener.lastDeath);
    }

    @Test
    public void mobsCountOnlyWhenKilledAndPlayersNeverCountAsMobs() throws Exception {
        assertCounts("kill PROJECTILE", "MobsKilled");
        // Mob deaths from FALL or DROWNING, and Alex killed by Steve, leave MobsKilled unchanged,
        // while ENTITY_ATTACK and PROJECTILE mob deaths raise it.
        assertNoCount("kill FALL; kill DROWNING; die Alex ENTITY_ATTACK Steve", "MobsKilled");
    }

    @Test
    public void onlyCraftedToolIdsCountAsToolsMade() throws Exception {
        assertCounts("craft Steve COMPASS", "ToolsMade");
        // A stick and a stone sword are crafted without counting as tools made, unlike
        // WOOD_PICKAXE and COMPASS.
        assertNoCount("craft Steve STICK; craft Steve STONE_SWORD", "ToolsMade");
    }

    @Test
    public void foodCountsWhenHeldAndCakeWhenClicked() throws Exception {
        // Right-clicking a cake block counts as eating even while the player holds stone.
        assertCounts("set CAKE_BLOCK 30 64 30; hold Steve STONE; click Steve right 30 64 30", "FoodEaten");
        // Left-clicking with bread, right-clicking the air with stone and right-clicking a block
        // that is not cake all leave FoodEaten unchanged.
        assertNoCount("hold Steve BREAD; click Steve left; hold Steve STONE; click Steve right; click Steve right 31 64 30", "FoodEaten");
    }

    @Test
    public void levelsCountOnlyUpward() throws Exception {
        // Going down a level or staying at the same level is not counted.
        assertNoCount("level Steve 5 4; level Steve 5 5", "LevelUp");
    }

    @Test
    public void updaterSendsTheThreeGroupsInTurnAndResetsTheirCounters() throws Exception {
        int mark = 0;
        // Six calls are two full turns of the three groups. The events come after the first turn,
        // so each shows up in the second turn's upload of its group, and mark, taken after them,
        // hides the first turn's lines.
        for (int i = 0; i < 6; i++) {
            if (i == 3) {
                console("chat Steve a", "die Alex FALL", "lightning");
                mark = output.size();
            }
            Updater.updateOnlineStats();
        }
        // Each counter is back at zero once its group has been sent.
        assertEquals(0, Stats.MessagesSent);
        assertEquals(0, Stats.PlayerDiedFall);
        assertEquals(0, Stats.LightningStrike);
        // Each group is recognised by the first counter key after pass in its query.
        int first = find("site: update.php?pass=" + SECRET + "&bp=", mark);
        int second = find("site: update.php?pass=" + SECRET + "&pu=", mark);
        int third = find("site: update.php?pass=" + SECRET + "&bbu=", mark);
        // Six calls bring group back to where it started, so its final value shows which group the
        // fourth call sent. After 2 comes 0, giving first, second, third; after 0 the order is
        // second, third, first; after 1 it is third, first, second.
        int[] order = Updater.group == 2 ? new int[] {first, second, third}
                : Updater.group == 0 ? new int[] {second, third, first} : new int[] {third, first, second};
        assertTrue(order[0] >= 0 && order[0] < order[1] && order[1] < order[2]);
        // The single chat message shows as ms=1, and the players are listed as Steve,Alex.
        assertTrue(output.get(first).contains("&ms=1&") && output.get(first).contains("&players=Steve,Alex"));
        assertTrue(output.get(second).contains("&pfa=1&"));
        // po must equal the number of players online at the moment of the upload.
        assertTrue(output.get(third).contains("&ls=1&") && output.get(third).contains("&po=" + Bukkit.getOnlinePlayers().length + "&"));
    }

    @Test
    public void msUpdateSendsAllThreeGroups() throws Exception {
        int mark = output.size();
        // ms update sends all three groups at once, between its two messages to Steve.
        console("cmd Steve ms update");
        int updating = find("[to Steve] " + WelmeNex.prefix + "Updating online stats", mark);
        int complete = find("[to Steve] " + WelmeNex.prefix + "Update complete", mark);
        assertTrue(updating >= 0 && complete > updating);
        for (String group : new String[] {"&bp=", "&pu=", "&bbu="}) {
            int sent = find("site: update.php?pass=" + SECRET + group, mark);
            assertTrue(group, sent > updating && sent < complete);
        }
    }

    @Test
    public void msRefusesWithoutPermissionFromTheConsoleAndShowsUsage() throws Exception {
        int mark = output.size();
        // Alex is not an operator, so he is refused and no upload is made.
        console("cmd Alex ms update");
        assertTrue(find("[to Alex] " + WelmeNex.prefix + "You do not have permission to use this command!", mark) >= 0);
        assertEquals(-1, find("site: update.php", mark));
        // From the console the command is refused before any upload.
        console("ms update");
        assertTrue(find("[WelmeNex] Thats command can only be used by players.", mark) >= 0);
        // ms with no argument or an unknown one prints the usage list, which includes the /update
        // line.
        for (String line : new String[] {"cmd Steve ms", "cmd Steve welmenex nothing"}) {
            mark = output.size();
            console(line);
            assertTrue(line, find("[to Steve] " + WelmeNex.prefix + "/update - updates the stats manually", mark) >= 0);
        }
    }

    @Test
    public void msTestBroadcastsThePvpKills() throws Exception {
        // Clears PvP records left by earlier tests so the broadcast holds only this test's kill.
        PlayerStats.clear();
        int mark = output.size();
        // Of the three deaths, only the one naming a killer is recorded, as "Alex,Steve,0".
        console("die Alex ENTITY_ATTACK Steve", "die Steve FALL", "die Steve ENTITY_ATTACK", "cmd Steve ms test");
        assertTrue(find("[broadcast] [\"Alex,Steve,0\"]", mark) >= 0);
    }

    @Test
    public void playerUpdaterSendsThePvpListAndStartsItOver() throws Exception {
        PlayerStats.clear();
        console("die Steve ENTITY_ATTACK Alex");
        int mark = output.size();
        // updatePlayers posts the PvP list as JSON to the site and then empties it.
        PlayerUpdater.updatePlayers();
        assertTrue(find("site: pvp [\"Steve,Alex,0\"]", mark) >= 0);
        assertEquals("[]", PlayerStats.getAsJSONString());
    }

    @Test
    public void ticketGoesToTheSite() throws Exception {
        int mark = output.size();
        // The characters ?, & and % must reach the site intact. The expected text ends with a
        // space after the last word.
        console("cmd Steve ticket I need help? & 100%");
        assertTrue(find("site: ticket from Steve: I need help? & 100% ", mark) >= 0);
        assertTrue(find("[to Steve] " + WelmeNex.prefix + "Ticket Sent! You will receive a reply in chat.", mark) >= 0);
    }

    @Test
    public void ticketWithoutTextOrFromTheConsoleIsRefused() throws Exception {
        int mark = output.size();
        // mst without text from Steve gets the usage line, and ticket from the console is refused.
        // Neither reaches add_ticket.php.
        console("cmd Steve mst", "ticket help");
        assertTrue(find("[to Steve] " + WelmeNex.prefix + "Usage: /ticket I need help!", mark) >= 0);
        assertTrue(find("[WelmeNex] Thats command can only be used by players.", mark) >= 0);
        assertEquals(-1, find("site: add_ticket.php", mark));
    }

    @Test
    public void joinAndLeaveReachTheSite() throws Exception {
        int mark = output.size();
        // Join and leave are each reported to the site with the player's name.
        console("join Zed");
        assertTrue(find("site: player_join.php?&player=Zed", mark) >= 0);
        assertTrue(find("[broadcast] Player Joined", mark) >= 0);
        assertEquals("Zed", ServerListener.lastPlayer);
        console("quit Zed");
        assertTrue(find("site: player_leave.php?&player=Zed", mark) >= 0);
        // Zed has joined before, so joining again leaves NewPlayers unchanged.
        assertNoCount("join Zed", "NewPlayers");
    }

    @Test
    public void queuedCommandsRunOnTheConsole() throws Exception {
        int mark = output.size();
        // Two commands are queued on the site. RunCommands fetches them and runs them as console
        // commands.
        site("add_command.php?command=say%20restart%20soon");
        site("add_command.php?command=kick%20Alex");
        CommandRunner.RunCommands();
        // waitFor gives the commands up to a second to show their effects.
        assertTrue(waitFor("[broadcast] [Server] restart soon", mark, 1000));
        assertTrue(waitFor("site: player_leave.php?&player=Alex", mark, 1000));
        // Alex was kicked, so he rejoins to leave him online on the shared server for the other
        // tests.
        console("join Alex");
    }
}
