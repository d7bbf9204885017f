/*
 * Reports server activity to a remote tracker through HTTP GET requests that carry WelmeNex.pass
 * in the query. sendTicket, sendPlayerJoin and sendPlayerLeave each send a single event as it
 * happens. The thread's run loop calls runUpdate every delay milliseconds, and runUpdate calls
 * updateOnlineStats, which uploads one of three groups of Stats counters per call in turn using
 * the static group field. Each upload copies its counters and then zeroes them, so the next upload
 * of that group carries only newer counts. Every request reads one response line and discards it,
 * and network failures are logged rather than thrown.
 */
package me.WelmeNex.Updating;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Data.Stats;
import me.WelmeNex.Main.WelmeNex;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Updater extends Thread {

    /**
     * Index of the group sent last, shared by every caller of updateOnlineStats. Starting at -1
     * makes the first call send group 0.
     */
    public static int group = -1;
    /**
     * Length of the rotation. The switch in updateOnlineStats has cases only for 0, 1 and 2.
     */
    public static int numOfGroups = 3;
    public static String host = "www.tracker-site.example";
    /**
     * Milliseconds that run sleeps between uploads. As a static long it is 0 until assigned.
     */
    public static long delay;

    public static void sendTicket(Player player, String content) {

        String ticket = player.getName() + "|||" + content;

        try {
            URL url = new URL("http://" + host + "/actions/add_ticket.php?"
                    + "&ticket=" + URLEncoder.encode(ticket, "UTF-8") + "&pass=" + WelmeNex.pass);

            URLConnection conn = url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);

            // Opening the input stream is what sends the request. The single line read back is
            // ignored.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();

        } catch (java.net.ConnectException e) {
            WelmeNex.log.severe("HTTP request failed due to connection error.");
        } catch (java.net.SocketTimeoutException e) {
            WelmeNex.log.severe("HTTP request failed due to timeout error.");
        } catch (java.io.FileNotFoundException e) {
            WelmeNex.log.severe("HTTP request failed due to file not found.");
        } catch (java.net.UnknownHostException e) {
            WelmeNex.log.severe("HTTP request failed due to unknown host.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPlayerJoin(Player player) {

        try {
            // The player name goes into the query as it is, after a leading empty parameter
            // created by "?&".
            URL url = new URL("http://" + host + "/actions/player_join.php?"
                    + "&player=" + player.getName() + "&pass=" + WelmeNex.pass);

            URLConnection conn = url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();

        } catch (java.net.ConnectException e) {
            WelmeNex.log.severe("HTTP request failed due to connection error.");
        } catch (java.net.SocketTimeoutException e) {
            WelmeNex.log.severe("HTTP request failed due to timeout error.");
        } catch (java.io.FileNotFoundException e) {
            WelmeNex.log.severe("HTTP request failed due to file not found.");
        } catch (java.net.UnknownHostException e) {
            WelmeNex.log.severe("HTTP request failed due to unknown host.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendPlayerLeave(Player player) {

        try {
            URL url = new URL("http://" + host + "/actions/player_leave.php?"
                    + "&player=" + player.getName() + "&pass=" + WelmeNex.pass);

            URLConnection conn = url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);

            // As in sendTicket, the response is read only to complete the request.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();

        } catch (java.net.ConnectException e) {
            WelmeNex.log.severe("HTTP request failed due to connection error.");
        } catch (java.net.SocketTimeoutException e) {
            WelmeNex.log.severe("HTTP request failed due to timeout error.");
        } catch (java.io.FileNotFoundException e) {
            WelmeNex.log.severe("HTTP request failed due to file not found.");
        } catch (java.net.UnknownHostException e) {
            WelmeNex.log.severe("HTTP request failed due to unknown host.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each pass either uploads or, while the pass value still equals the literal "PASS",
     * broadcasts a reminder to every player instead of uploading. The running flag is checked once
     * per pass, so stopping takes effect after the current sleep.
     */
    public void run() {
        while (WelmeNex.running) {
            if (!"PASS".equals(WelmeNex.pass)) {
                runUpdate();
            } else {
                Bukkit.broadcastMessage(WelmeNex.prefix + "Security code not set!");
            }
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
                // An interrupt only cuts the sleep short; it is logged and the loop goes on.
                Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
            }


        }
    }

    /**
     * One call sends only one of the three groups, so a full set of counters takes three calls.
     * The log line reports how long that one request took in milliseconds.
     */
    public static void runUpdate() {
        long time = System.currentTimeMillis();
        Updater.updateOnlineStats();

        WelmeNex.log.log(Level.INFO, "[Welmenex] Updated online stats. Took: " + (System.currentTimeMillis() - time) + " Milliseconds.");
    }

    public static void updateOnlineStats() {
        // Advances the rotation with wrap-around. From 2, 2 + 1 >= 3 resets to -1, and the
        // increment gives 0. From -1 or 0, it simply becomes 0 or 1.
        if (group + 1 >= numOfGroups) {
            group = -1;
        }
        group++;

        URL url = null;

        String comments = "";
        String players = "";
        // Builds a comma-separated name list, with the last name added outside the loop so there
        // is no trailing comma. Steve and Alex online give "Steve,Alex"; nobody online gives "".
        Player[] online = Bukkit.getOnlinePlayers();
        if (online.length >= 1) {
            for (int i = 0; i < online.length - 1; i++) {
                players += online[i].getName() + ",";
            }
            players += online[online.length - 1].getName();
        }

        // Group 0 carries the general activity counters, group 1 the death causes and world
        // events, and group 2 the remaining counters plus the online count.
        switch (group) {
            case 0:

                // The values are copied into locals before the fields are zeroed, so the upload
                // carries everything counted since this group was last sent. PlayersKicked is sent
                // under the key pl.
                int bp = Stats.BlocksPlaced;
                int bb = Stats.BlocksBroken;
                int pj = Stats.PlayersJoined;
                int pl = Stats.PlayersKicked;
                int pd = Stats.PlayersDied;
                int df = Stats.DiamondsFound;
                int mk = Stats.MobsKilled;
                int tb = Stats.ToolsBroke;
                int ms = Stats.MessagesSent;
                int ic = Stats.ItemsCrafted;
                int as = Stats.ArrowsShot;
                int rf = Stats.RedstoneFound;
                int lf = Stats.LapisFound;
                int tm = Stats.ToolsMade;
                int fe = Stats.FoodEaten;
                int bu = Stats.BucketsUse;

                // The counters are zeroed before the request is made. A failed request does not
                // restore them, so those counts are not sent again.
                Stats.BlocksBroken = 0;
                Stats.BlocksPlaced = 0;
                Stats.DiamondsFound = 0;
                Stats.ItemsCrafted = 0;
                Stats.MessagesSent = 0;
                Stats.MobsKilled = 0;
                Stats.PlayersDied = 0;
                Stats.PlayersJoined = 0;
                Stats.PlayersKicked = 0;
                Stats.ToolsBroke = 0;
                Stats.ArrowsShot = 0;
                Stats.RedstoneFound = 0;
                Stats.LapisFound = 0;
                Stats.ToolsMade = 0;
                Stats.FoodEaten = 0;
                Stats.BucketsUse = 0;

                try {
                    // comments is always empty here. players goes into the query unencoded, as
                    // built above.
                    url = new URL("http://" + host + "/actions/update.php?pass=" + WelmeNex.pass + "&bp=" + bp + "&bb=" + bb + "&pj=" + pj + "&pl=" + pl
                            + "&pd=" + pd + "&df=" + df + "&mk=" + mk + "&tb=" + tb + "&ms=" + ms + "&ic=" + ic + "&as=" + as + "&rf=" + rf + "&lf=" + lf
                            + "&tm=" + tm + "&fe=" + fe + "&bu=" + bu + "&comments=" + comments + "&players=" + players);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
                }

                break;
            case 1:

                // Same copy-then-zero pattern for the second group: the per-cause player deaths
                // together with drops, new players, throws, ores found, placed liquids, portals
                // and shearing.
                int pdd = Stats.PlayerDiedDrowned;
                int pdp = Stats.PlayerDiedProjectile;
                int pdl = Stats.PlayerDiedLava;
                int pdo = Stats.PlayerDiedPoison;
                int pdf = Stats.PlayerDiedFire;
                int pds = Stats.PlayerDiedSuffocation;
                int pst = Stats.PlayerDiedStarvation;
                int pde = Stats.PlayerDiedExplosion;
                int pfa = Stats.PlayerDiedFall;
                int pdv = Stats.PlayerDiedVoid;
                int pda = Stats.PlayerDiedAttack;
                int bd = Stats.ItemsDropped;
                int np = Stats.NewPlayers;
                int st = Stats.SnowBallsThrown;
                int pss = Stats.SwordSwings;
                int cf = Stats.CoalFound;
                int ef = Stats.EmeraldFound;
                int lp = Stats.LavaPlaced;
                int wp = Stats.WaterPlaced;
                int pu = Stats.PortalUsed;
                int et = Stats.EggsThrown;
                int ss = Stats.SheepShaven;


                Stats.PortalUsed = 0;
                Stats.EggsThrown = 0;
                Stats.SheepShaven = 0;
                Stats.CoalFound = 0;
                Stats.EmeraldFound = 0;
                Stats.LavaPlaced = 0;
                Stats.WaterPlaced = 0;

                Stats.ItemsDropped = 0;
                Stats.NewPlayers = 0;
                Stats.SnowBallsThrown = 0;
                Stats.SwordSwings = 0;
                Stats.PlayerDiedDrowned = 0;
                Stats.PlayerDiedProjectile = 0;
                Stats.PlayerDiedLava = 0;
                Stats.PlayerDiedPoison = 0;
                Stats.PlayerDiedFire = 0;
                Stats.PlayerDiedSuffocation = 0;
                Stats.PlayerDiedStarvation = 0;
                Stats.PlayerDiedExplosion = 0;
                Stats.PlayerDiedFall = 0;
                Stats.PlayerDiedVoid = 0;
                Stats.PlayerDiedAttack = 0;

                // The keys in this query follow their own order, not the order of the locals
                // above.
                try {
                    url = new URL("http://" + host + "/actions/update.php?pass=" + WelmeNex.pass
                            + "&pu=" + pu + "&et=" + et + "&ss=" + ss + "&cf=" + cf + "&ef=" + ef + "&pdo=" + pdo + "&lp=" + lp + "&bd=" + bd + "&np=" + np
                            + "&st=" + st + "&wp=" + wp + "&pss=" + pss + "&pdd=" + pdd + "&pdp=" + pdp + "&pdl=" + pdl + "&pdf=" + pdf + "&pds=" + pds + "&pst=" + pst
                            + "&pde=" + pde + "&pfa=" + pfa + "&pdv=" + pdv + "&pda=" + pda + "&comments=" + comments + "&players=" + players);
                } catch (MalformedURLException ex) {
                    Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
                }

                break;
            case 2:
                int bbu = Stats.BlocksBurnt;
                int ie = Stats.ItemsEnchanted;
                int spu = Stats.SplashPotionUsed;
                // The cast drops the fraction, so 12.9 is sent as 12. The field is then zeroed, so
                // the dropped part is not carried into the next upload.
                int dt = (int) Stats.DistanceTraveled;
                int lu = Stats.LevelUp;
                int tg = Stats.TreesGrown;
                int ls = Stats.LightningStrike;
                int is = Stats.ItemsSmelted;
                int sm = Stats.SnowMelted;
                // po is a live count of players online, not a counter, so nothing is reset for it.
                int po = online.length;

                Stats.SnowMelted = 0;
                Stats.ItemsSmelted = 0;
                Stats.LightningStrike = 0;
                Stats.TreesGrown = 0;
                Stats.LevelUp = 0;
                Stats.DistanceTraveled = 0;
                Stats.SplashPotionUsed = 0;
                Stats.ItemsEnchanted = 0;
                Stats.BlocksBurnt = 0;

                try {
                    url = new URL("http://" + host + "/actions/update.php?pass=" + WelmeNex.pass + "&bbu=" + bbu + "&ie=" + ie + "&spu=" + spu + "&dt=" + dt + "&lu=" + lu + "&tg=" + tg + "&ls=" + ls + "&is=" + is + "&sm=" + sm + "&po=" + po + "&comments=" + comments + "&players=" + players);

                } catch (MalformedURLException ex) {
                    Logger.getLogger(WelmeNex.class.getName()).log(Level.SEVERE, null, ex);
                }
                break;
        }

        try {

            // Sends whichever group's URL the switch built, with the same timeouts and error
            // handling as the single-event methods.
            URLConnection conn = url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();

        } catch (java.net.ConnectException e) {
            WelmeNex.log.severe("HTTP request failed due to connection error.");
        } catch (java.net.SocketTimeoutException e) {
            WelmeNex.log.severe("HTTP request failed due to timeout error.");
        } catch (java.io.FileNotFoundException e) {
            WelmeNex.log.severe("HTTP request failed due to file not found.");
        } catch (java.net.UnknownHostException e) {
            WelmeNex.log.severe("HTTP request failed due to unknown host.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
