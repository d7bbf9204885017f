/*
 * Plugin entry point that wires start-up, shutdown and two chat commands. onEnable makes the data
 * directory, loads Settings, stores SecretCode in the static pass, registers the listener, sets
 * the update delay, loads overall totals from a stats service, and then starts six background
 * threads. The static running flag is shared with loops that poll it, and onDisable clears it.
 * onCommand handles ms/welmenex for stats and ticket/mst for sending a support ticket.
 */
package me.WelmeNex.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Command.CommandRunner;
import me.WelmeNex.Data.OverallStats;
import me.WelmeNex.Docs.Settings;
import me.WelmeNex.Player.PlayerStats;
import me.WelmeNex.Player.PlayerUpdater;
import me.WelmeNex.Signs.StatSigns;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class WelmeNex extends JavaPlugin {
	
	public static final Logger log = Logger.getLogger("Minecraft");
	public static String prefix = ChatColor.LIGHT_PURPLE + "[WelmeNex] "+ChatColor.GOLD;
	public static long startTime;
	
	private final ServerListener serverListener = new ServerListener(this);
	
	private Settings settings;
	/**
	 * Null until onEnable reads SecretCode, so request code that runs earlier would send the
	 * literal text "null".
	 */
	public static String pass = null;

	/**
	 * Starts true; onDisable is the only code here that sets it false.
	 */
	public static boolean running = true;

	@Override
	public void onEnable() {
		String version = this.getDescription().getVersion();
		log.info("[WelmeNex] "+ version +" Is Starting!");
		
		PluginManager pm = this.getServer().getPluginManager();

		// Runs first so the plugins/WelmeNex folder exists before anything creates files under it,
		// such as tickets.mst.
		checkDirectory();
		settings = new Settings();
		pass = settings.getString("SecretCode");
		

		pm.registerEvents(serverListener, this);

		// The minutes value is turned into milliseconds: "1.5" gives 1.5 × 60 × 1000 = 90000. A
		// non-numeric value makes parseDouble throw NumberFormatException, before any thread is
		// started.
		me.WelmeNex.Updating.Updater.delay = (int) (Double.parseDouble(settings.getString("UpdateTimeInMinutes")) * 60 * 1000);

		// Blocks onEnable until the stats service answers or fails, so the totals are loaded
		// before the threads below start.
		getStatsFromServer();
		
		// Each object is handed to a new Thread as its Runnable.
		new Thread(new me.WelmeNex.Updating.Updater()).start();
		new Thread(new CommandRunner()).start();
		new Thread(new PlayerUpdater()).start();
		new Thread(new me.WelmeNex.Tickets.TicketGetter()).start();
		new Thread(new me.WelmeNex.Tickets.TicketChecker(this)).start();
		new Thread(new StatSigns(this)).start();
		
		startTime = System.currentTimeMillis();

		log.log(Level.INFO, "[WelmeNex] Done");

	}

	@Override
	public void onDisable() 
	{
		log.info(prefix + " Shutting down...");
		// Loops that test running, such as Updater.run, end after their current pass.
		running = false;

	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		
		
		if (cmd.getName().equalsIgnoreCase("ms") || cmd.getName().equalsIgnoreCase("welmenex")) 
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				
				if(args.length == 0)
				{
					p.sendMessage(prefix + "Usage:");
					p.sendMessage(prefix + "/update - updates the stats manually");
					return true;
				}
				
				// The test argument is checked before the permission check and broadcasts
				// PlayerStats.getAsJSONString() to everyone online.
				if(args[0].equalsIgnoreCase("test"))
				{
					Bukkit.broadcastMessage(PlayerStats.getAsJSONString());
					return true;
				}
				
				if(!args[0].equalsIgnoreCase("update"))
				{
					p.sendMessage(prefix + "Usage:");
					p.sendMessage(prefix + "/update - updates the stats manually");
					return true;
				}
				
				if(!p.hasPermission("welmenex.update"))
				{
					p.sendMessage(prefix + "You do not have permission to use this command!");
					return true;
				}
				p.sendMessage(prefix + "Updating online stats");
				me.WelmeNex.Updating.Updater.updateOnlineStats();
				me.WelmeNex.Updating.Updater.updateOnlineStats();
				me.WelmeNex.Updating.Updater.updateOnlineStats();
				p.sendMessage(prefix + "Update complete");
				
				return true;
			}else
			{
				sender.sendMessage("[WelmeNex] Thats command can only be used by players.");
				return true;
			}
		}else if(cmd.getName().equalsIgnoreCase("ticket") || cmd.getName().equalsIgnoreCase("mst"))
		{
			if(sender instanceof Player)
			{
				Player p = (Player) sender;
				
				String ticketContent = "";
				
				// encode the arguments by hand for use in a URL query
				for(int i = 0; i<args.length; i++)
				{
					// % is escaped before the other replacements, so the % signs they add are not
					// escaped again. Example: args "50%" and "off?" give "50%25%20off?%20", and
					// then the ? step gives "50%25%20off%3F%20".
					ticketContent += args[i].replace("%", "%25")+"%20";
				}
				ticketContent = ticketContent.replace("?","%3F");
				ticketContent = ticketContent.replace("&","%26");
				ticketContent = ticketContent.replace("+","%2B");
				ticketContent = ticketContent.replace("#","%23");
				
				if(ticketContent != "")
				{
					me.WelmeNex.Updating.Updater.sendTicket(p, ticketContent);
					p.sendMessage(prefix + "Ticket Sent! You will receive a reply in chat.");
				}else
				{
					p.sendMessage(prefix + "Usage: /ticket I need help!");
				}
				
				
				return true;
			}else
			{
				sender.sendMessage("[WelmeNex] Thats command can only be used by players.");
				return true;
			}
		}
		
		
		
		return false;
	}

	/**
	 * mkdir creates only the last folder, so this depends on the plugins folder already existing;
	 * its boolean result is ignored.
	 */
	private void checkDirectory() {
		
		File directory = new File("plugins/WelmeNex");

		if (!directory.exists()) 
		{
			directory.mkdir();
		}
	}

	/**
	 * Loads overall totals from one comma-separated reply line. A null line, or one with no comma,
	 * is logged as a missing code and leaves OverallStats unchanged. Fewer than 38 values throws
	 * ArrayIndexOutOfBoundsException, and a value that is not an integer throws
	 * NumberFormatException. This method catches neither of them.
	 */
	private void getStatsFromServer()
	{
		try 
		{
			String host = "stats-service.example";	
			URL url = new URL("http://" + host + "/actions/get_stats.php?pass="+pass);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// the server answers with a single comma-separated line of counters
			String line = reader.readLine();

			reader.close();
			
			if(line == null || !line.contains(","))
			{
				log.log(Level.SEVERE, "[Welmenex] SECURITY CODE NOT SET IN CONFIG");
				return;
			}

			log.log(Level.INFO, line);
			
			
			String[] parts = line.split(",");
			
			int[] vals = new int[parts.length];
			
			for(int i = 0; i<parts.length; i++)
			{
				vals[i] = Integer.parseInt(parts[i]);
			}
			
			// Positions are fixed: index 0 goes to BlocksPlaced and index 37 to PlayerDiedAttack.
			// Any values after index 37 are parsed but not used.
			OverallStats.BlocksPlaced = vals[0];
			OverallStats.BlocksBroken = vals[1];
			OverallStats.PlayersJoined = vals[2];
			OverallStats.PlayersKicked = vals[3];
			OverallStats.PlayersDied = vals[4];
			OverallStats.DiamondsFound = vals[5];
			OverallStats.MobsKilled = vals[6];
			OverallStats.ToolsBroke = vals[7];
			OverallStats.MessagesSent = vals[8];
			OverallStats.ItemsCrafted = vals[9];
			OverallStats.ArrowsShot = vals[10];
			OverallStats.RedstoneFound = vals[11];
			OverallStats.LapisFound = vals[12];
			OverallStats.ToolsMade = vals[13];
			OverallStats.FoodEaten = vals[14];
			OverallStats.BucketsUse = vals[15];
			OverallStats.PortalUsed = vals[16];
			OverallStats.EggsThrown = vals[17];
			OverallStats.SheepShaven = vals[18];
			OverallStats.CoalFound = vals[19];
			OverallStats.EmeraldFound = vals[20];
			OverallStats.ItemsDropped = vals[21];
			OverallStats.LavaPlaced = vals[22];
			OverallStats.WaterPlaced = vals[23];
			OverallStats.NewPlayers = vals[24];
			OverallStats.SnowBallsThrown = vals[25];
			OverallStats.SwordSwings = vals[26];
			OverallStats.PlayerDiedDrowned = vals[27];
			OverallStats.PlayerDiedProjectile = vals[28];
			OverallStats.PlayerDiedLava = vals[29];
			OverallStats.PlayerDiedPoison = vals[30];
			OverallStats.PlayerDiedFire = vals[31];
			OverallStats.PlayerDiedSuffocation = vals[32];
			OverallStats.PlayerDiedStarvation = vals[33];
			OverallStats.PlayerDiedExplosion = vals[34];
			OverallStats.PlayerDiedFall = vals[35];
			OverallStats.PlayerDiedVoid = vals[36];
			OverallStats.PlayerDiedAttack = vals[37];

		}catch (MalformedURLException e) 
		{
			log.log(Level.SEVERE, "[Welmenex] Could not get the stats from the server", e);
		}catch (IOException e)
		{
			log.log(Level.SEVERE, "[Welmenex] Could not get the stats from the server", e);
		}
	}
}
