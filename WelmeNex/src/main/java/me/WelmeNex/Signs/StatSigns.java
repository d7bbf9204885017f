/*
 * Keeps a set of sign blocks showing live server totals. A background thread waits, has the
 * server's main thread read the saved coordinates into the static location list, then keeps
 * queuing updateSigns on the main thread while WelmeNex.running is true. addLocation and
 * RemoveLocation change both that list and the text file the loader reads, where each line is
 * world`x`y`z; isSameLocation compares one such line with a Location. updateSigns reads each
 * sign's second line as a stat label and writes the matching value from OverallStats,
 * ServerListener or the server onto the third line.
 */
package me.WelmeNex.Signs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Data.OverallStats;
import me.WelmeNex.Main.WelmeNex;
import me.WelmeNex.Main.ServerListener;
import me.WelmeNex.Tickets.TicketGetter;
import me.WelmeNex.Updating.Updater;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

/**
 * This thread has the server's main thread load the sign locations from plugins/WelmeNex/signs.mst
 * and then refresh each sign every two seconds. The static location list is shared with
 * addLocation and RemoveLocation.
 */
public class StatSigns extends Thread {

    /**
     * Splits a stored line on backticks and builds a Location from the first four fields: the
     * world name and then integer x, y and z. A line with fewer than four fields gives false, and
     * any extra fields are ignored. Integer.parseInt throws NumberFormatException for a
     * non-integer field, and nothing here catches it. The stored values are whole numbers, so a
     * loc with a fractional coordinate is not equal to them.
     */
    private static boolean isSameLocation(String s, Location loc) {

        String[] args = s.split("`");

        if (args.length >= 4) {

            String world = args[0];
            String x = args[1];
            String y = args[2];
            String z = args[3];

            // Bukkit.getWorld gives null when no loaded world has that name, so such a line only
            // matches a loc whose world is also null.
            Location sloc = new Location(Bukkit.getWorld(world),
                    Integer.parseInt(x),
                    Integer.parseInt(y),
                    Integer.parseInt(z));

            if (sloc.equals(loc)) {
                return true;
            }
        }
        return false;
    }
    //Stores all sign locations
    private static ArrayList<Location> locations = new ArrayList();
    /**
     * The plugin whose scheduler run uses to move work onto the main thread.
     */
    public WelmeNex welmenex;

    /**
     * Only stores the plugin; nothing is loaded or scheduled until the thread is started.
     */
    public StatSigns(WelmeNex welmenex) {
        this.welmenex = welmenex;
    }

    //Adds a loction to "locations" and the welmenex file
    public static void addLocation(Location loc, Player p) {

        // The location joins the in-memory list once, before the file is checked.
        if (!locations.contains(loc)) {
            locations.add(loc);
        }

        //check if it is already has been set in file
        try {
            // Creating an empty file first means the FileReader below finds a file on first use.
            // createNewFile needs the plugins/WelmeNex folder to exist already.
            File file = new File("plugins/WelmeNex/signs.mst");
            if (!file.exists()) {
                file.createNewFile();
            }

            ArrayList<String> lines = new ArrayList();

            // The whole file must be read and closed before the writer opens it, because opening a
            // FileWriter empties the file.
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try {
                String line = "";
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }

            } finally {
                br.close();
            }

            // Built from block coordinates, so a sign at 10.7, 64, -5.2 in world "world" is stored
            // as "world`10`64`-5" (getBlockX floors, so -5.2 becomes -6 and the line is actually
            // "world`10`64`-6").
            String newLoc = loc.getWorld().getName()
                    + "`"
                    + loc.getBlockX()
                    + "`"
                    + loc.getBlockY()
                    + "`"
                    + loc.getBlockZ();

            // Set while the old lines are written back, so the append decision at the end sees
            // every stored line.
            boolean alreadyExists = false;

            //File exists... write lines to the file
            BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/signs.mst"));
            // The writer opened just above truncated the file, so every line read earlier is
            // written back here, each followed by a newline, before any new entry is added.
            for (int i = 0; i < lines.size(); i++) {
                out.write(lines.get(i));
                out.newLine();

                //after writing each line we check if it is the same as the location
                if (isSameLocation(lines.get(i), loc)) {
                    //yes - sign location is already stored
                    alreadyExists = true;
                }
            }

            // The new entry is written without a trailing newline. The next rewrite adds one after
            // every existing line, so the file stays one entry per line.
            if (!alreadyExists) {
                //append correct information
                out.write(newLoc);
                //inform players
                if (p != null) {
                    p.sendMessage(WelmeNex.prefix + "Welmenex sign added!");
                }
            } else {
                if (p != null) {
                    p.sendMessage(WelmeNex.prefix + "Location is already a sign!");
                }
            }
            //Dont forget to close writer
            out.close();

        } catch (IOException ex) {
            Logger.getLogger(StatSigns.class.getName()).log(Level.SEVERE, null, ex);
        }



    }

    //Remove a loction from "locations" and the welmenex file
    public static void RemoveLocation(Location loc) {

        // ArrayList.remove drops only the first equal entry. Any duplicate that loadSignsFromFile
        // added stays in the list.
        locations.remove(loc);

        try {
            File file = new File("plugins/WelmeNex/signs.mst");
            if (!file.exists()) {
                file.createNewFile();
            }

            //Read the current line and add to array if the line is not equal to the location specified
            ArrayList<String> lines = new ArrayList();

            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try {
                String line = "";
                while ((line = br.readLine()) != null) {

                    // Every matching line is skipped, so duplicates in the file are all removed at
                    // once.
                    if (!isSameLocation(line, loc)) {
                        lines.add(line);
                    }
                }

            } finally {
                br.close();
            }

            //File exists... write lines to the file
            BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/signs.mst"));
            // The file was read in full before this writer opened it, so only the filtered lines
            // survive.
            for (int i = 0; i < lines.size(); i++) {
                out.write(lines.get(i));
                out.newLine();
            }

            out.close(); //Stream needs to be closed to write changes

        } catch (IOException ex) {
            Logger.getLogger(StatSigns.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads every line, then turns each line that has at least four backtick fields into a
     * Location and appends it to the shared list. run only calls this through the main-thread
     * scheduler, and it adds without clearing the list first.
     */
    private void loadSignsFromFile() {
        //Loads signs from WelmeNex file
        try {
            File file = new File("plugins/WelmeNex/signs.mst");

            // Creates an empty file on first start, so the loader reads zero lines instead of
            // failing.
            if (!file.exists()) {
                file.createNewFile();
            }

            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));

            try {
                String line = "";
                ArrayList<String> lines = new ArrayList();

                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }

                for (int i = 0; i < lines.size(); i++) {

                    String[] args = lines.get(i).split("`");

                    if (args.length >= 4) {

                        String world = args[0];
                        String x = args[1];
                        String y = args[2];
                        String z = args[3];

                        // A line naming a world that is not loaded gives a Location with a null
                        // world. It stays in the list, and updateSigns skips it on every pass.
                        Location loc = new Location(Bukkit.getWorld(world),
                                Integer.parseInt(x),
                                Integer.parseInt(y),
                                Integer.parseInt(z));

                        //Add location to list
                        locations.add(loc);
                    }
                }
            } finally {
                // Inside finally, so the count is logged even when parsing stops partway. The
                // count is the whole list size, which includes any locations addLocation added
                // before the load ran.
                br.close();
                //Informs the console of sign loading
                WelmeNex.log.log(Level.INFO, "[Welmenex] Loaded " + locations.size() + " signs from file");
            }
        } catch (IOException ex) {
            Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Updates all sign locations - 2 seconds
    @Override
    public void run() {

        //Wait 1 second
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(StatSigns.class.getName()).log(Level.SEVERE, null, ex);
        }
        //Loads signs from WelmeNex file, on the main thread like every other use of the list
        welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, this::loadSignsFromFile, 0L);

        //Wait 1 second
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(StatSigns.class.getName()).log(Level.SEVERE, null, ex);
        }
        try {


            //Holds the thread while running is true
            while (WelmeNex.running) {

                // Each pass queues a new task and does not check whether the previous one has
                // finished. The main thread runs them in order.
                welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, this::updateSigns, 0L); //Updates each sign specified, on the main thread

                //Wait 2 seconds before updating again
                try {
                    // An interrupt only ends this sleep. It is logged, and the loop continues
                    // while running stays true.
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } catch (NullPointerException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ThreadDeath ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
            start();
        } catch (IndexOutOfBoundsException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    //Updates all signs
    public void updateSigns() {

        if (locations == null) {
            return;
        }

        //Loop through all sign locations
        for (int i = 0; i < locations.size(); i++) {

            Location loc = locations.get(i);

            //Gets a world from location
            World world = loc.getWorld();

            if (world == null) {
                continue;
            }

            //Get block from loc
            Block b = world.getBlockAt(loc);

            if (b == null) {
                continue;
            }

            // Only these three materials are handled. Any other block at a stored location is left
            // unchanged.
            if (b.getType() == Material.SIGN
                    || b.getType() == Material.WALL_SIGN
                    || b.getType() == Material.SIGN_POST) {

                //Check if object is a sign state before casting
                if (b.getState() instanceof Sign) {

                    Sign sign = (Sign) b.getState();

                    // Sign lines count from zero, so this is the second line, which holds the stat
                    // label.
                    String type = sign.getLine(1);



                    // Colour codes are stripped before the label is compared, so a label written
                    // as aqua "Blocks Broken" still matches "blocks broken" through
                    // equalsIgnoreCase.
                    type = ChatColor.stripColor(type);

                    // Each label, or each of its aliases in the branches below, selects one
                    // counter, which is turned into text by concatenating it with an empty string.
                    // For example, a BlocksBroken of 4521 makes the third line read "4521".
                    if (type.equalsIgnoreCase("blocks broken")) {
                        sign.setLine(2, OverallStats.BlocksBroken + "");
                    } else if (type.equalsIgnoreCase("players joined")) {

                        sign.setLine(2, OverallStats.PlayersJoined + "");

                    } else if (type.equalsIgnoreCase("players died")) {

                        sign.setLine(2, OverallStats.PlayersDied + "");

                    } else if (type.equalsIgnoreCase("blocks placed")) {

                        sign.setLine(2, OverallStats.BlocksPlaced + "");

                    } else if (type.equalsIgnoreCase("arrows shot")) {

                        sign.setLine(2, OverallStats.ArrowsShot + "");

                    } else if (type.equalsIgnoreCase("coal found")) {

                        sign.setLine(2, OverallStats.CoalFound + "");

                    } else if (type.equalsIgnoreCase("blocks burnt")) {

                        sign.setLine(2, OverallStats.BlocksBurnt + "");

                    } else if (type.equalsIgnoreCase("buckets used")) {

                        sign.setLine(2, OverallStats.BucketsUse + "");

                    } else if (type.equalsIgnoreCase("water placed")) {

                        sign.setLine(2, OverallStats.WaterPlaced + "");

                    } else if (type.equalsIgnoreCase("diamonds found")) {

                        sign.setLine(2, OverallStats.DiamondsFound + "");

                    } else if (type.equalsIgnoreCase("distance moved")
                            || type.equalsIgnoreCase("total travelled")) {

                        // Distance is rounded to a whole number, so a total of 1234.6 is shown as
                        // 1235.
                        sign.setLine(2, Math.round(OverallStats.DistanceTraveled) + "");

                    } else if (type.equalsIgnoreCase("eggs thrown")) {

                        sign.setLine(2, OverallStats.EggsThrown + "");

                    } else if (type.equalsIgnoreCase("emeralds found")) {

                        sign.setLine(2, OverallStats.EmeraldFound + "");

                    } else if (type.equalsIgnoreCase("food eaten")) {

                        sign.setLine(2, OverallStats.FoodEaten + "");

                    } else if (type.equalsIgnoreCase("items crafted")) {

                        sign.setLine(2, OverallStats.ItemsCrafted + "");

                    } else if (type.equalsIgnoreCase("items dropped")) {

                        sign.setLine(2, OverallStats.ItemsDropped + "");

                    } else if (type.equalsIgnoreCase("items enchanted")) {

                        sign.setLine(2, OverallStats.ItemsEnchanted + "");

                    } else if (type.equalsIgnoreCase("items smelted")) {

                        sign.setLine(2, OverallStats.ItemsSmelted + "");

                    } else if (type.equalsIgnoreCase("lapis found")) {

                        sign.setLine(2, OverallStats.LapisFound + "");

                    } else if (type.equalsIgnoreCase("lava placed")) {

                        sign.setLine(2, OverallStats.LavaPlaced + "");

                    } else if (type.equalsIgnoreCase("level ups")) {

                        sign.setLine(2, OverallStats.LevelUp + "");

                    } else if (type.equalsIgnoreCase("lightning")) {

                        sign.setLine(2, OverallStats.LightningStrike + "");

                    } else if (type.equalsIgnoreCase("Messages Sent")) {

                        sign.setLine(2, OverallStats.MessagesSent + "");

                    } else if (type.equalsIgnoreCase("trees grown")) {

                        sign.setLine(2, OverallStats.TreesGrown + "");

                    } else if (type.equalsIgnoreCase("Tools made")) {

                        sign.setLine(2, OverallStats.ToolsMade + "");

                    } else if (type.equalsIgnoreCase("Tools broke")
                            || type.equalsIgnoreCase("Tools broken")) {

                        sign.setLine(2, OverallStats.ToolsBroke + "");

                    } else if (type.equalsIgnoreCase("sword swings")) {

                        sign.setLine(2, OverallStats.SwordSwings + "");

                    } else if (type.equalsIgnoreCase("splash potions")
                            || type.equalsIgnoreCase("potions thrown")) {

                        sign.setLine(2, OverallStats.SplashPotionUsed + "");

                    } else if (type.equalsIgnoreCase("snow melted")) {

                        sign.setLine(2, OverallStats.SnowMelted + "");

                    } else if (type.equalsIgnoreCase("Unique players")
                            || type.equalsIgnoreCase("new players")) {

                        sign.setLine(2, OverallStats.NewPlayers + "");

                    } else if (type.equalsIgnoreCase("portal uses")) {

                        sign.setLine(2, OverallStats.PortalUsed + "");

                    } else if (type.equalsIgnoreCase("snowball thrown")
                            || type.equalsIgnoreCase("snowballs")
                            || type.equalsIgnoreCase("snow thrown")) {

                        sign.setLine(2, OverallStats.SnowBallsThrown + "");

                    } else if (type.equalsIgnoreCase("mobs killed")) {

                        sign.setLine(2, OverallStats.MobsKilled + "");

                    } else if (type.equalsIgnoreCase("pvp kills")) {

                        sign.setLine(2, OverallStats.PlayerDiedAttack + "");

                    } else if (type.equalsIgnoreCase("players drowned")) {

                        sign.setLine(2, OverallStats.PlayerDiedDrowned + "");

                    } else if (type.equalsIgnoreCase("explosion kills")) {

                        sign.setLine(2, OverallStats.PlayerDiedExplosion + "");

                    } else if (type.equalsIgnoreCase("players fell")) {

                        sign.setLine(2, OverallStats.PlayerDiedFall + "");

                    } else if (type.equalsIgnoreCase("players burnt")
                            || type.equalsIgnoreCase("fire deaths")) {
                        sign.setLine(2, OverallStats.PlayerDiedFire + "");
                    } else if (type.equalsIgnoreCase("lava deaths")) {

                        sign.setLine(2, OverallStats.PlayerDiedLava + "");

                    } else if (type.equalsIgnoreCase("player poisoned")
                            || type.equalsIgnoreCase("poison kills")
                            || type.equalsIgnoreCase("players poison")) {

                        sign.setLine(2, OverallStats.PlayerDiedPoison + "");

                    } else if (type.equalsIgnoreCase("players starved")) {

                        sign.setLine(2, OverallStats.PlayerDiedStarvation + "");

                    } else if (type.equalsIgnoreCase("suffocations")) {

                        sign.setLine(2, OverallStats.PlayerDiedSuffocation + "");

                    } else if (type.equalsIgnoreCase("void deaths")) {

                        sign.setLine(2, OverallStats.PlayerDiedVoid + "");

                    } else if (type.equalsIgnoreCase("sheep shaven")) {

                        sign.setLine(2, OverallStats.SheepShaven + "");
                    } else if (type.equalsIgnoreCase("redstone found")) {
                        sign.setLine(2, OverallStats.RedstoneFound + "");
                    } else if (type.equalsIgnoreCase("players kicked")) {
                        sign.setLine(2, OverallStats.PlayersKicked + "");
                    } else if (type.equalsIgnoreCase("players online")
                            || type.equalsIgnoreCase("online players")
                            || type.equalsIgnoreCase("players")) {
                        // In the Bukkit API used here, getOnlinePlayers returns an array, so its
                        // length is the count of players online.
                        sign.setLine(2, Bukkit.getOnlinePlayers().length + "");
                    } else if (type.equalsIgnoreCase("last death")) {

                        // The value is written as it is stored in ServerListener, with no
                        // formatting.
                        sign.setLine(2, ServerListener.lastDeath);

                    } else if (type.equalsIgnoreCase("last join")
                            || type.equalsIgnoreCase("most recent")
                            || type.equalsIgnoreCase("last player")) {

                        sign.setLine(2, ServerListener.lastPlayer);

                    } else if (type.equalsIgnoreCase("uptime")
                            || type.equalsIgnoreCase("online for")) {

                        // The elapsed time since WelmeNex.startTime, in milliseconds, is passed
                        // to formatTime.
                        sign.setLine(2,
                                formatTime(System.currentTimeMillis()
                                - WelmeNex.startTime));

                    } else {
                        // Any label that matches none of the branches above gives this text, so
                        // every branch leaves the third line set.
                        sign.setLine(2, "Incorrect");
                    }

                    //Colour lines
                    sign.setLine(0, ChatColor.AQUA + ChatColor.stripColor(sign.getLine(0)));
                    // The label is left uncoloured, so the next pass compares the same plain text.
                    sign.setLine(1, ChatColor.stripColor(sign.getLine(1)));
                    sign.setLine(2, ChatColor.DARK_BLUE + sign.getLine(2));

                    //Updates sign
                    sign.update();
                }
            }
        }
    }

    //Format the time to an easier readable format
    private String formatTime(long l) {
        // Picks the largest unit whose truncated count is at least 2. For example, 150000 ms gives
        // 2 minutes and prints "2 Minutes", while 119999 ms gives 1 minute and prints "119
        // Seconds".
        long days, hours, minutes, seconds;

        // Each value is the full elapsed time in its own unit, not what is left after the larger
        // units. For example, 3 hours gives hours 3 and minutes 180.
        days = l / 1000 / 60 / 60 / 24;
        hours = l / 1000 / 60 / 60;
        minutes = l / 1000 / 60;
        seconds = l / 1000;

        // Because each check is "less than 2", up to 47 hours are shown in hours and up to 119
        // minutes in minutes before the next larger unit takes over.
        if (days < 2) {
            if (hours < 2) {
                if (minutes < 2) {
                    return seconds + " Seconds";
                } else {
                    return minutes + " Minutes";
                }
            } else {
                return hours + " Hours";
            }
        } else {
            return days + " Days";
        }
    }
}
