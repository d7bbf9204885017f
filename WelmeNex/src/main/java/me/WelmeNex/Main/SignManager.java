package me.WelmeNex.Main;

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

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;

/**
 * Background thread that has the main thread load the saved sign locations once, then rewrite every
 * registered stats sign every two seconds for as long as WelmeNex.running reads true. The location
 * list is static, so addLocation and RemoveLocation change the same list that updateSigns reads.
 */
public class SignManager extends Thread{
    private static ArrayList<Location> locations = new ArrayList<Location>();
    public WelmeNex welmenex;
    
    /**
     * Parses one saved line of the form world`x`y`z and compares it with loc. Lines with fewer
     * than four fields never match, and fields past the fourth are ignored. A coordinate that is
     * not an integer throws NumberFormatException, which is not an IOException and so reaches the
     * caller. The parsed location holds whole-block coordinates, so loc only matches when its x, y
     * and z are whole numbers. An unknown world name gives a location with a null world.
     */
    private static boolean isSameLocation(String s, Location loc){
        String[] args = s.split("`");
        if(args.length >= 4){
            String world = args[0];
            String x = args[1];
            String y = args[2];
            String z = args[3];
            Location sloc = new Location(Bukkit.getWorld(world), Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
            if(sloc.equals(loc)){
                return true;
            }
        }
        return false;
    }
    public SignManager(WelmeNex welmenex){
        this.welmenex = welmenex;
    }
    /*
     * Add a location to the master list and to the sign file;
     */
    public static void addLocation(Location loc, Player p){
        // The location goes into the in-memory list once, before the file is checked.
        if(!locations.contains(loc)){
            locations.add(loc);
        }
        try {
            File file = new File("plugins/WelmeNex/signs.mst");
            if(!file.exists()){
                file.createNewFile();
            }
            // The whole file is read first because the FileWriter below truncates it on open.
            // Every old line is written back before the new entry.
            ArrayList<String> lines = new ArrayList<String>();
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try {
                String line = "";
                while((line = br.readLine()) != null){
                    lines.add(line);
                }
            }
            finally {
                br.close();
            }
            // Example: a sign at block 10, 64, -3 in world "world" is stored as world`10`64`-3.
            String newLoc = loc.getWorld().getName() + "`" + loc.getBlockX() + "`" + loc.getBlockY() + "`" + loc.getBlockZ();
            boolean alreadyExists = false;
            BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/signs.mst"));
            // Matching lines are written back too, so duplicates already in the file stay there.
            for(int i = 0; i < lines.size(); i++){
                out.write(lines.get(i));
                out.newLine();
                if(isSameLocation(lines.get(i), loc)){
                    alreadyExists = true;
                }
            }
            if(!alreadyExists){
                // Written without a trailing newline. The next rewrite reads this line back and
                // adds the newline after it.
                out.write(newLoc);
                if(p != null){
                    p.sendMessage(WelmeNex.prefix + "Welmenex sign added!");
                }
            }
            else{
                if(p != null){
                    p.sendMessage(WelmeNex.prefix + "Location is already a sign!");
                }
            }
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(SignManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /*
     * Remove a location from the master list and from the file
     */
    public static void RemoveLocation(Location loc){
        // List.remove drops only the first equal entry. The file loop below drops every matching
        // line.
        locations.remove(loc);
        try {
            File file = new File("plugins/WelmeNex/signs.mst");
            if(!file.exists()){
                file.createNewFile();
            }
            ArrayList<String> lines = new ArrayList<String>();
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try {
                String line = "";
                while((line = br.readLine()) != null){
                    // Only matching lines are left out. Malformed lines are kept and rewritten
                    // unchanged.
                    if(!isSameLocation(line, loc)){
                        lines.add(line);
                    }
                }
            }
            finally {
                br.close();
            }
            BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/signs.mst"));
            for(int i = 0; i < lines.size(); i++){
                out.write(lines.get(i));
                out.newLine();
            }
            out.close();
        } catch (IOException ex) {
            Logger.getLogger(SignManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /*
     * Load signs from file into program
     */
    private void loadSignsFromFile(){
        try {
            File file = new File("plugins/WelmeNex/signs.mst");
            if(!file.exists()){
                file.createNewFile();
            }
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/signs.mst"));
            try {
                String line = "";
                ArrayList<String> lines = new ArrayList<String>();
                while((line = br.readLine()) != null){
                    lines.add(line);
                }
                for(int i = 0; i < lines.size(); i ++){
                    String[] args = lines.get(i).split("`");
                    if(args.length >= 4){
                        String world = args[0];
                        String x = args[1];
                        String y = args[2];
                        String z = args[3];
                        Location loc = new Location(Bukkit.getWorld(world), Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(z));
                        locations.add(loc);
                    }
                }
            } finally {
                br.close();
                // Runs in finally, so the count is logged even when reading failed partway.
                WelmeNex.log.log(Level.INFO, "[Welmenex] Loaded " + locations.size() + " signs from file");
            }
        } catch (IOException ex) {
            Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    @Override
    public void run(){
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
        try {
            while (WelmeNex.running) {
                welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, this::updateSigns, 0L);
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        catch (NullPointerException ex){
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ThreadDeath ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);

            this.start();
        } catch(IndexOutOfBoundsException ex) {
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (Exception ex){
            Logger.getLogger(Updater.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * For each stored location that still holds a sign, the second line (index 1) selects the
     * stat. That line is compared without colour codes and without regard to case. The third line
     * (index 2) is always overwritten with the value.
     */
    public void updateSigns(){
        if(locations == null){
            return;
        }
        for(int i = 0; i < locations.size(); i++){
            Location loc = locations.get(i);
            World world = loc.getWorld();
            if(world != null){
                Block b = world.getBlockAt(loc);
                if(b != null){
                    if(b.getType() == Material.SIGN || b.getType() == Material.WALL_SIGN || b.getType() == Material.SIGN_POST){
                        if(b.getState() instanceof Sign){
                            // getState returns a copy of the sign. The edits below reach the world
                            // only through sign.update() at the end.
                            Sign sign = (Sign)b.getState();
                            String type = sign.getLine(1);
                            type = ChatColor.stripColor(type);
                            if(type.equalsIgnoreCase("blocks broken")){
                                sign.setLine(2, OverallStats.BlocksBroken + "");
                            }
                            else if(type.equalsIgnoreCase("players joined")){
                                sign.setLine(2, OverallStats.PlayersJoined + "");
                            }
                            else if(type.equalsIgnoreCase("players died")){
                                sign.setLine(2, OverallStats.PlayersDied + "");
                            }
                            else if(type.equalsIgnoreCase("blocks placed")){
                                sign.setLine(2, OverallStats.BlocksPlaced + "");
                            }
                            else if(type.equalsIgnoreCase("arrows shot")){
                                sign.setLine(2, OverallStats.ArrowsShot + "");
                            }
                            else if(type.equalsIgnoreCase("coal found")){
                                sign.setLine(2, OverallStats.CoalFound + "");
                            }
                            else if(type.equalsIgnoreCase("blocks burnt")){
                                sign.setLine(2, OverallStats.BlocksBurnt + "");
                            }
                            else if(type.equalsIgnoreCase("buckets used")){
                                sign.setLine(2, OverallStats.BucketsUse + "");
                            }
                            else if(type.equalsIgnoreCase("water placed")){
                                sign.setLine(2, OverallStats.WaterPlaced + "");
                            }
                            else if(type.equalsIgnoreCase("diamonds found")){
                                sign.setLine(2, OverallStats.DiamondsFound + "");
                            }
                            else if(type.equalsIgnoreCase("distance moved") || type.equalsIgnoreCase("total travelled")){
                                sign.setLine(2, Math.round(OverallStats.DistanceTraveled) + "");
                            }
                            else if(type.equalsIgnoreCase("eggs thrown")){
                                sign.setLine(2, OverallStats.EggsThrown + "");
                            }
                            else if(type.equalsIgnoreCase("emeralds found")){
                                sign.setLine(2, OverallStats.EmeraldFound + "");
                            }
                            else if(type.equalsIgnoreCase("food eaten")){
                                sign.setLine(2, OverallStats.FoodEaten + "");
                            }
                            else if(type.equalsIgnoreCase("items crafted")){
                                sign.setLine(2, OverallStats.ItemsCrafted + "");
                            }
                            else if(type.equalsIgnoreCase("items dropped")){
                                sign.setLine(2, OverallStats.ItemsDropped + "");
                            }
                            else if(type.equalsIgnoreCase("items enchanted")){
                                sign.setLine(2, OverallStats.ItemsEnchanted + "");
                            }
                            else if(type.equalsIgnoreCase("items smelted")){
                                sign.setLine(2, OverallStats.ItemsSmelted + "");
                            }
                            else if(type.equalsIgnoreCase("lapis found")){
                                sign.setLine(2, OverallStats.LapisFound + "");
                            }
                            else if(type.equalsIgnoreCase("lava placed")){
                                sign.setLine(2, OverallStats.LavaPlaced + "");
                            }
                            else if(type.equalsIgnoreCase("level ups")){
                                sign.setLine(2, OverallStats.LevelUp + "");
                            }
                            else if(type.equalsIgnoreCase("lightning")){
                                sign.setLine(2, OverallStats.LightningStrike + "");
                            }
                            else if(type.equalsIgnoreCase("Messages Sent")){
                                sign.setLine(2, OverallStats.MessagesSent + "");
                            }
                            else if(type.equalsIgnoreCase("trees grown")){
                                sign.setLine(2, OverallStats.TreesGrown + "");
                            }
                            else if(type.equalsIgnoreCase("Tools made")){
                                sign.setLine(2, OverallStats.ToolsMade + "");
                            }
                            else if(type.equalsIgnoreCase("Tools broke") || type.equalsIgnoreCase("Tools broken")){
                                sign.setLine(2, OverallStats.ToolsBroke + "");
                            }
                            else if(type.equalsIgnoreCase("sword swings")){
                                sign.setLine(2, OverallStats.SwordSwings + "");
                            }
                            else if(type.equalsIgnoreCase("splash potions") || type.equalsIgnoreCase("potions thrown")){
                                sign.setLine(2, OverallStats.SplashPotionUsed + "");
                            }
                            else if(type.equalsIgnoreCase("snow melted")){
                                sign.setLine(2, OverallStats.SnowMelted + "");
                            }
                            else if(type.equalsIgnoreCase("Unique players") || type.equalsIgnoreCase("new players")){
                                sign.setLine(2, OverallStats.NewPlayers + "");
                            }
                            else if(type.equalsIgnoreCase("portal uses")){
                                sign.setLine(2, OverallStats.PortalUsed + "");
                            }
                            else if(type.equalsIgnoreCase("snowball thrown") || type.equalsIgnoreCase("snowballs") || type.equalsIgnoreCase("snow thrown")){
                                sign.setLine(2, OverallStats.SnowBallsThrown + "");
                            }
                            else if(type.equalsIgnoreCase("mobs killed")){
                                sign.setLine(2, OverallStats.MobsKilled + "");
                            }
                            else if(type.equalsIgnoreCase("pvp kills")){
                                sign.setLine(2, OverallStats.PlayerDiedAttack + "");
                            }
                            else if(type.equalsIgnoreCase("players drowned")){
                                sign.setLine(2, OverallStats.PlayerDiedDrowned + "");
                            }
                            else if(type.equalsIgnoreCase("explosion kills")){
                                sign.setLine(2, OverallStats.PlayerDiedExplosion + "");
                            }
                            else if(type.equalsIgnoreCase("players fell")){
                                sign.setLine(2, OverallStats.PlayerDiedFall + "");
                            }
                            else if(type.equalsIgnoreCase("players burnt") || type.equalsIgnoreCase("fire deaths")){
                                sign.setLine(2, OverallStats.PlayerDiedFire + "");
                            }
                            else if(type.equalsIgnoreCase("lava deaths")){
                                sign.setLine(2, OverallStats.PlayerDiedLava + "");
                            }
                            else if(type.equalsIgnoreCase("player poisoned") || type.equalsIgnoreCase("poison kills") || type.equalsIgnoreCase("players poison")){
                                sign.setLine(2, OverallStats.PlayerDiedPoison + "");
                            }
                            else if(type.equalsIgnoreCase("players starved")){
                                sign.setLine(2, OverallStats.PlayerDiedStarvation + "");
                            }
                            else if(type.equalsIgnoreCase("suffocations")){
                                sign.setLine(2, OverallStats.PlayerDiedSuffocation + "");
                            }
                            else if(type.equalsIgnoreCase("void deaths")){
                                sign.setLine(2, OverallStats.PlayerDiedVoid + "");
                            }
                            else if(type.equalsIgnoreCase("sheep shaven")){
                                sign.setLine(2, OverallStats.SheepShaven + "");
                            }
                            else if(type.equalsIgnoreCase("redstone found")){
                                sign.setLine(2, OverallStats.RedstoneFound + "");
                            }
                            else if(type.equalsIgnoreCase("players kicked")){
                                sign.setLine(2, OverallStats.PlayersKicked + "");
                            }
                            else if(type.equalsIgnoreCase("players online") || type.equalsIgnoreCase("online players") || type.equalsIgnoreCase("players")){
                                // Counts the players online during this pass, not a stored
                                // counter.
                                sign.setLine(2, Bukkit.getOnlinePlayers().length + "");
                            }
                            else if(type.equalsIgnoreCase("last death")){
                                sign.setLine(2, ServerListener.lastDeath);
                            }
                            else if(type.equalsIgnoreCase("last join") || type.equalsIgnoreCase("most recent") || type.equalsIgnoreCase("last player")){
                                sign.setLine(2, ServerListener.lastPlayer);
                            }
                            else if(type.equalsIgnoreCase("uptime") || type.equalsIgnoreCase("online for")){
                            	// Uptime is the number of milliseconds since WelmeNex.startTime,
                            	// formatted below.
                            	sign.setLine(2, formatTime(System.currentTimeMillis() - WelmeNex.startTime));
                            }
                            else{
                                // Any label not listed above, including an empty second line,
                                // shows "Incorrect".
                                sign.setLine(2, "Incorrect");
                            }
                            // Colour codes are stripped before aqua is added again, so they do not
                            // pile up over repeated passes. Line 1 stays plain so the label lookup
                            // keeps working. Every branch above set line 2 just now, so the dark
                            // blue prefix is applied once per value.
                            sign.setLine(0, ChatColor.AQUA + ChatColor.stripColor(sign.getLine(0)));
                            sign.setLine(1, ChatColor.stripColor(sign.getLine(1)));
                            sign.setLine(2, ChatColor.DARK_BLUE + sign.getLine(2));
                            sign.update();
                        }
                    }
                }
            }
        }
    }
    /**
     * Shows only one unit: the largest one whose count is 2 or more, and seconds otherwise.
     * Example: 300,000 ms gives 5 minutes and 0 hours, so the result is "5 Minutes". 172,800,000
     * ms gives "2 Days".
     */
    private String formatTime(long l) {
        long days = (((l / 1000) / 60) / 60) / 24;
        long hours = (((l / 1000) / 60) / 60);
        long minutes = ((l / 1000) / 60);
        long seconds = (l / 1000);

        if (days < 2) {
            if (hours < 2) {
                if (minutes < 2) {
                    return "" + seconds + " Seconds";
                } else {
                    return "" + minutes + " Minutes";
                }
            } else {
                return "" + hours + " Hours";
            }
        } else {
            return "" + days + " Days";
        }
    }
}
