/*
 * Keeps a list of sign block locations in memory and in a backtick-separated text file, and
 * regularly rewrites those signs to show server-wide counters. addLocation and RemoveLocation
 * change the static list and rewrite the file straight away. loadSignsFromFile fills the list from
 * the file after the thread starts. run sleeps and schedules work, so loading and each refresh
 * pass run as tasks on the server's main thread. There, updateSigns reads the label on each sign
 * and writes the matching value from OverallStats, ServerListener or the clock. The static list is
 * the state shared by the static editing methods and the instance that refreshes the signs.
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
 * Keeps the sign locations in a static list and in signs.mst, one entry per line as world`x`y`z.
 * Run as a thread, it refreshes every listed sign every two seconds while WelmeNex.running is
 * true.
 */
public class SignManager extends Thread {

    /**
     * Shared by every instance and by the static add and remove methods, and walked by updateSigns
     * on each pass. addLocation checks contains before adding, but loadSignsFromFile appends one
     * entry per valid file line with no such check.
     */
    private static ArrayList<Location> locations = new ArrayList<Location>();
    /**
     * Plugin instance handed to the scheduler in run, so the scheduled tasks belong to it.
     */
    public WelmeNex welmenex;
    
    /**
     * Parses one file line and tells whether it names the same block as loc. For example,
     * "world`10`64`-6" splits into four parts and becomes a Location in the world named "world" at
     * 10, 64, -6, which is then compared with loc through Location.equals. Lines with fewer than
     * four parts return false. A part that is not an integer makes parseInt throw
     * NumberFormatException to the caller.
     */
    private static boolean isSameLocation(String s, Location loc)
    {
        String args[] = s.split("`");
        if (args.length >= 4) {
            String world = args[0]; // worldname
            String x = args[1]; // x
            String y = args[2]; // y
            String z = args[3]; // z
            // Bukkit.getWorld returns null for a world that is not loaded, so such a line builds a
            // Location with a null world.
            Location sloc = new Location(Bukkit.getWorld(world), Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
            if (sloc.equals(loc))
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Only stores the plugin; nothing is loaded or refreshed until the thread is started.
     */
    public SignManager(WelmeNex welmenex)
    {
        this.welmenex = welmenex;
    }
    

    /**
     * Registers loc as a sign in memory and in the file, and tells p the outcome when p is not
     * null; pass null for a silent add. The list is checked with contains, while the file is
     * checked separately, line by line. The message sent depends only on what the file already
     * held.
     */
    public static void addLocation(Location loc, Player p)
    {
        if (!locations.contains(loc))
        {
            locations.add(loc);
        }
        try
        {
            // The path is relative to the server's working directory. Creating the file first lets
            // the reader below open it even on the very first add.
            File file = new File("plugins/WelmeNex/signs.mst");
            if(!file.exists())
            {
                file.createNewFile();
            }
            // The whole file is read into memory before any writing, because opening the
            // FileWriter below truncates the file. Writing first would lose every stored entry.
            ArrayList<String> lines = new ArrayList<String>();
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try
            {
                String line = "";
                while((line = br.readLine()) != null)
                {
                    lines.add(line);
                }
            }
            finally
            {
                br.close();
            }
            // Stores block coordinates, so a location at x 10.7 and z -5.2 is saved as 10 and -6,
            // since getBlockX and getBlockZ round down.
            String newLoc = loc.getWorld().getName() + "`" + loc.getBlockX() + "`" + loc.getBlockY() + "`" + loc.getBlockZ();
            boolean alreadyExists = false;
            // Each old line is written back followed by a newline and compared with loc on the
            // way. The new entry is appended only when no line matched, and it gets no trailing
            // newline. The next rewrite adds a newline after it, which keeps the entries on
            // separate lines.
            BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/signs.mst"));
            for (int i = 0; i < lines.size(); i++)
            {
                out.write(lines.get(i));
                out.newLine();
                if (isSameLocation(lines.get(i), loc))
                {
                    alreadyExists = true;
                }
            }
            if (!alreadyExists)
            {
                out.write(newLoc);
                if (p != null)
                {
                    p.sendMessage(WelmeNex.prefix + "Welmenex sign added!");
                }
            }
            else
            {
                if (p != null)
                {
                    p.sendMessage(WelmeNex.prefix + "Location is already a sign!");
                }
            }
            // Closing flushes the buffered writer; until then the file stays as truncated by the
            // FileWriter.
            out.close();
        }
        catch(IOException ex)
        {
            // On an I/O failure the change to the in-memory list made above remains, so the list
            // and the file can differ until a later rewrite succeeds.
            Logger.getLogger(SignManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    
    /**
     * Drops loc from the list, matched with Location.equals, and rewrites the file without any
     * line that names the same block, so duplicate lines for one block all go. Lines that
     * isSameLocation rejects for having fewer than four parts are kept as they are.
     */
    public static void RemoveLocation(Location loc)
    {
        locations.remove(loc);
        try
        {
            File file = new File("plugins/WelmeNex/signs.mst");
            if(!file.exists())
            {
                file.createNewFile();
            }
            // Filtering happens while reading. The writer is opened only after the reader is
            // closed, since FileWriter truncates the file when it opens.
            ArrayList<String> lines = new ArrayList<String>();
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try
            {
                String line = "";
                
                while((line = br.readLine()) != null)
                {
                    if (!isSameLocation(line, loc))
                    {
                        lines.add(line);
                    } 
                }
            }
            finally
            {
                br.close();
            }
            // Every kept line is written back with a trailing newline; if nothing is kept, the
            // file is left empty.
            BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/signs.mst"));
            for (int i = 0; i < lines.size(); i++)
            {
                out.write(lines.get(i));
                out.newLine();
            }
            out.close();
        }
        catch(IOException ex)
        {
            Logger.getLogger(SignManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Fills the static list from the file, one Location per line that has at least four
     * backtick-separated parts; shorter lines are skipped. It is scheduled once by run, as a
     * main-thread task, and appends to whatever the list already holds, so locations added earlier
     * through addLocation can appear twice. A world that is not loaded at that moment gives a
     * Location with a null world, which updateSigns skips.
     */
    private void loadSignsFromFile()
    {
        try
        {
            File file = new File("plugins/WelmeNex/signs.mst");
            if(!file.exists())
            {
                file.createNewFile();
            }
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try
            {
                String line = "";
                ArrayList<String> lines = new ArrayList<String>();
                while((line = br.readLine()) != null)
                {
                    lines.add(line);
                }
                for (int i = 0; i < lines.size(); i++)
                {
                    String args[] = lines.get(i).split("`");
                    if (args.length >= 4)
                    {
                        String world = args[0]; // worldname
                        String x = args[1]; // x
                        String y = args[2]; // y
                        String z = args[3]; // z
                        Location loc = new Location(Bukkit.getWorld(world), Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
                        locations.add(loc);
                    }
                }
            }
            finally
            {
                br.close();
                // Runs in finally, so the count is logged even when reading stops early. It
                // reports the size of the whole list, which can include entries that did not come
                // from this read.
                WelmeNex.log.log(Level.INFO, "[Welmenex] Loaded " + locations.size() + " signs from file");
            }
        }
        catch(IOException ex)
        {
            Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    @Override
    public void run()
    {
        // One second passes before the load is scheduled and another before the loop starts, so
        // the first refresh pass is queued about two seconds after start.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(SignManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The list and the world are used on the server's main thread only.
        welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, this::loadSignsFromFile, 0L);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ex) {
            Logger.getLogger(SignManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        try
        {
            // The flag is checked once per pass, so the loop ends at the first check after it
            // turns false.
            while (WelmeNex.running) 
            {
                // A delay of 0 runs the task on the next server tick. Blocks are touched only from
                // that task, never from this thread, and a new pass is queued after each
                // two-second sleep.
                welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, this::updateSigns, 0L);
                
                try {
                    // An interrupt only cuts the current wait short and is logged; the loop then
                    // continues with the next pass.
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
    /**
     * One refresh pass over every listed location. A location is updated only when its world is
     * loaded, its block is one of the three sign materials and its state is a Sign. The second
     * line (index 1), with color codes removed, is the label. It is matched, ignoring case,
     * against the names below, and the third line (index 2) is set to the matching value.
     */
    public void updateSigns()
    {
        if (locations == null)
        {
            return;
        }
        for (int i = 0; i < locations.size(); i++)
        {
            Location loc = locations.get(i);
            World world = loc.getWorld();
            if (world != null)
            {
                Block block = world.getBlockAt(loc);
                if (block != null)
                {
                    // A listed block that is no longer a sign is skipped but stays in the list, so
                    // it is updated again if a sign is later placed at that spot.
                    if (block.getType() == Material.SIGN || block.getType() == Material.WALL_SIGN || block.getType() == Material.SIGN_POST)
                    {
                        if (block.getState() instanceof Sign)
                        {
                            // block is a sign!
                            Sign sign = (Sign)block.getState();
                            // Now figure out what it needs to be
                            String type = sign.getLine(1);
                            type = ChatColor.stripColor(type);
                            // Some branches accept more than one label, such as "distance moved"
                            // and "total travelled". Since equalsIgnoreCase is used, "Messages
                            // Sent" and "messages sent" match alike, and the first matching branch
                            // wins.
                            if (type.equalsIgnoreCase("blocks broken"))
                            {
                                sign.setLine(2, OverallStats.BlocksBroken+"");
                            }
                            else if (type.equalsIgnoreCase("players joined"))
                            {
                                sign.setLine(2, OverallStats.PlayersJoined + "");
                            } 
                            else if (type.equalsIgnoreCase("players died"))
                            {
                                sign.setLine(2, OverallStats.PlayersDied + "");
                            } 
                            else if (type.equalsIgnoreCase("blocks placed"))
                            {
                                sign.setLine(2, OverallStats.BlocksPlaced + "");
                            } 
                            else if (type.equalsIgnoreCase("arrows shot"))
                            {
                                sign.setLine(2, OverallStats.ArrowsShot + "");
                            } 
                            else if (type.equalsIgnoreCase("coal found"))
                            {
                                sign.setLine(2, OverallStats.CoalFound + "");
                            } 
                            else if (type.equalsIgnoreCase("blocks burnt"))
                            {
                                sign.setLine(2, OverallStats.BlocksBurnt + "");
                            } 
                            else if (type.equalsIgnoreCase("buckets used"))
                            {
                                sign.setLine(2, OverallStats.BucketsUse + "");
                            } 
                            else if (type.equalsIgnoreCase("water placed"))
                            {
                                sign.setLine(2, OverallStats.WaterPlaced + "");
                            } 
                            else if (type.equalsIgnoreCase("diamonds found"))
                            {
                                sign.setLine(2, OverallStats.DiamondsFound + "");
                            } 
                            else if (type.equalsIgnoreCase("distance moved") || type.equalsIgnoreCase("total travelled"))
                            {
                                // Math.round turns the travelled distance into a whole number, so
                                // 12.5 shows as 13.
                                long st = Math.round(OverallStats.DistanceTraveled);
                                sign.setLine(2, st+"");
                            } 
                            else if (type.equalsIgnoreCase("eggs thrown"))
                            {
                                sign.setLine(2, OverallStats.EggsThrown + "");
                            } 
                            else if (type.equalsIgnoreCase("emeralds found"))
                            {
                                sign.setLine(2, OverallStats.EmeraldFound + "");
                            } 
                            else if (type.equalsIgnoreCase("food eaten"))
                            {
                                sign.setLine(2, OverallStats.FoodEaten + "");
                            } 
                            else if (type.equalsIgnoreCase("items crafted"))
                            {
                                sign.setLine(2, OverallStats.ItemsCrafted + "");
                            } 
                            else if (type.equalsIgnoreCase("items dropped"))
                            {
                                sign.setLine(2, OverallStats.ItemsDropped + "");
                            } 
                            else if (type.equalsIgnoreCase("items enchanted"))
                            {
                                sign.setLine(2, OverallStats.ItemsEnchanted + "");
                            } 
                            else if (type.equalsIgnoreCase("items smelted"))
                            {
                                sign.setLine(2, OverallStats.ItemsSmelted + "");
                            } 
                            else if (type.equalsIgnoreCase("lapis found"))
                            {
                                sign.setLine(2, OverallStats.LapisFound + ""); 
                            }
                            else if (type.equalsIgnoreCase("lava placed"))
                            {
                                sign.setLine(2, OverallStats.LavaPlaced + ""); 
                            }
                            else if (type.equalsIgnoreCase("level ups"))
                            {
                                sign.setLine(2, OverallStats.LevelUp + ""); 
                            }
                            else if (type.equalsIgnoreCase("lightning"))
                            {
                                sign.setLine(2, OverallStats.LightningStrike + ""); 
                            }
                            else if (type.equalsIgnoreCase("Messages Sent"))
                            {
                                sign.setLine(2, OverallStats.MessagesSent + ""); 
                            }
                            else if (type.equalsIgnoreCase("trees grown"))
                            {
                                sign.setLine(2, OverallStats.TreesGrown + ""); 
                            }
                            else if (type.equalsIgnoreCase("Tools made"))
                            {
                                sign.setLine(2, OverallStats.ToolsMade + ""); 
                            }
                            else if (type.equalsIgnoreCase("Tools broke") || type.equalsIgnoreCase("Tools broken"))
                            {
                                sign.setLine(2, OverallStats.ToolsBroke + ""); 
                            }
                            else if (type.equalsIgnoreCase("sword swings"))
                            {
                                sign.setLine(2, OverallStats.SwordSwings + ""); 
                            }
                            else if (type.equalsIgnoreCase("splash potions") || type.equalsIgnoreCase("potions thrown"))
                            {
                                sign.setLine(2, OverallStats.SplashPotionUsed + ""); 
                            }
                            else if (type.equalsIgnoreCase("snow melted"))
                            {
                                sign.setLine(2, OverallStats.SnowMelted + ""); 
                            }
                            else if (type.equalsIgnoreCase("Unique players") || type.equalsIgnoreCase("new players"))
                            {
                                sign.setLine(2, OverallStats.NewPlayers + ""); 
                            }
                            else if (type.equalsIgnoreCase("portal uses"))
                            {
                                sign.setLine(2, OverallStats.PortalUsed + ""); 
                            }
                            else if (type.equalsIgnoreCase("snowball thrown") || type.equalsIgnoreCase("snowballs") || type.equalsIgnoreCase("snow thrown"))
                            {
                                sign.setLine(2, OverallStats.SnowBallsThrown + ""); 
                            }
                            else if (type.equalsIgnoreCase("mobs killed"))
                            {
                                sign.setLine(2, OverallStats.MobsKilled + ""); 
                            }
                            else if (type.equalsIgnoreCase("pvp kills"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedAttack + ""); 
                            }
                            else if (type.equalsIgnoreCase("players drowned"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedDrowned + ""); 
                            }
                            else if (type.equalsIgnoreCase("explosion kills"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedExplosion + ""); 
                            }
                            else if (type.equalsIgnoreCase("players fell"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedFall + ""); 
                            }
                            else if (type.equalsIgnoreCase("players burnt")|| type.equalsIgnoreCase("fire deaths"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedFire + ""); 
                            }
                            else if (type.equalsIgnoreCase("lava deaths"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedLava + ""); 
                            }
                            else if (type.equalsIgnoreCase("player poisoned") || type.equalsIgnoreCase("poison kills")|| type.equalsIgnoreCase("players poison"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedPoison + ""); 
                            }
                            else if (type.equalsIgnoreCase("players starved"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedStarvation + ""); 
                            }
                            else if (type.equalsIgnoreCase("suffocations"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedSuffocation + ""); 
                            }
                            else if (type.equalsIgnoreCase("void deaths"))
                            {
                                sign.setLine(2, OverallStats.PlayerDiedVoid + ""); 
                            }
                            else if (type.equalsIgnoreCase("sheep shaven"))
                            {
                                sign.setLine(2, OverallStats.SheepShaven + ""); 
                            }
                            else if (type.equalsIgnoreCase("redstone found"))
                            {
                                sign.setLine(2, OverallStats.RedstoneFound + ""); 
                            }
                            else if (type.equalsIgnoreCase("players kicked"))
                            {
                                sign.setLine(2, OverallStats.PlayersKicked + ""); 
                            }
                            else if (type.equalsIgnoreCase("players online") || type.equalsIgnoreCase("online players") || type.equalsIgnoreCase("players"))
                            {
                                // Counts the players online at the time of this pass, read from
                                // the server rather than from OverallStats.
                                sign.setLine(2, Bukkit.getOnlinePlayers().length + ""); 
                            }
                             else if (type.equalsIgnoreCase("last death"))
                            {
                                // Shows the text held in ServerListener as it stands, with no
                                // number conversion.
                                sign.setLine(2, ServerListener.lastDeath);
                            }
                            else if (type.equalsIgnoreCase("last join") || type.equalsIgnoreCase("most recent") || type.equalsIgnoreCase("last player"))
                            {
                                sign.setLine(2, ServerListener.lastPlayer);
                            }
                            else if (type.equalsIgnoreCase("uptime") || type.equalsIgnoreCase("online for"))
                            {
                                // The elapsed time is measured from WelmeNex.startTime up to now,
                                // in milliseconds.
                                String formattedTime = formatTime(System.currentTimeMillis() - WelmeNex.startTime);
                                sign.setLine(2, formattedTime);
                            }
                            else
                            {
                                // Any other label, including an empty second line, shows
                                // "Incorrect" in place of a value.
                                sign.setLine(2, "Incorrect");
                            }

                            sign.setLine(0, ChatColor.AQUA + ChatColor.stripColor(sign.getLine(0)));
                            sign.setLine(1, ChatColor.stripColor(sign.getLine(1)));
                            sign.setLine(2, ChatColor.DARK_BLUE + sign.getLine(2));
                            // The Sign is a snapshot of the block state, so none of the setLine
                            // changes appear in the world until update writes it back.
                            sign.update();
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks one unit for a duration in milliseconds, and each unit is a total rather than a
     * remainder, rounded down. It shows seconds below 2 minutes, minutes below 2 hours, hours
     * below 2 days and days beyond that. For example, 100,000 ms gives "100 Seconds", 5,400,000 ms
     * (90 minutes) gives "90 Minutes", and 129,600,000 ms (36 hours) gives "36 Hours".
     */
    private String formatTime(long millis) {
        String time;
        long days = millis / 1000 / 60 / 60 / 24;
        long hours = millis / 1000 / 60 / 60;
        long minutes = millis / 1000 / 60;
        long seconds = millis / 1000;
        // A negative duration passes every check and ends in the seconds branch with a negative
        // count.
        if (days < 2) {
            if (hours < 2) {
                if (minutes < 2) {
                    time = seconds + " Seconds";
                } else {
                    time = minutes + " Minutes";
                }
            } else {
                time = hours + " Hours";
            }
        } else {
            time = days + " Days";
        }

        return time;
    }
}
