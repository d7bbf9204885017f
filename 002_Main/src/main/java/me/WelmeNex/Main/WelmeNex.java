package me.WelmeNex.Main;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Main.Docs.Settings;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class WelmeNex extends JavaPlugin {

    static final Logger log = Logger.getLogger("Minecraft");
    public static String prefix = ChatColor.LIGHT_PURPLE + "[WelmeNex] " + ChatColor.GOLD;
    private final ServerListener serverListener = new ServerListener();
    private Settings settings;
    public static String pass = null;
    public static boolean running = true;

    @Override
    public void onEnable() {

        PluginDescriptionFile pdfFile = this.getDescription();
        String version = pdfFile.getVersion();
        log.info("[WelmeNex] " + version + " Is Starting!");
        
        final PluginManager pm = getServer().getPluginManager();

        checkDirectory();

        settings = new Settings();
        pass = settings.getString("SecretCode");
        pm.registerEvents(serverListener, this);
        Updater.delay = new Long(((int) (Double.parseDouble(settings.getString("UpdateTimeInMinutes")) * 60 * 60)) * 20);

        new Thread(new Updater()).start();
        new Thread(new CommandRunner()).start();
        new Thread(new TicketGetter()).start();

        log.log(Level.INFO, "[WelmeNex] Done");
    }

    @Override
    public void onDisable() {

        log.info(prefix + " Shutting down...");
        running=false;
        


    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (cmd.getName().equalsIgnoreCase("ms") || cmd.getName().equalsIgnoreCase("welmenex")) {

            if (sender instanceof Player) {
                Player p = (Player) sender;
            } else {
                sender.sendMessage("[WelmeNex] Thats command can only be used by players.");
            }
            return true;
        } else if (cmd.getName().equalsIgnoreCase("ticket") || cmd.getName().equalsIgnoreCase("mst")) {
            if (sender instanceof Player) {
                Player p = (Player) sender;
                String ticketContent = "";
                for (int i = 0; i < args.length; i++) {
                    ticketContent = ticketContent + args[i].replace("%", "%25") + "%20";
                }
                ticketContent = ticketContent.replace("?", "%3F");
                ticketContent = ticketContent.replace("&", "%26");
                if (ticketContent != "") {
                    Updater.sendTicket(p, ticketContent);
                    p.sendMessage(prefix + "Ticket Sent! You will receive a reply in chat.");
                } else {
                    p.sendMessage(prefix + "Usage: /ticket I need help!");
                }

            } else {
                sender.sendMessage("[WelmeNex] Thats command can only be used by players.");
            }
            return true;
        }
        return false;
    }

    private void checkDirectory() {

        File directory = new File("plugins/WelmeNex");
        if (!directory.exists()) {
            directory.mkdir();
        }
    }
}
