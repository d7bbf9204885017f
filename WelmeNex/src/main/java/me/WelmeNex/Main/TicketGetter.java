/*
 * Background thread that, every ten seconds, fetches ticket replies from a remote HTTPS service
 * and shows each to its player. getLine reads the first response line, getTickets splits it into
 * entries on four backticks, and ReturnResponses splits each entry on three backticks into player
 * name and reply. A reply for an online player is sent at once; otherwise it is appended to
 * plugins/WelmeNex/tickets.mst, where TicketChecker picks it up later.
 */
package me.WelmeNex.Main;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Command.CommandRunner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TicketGetter extends Thread{
    public static void ReturnResponses() {
        // A failed fetch yields null from getLine, which getTickets passes through, so nothing
        // happens this round.
        String[] ticket = getTickets(getLine());
        if (ticket != null) {
            for (int i = 0; i < ticket.length; i++) {
                // For example, the line a```hi````b```yo gives entries a```hi and b```yo, and the
                // first splits into a and hi.
                String[] pieces = ticket[i].split("```");
                // An entry without the separator holds no reply, and is skipped.
                if (pieces.length < 2) {
                    continue;
                }
                final String player = pieces[0];
                final String content = pieces[1];
                Player[] players = Bukkit.getOnlinePlayers();
                boolean sent = false;
                for (int ii = 0; ii < players.length; ii++) {
                    if (players[ii].getName().equalsIgnoreCase(player)) {
                        Player p = players[ii];
                        p.sendMessage(WelmeNex.prefix + "A response to your ticket: ");
                        p.sendMessage(ChatColor.GOLD + "----------------------------------------");
                        p.sendMessage(WelmeNex.prefix + ChatColor.AQUA + content);
                        p.sendMessage(ChatColor.GOLD + "----------------------------------------");
                        
                        sent = true;
                    }
                }
                // The file is read whole, each line ended with a newline, then written back with
                // the new entry last and unterminated. So a```hi becomes a```hi, newline, b```yo,
                // and the next append ends that last line. If the file does not exist yet, the
                // reader throws and the entry is only logged.
                if (!sent) {                    
                    try {
                        String all_content = "";
                        BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/tickets.mst"));
                        try {
                            StringBuilder sb = new StringBuilder();
                            String line = br.readLine();
                            while (line != null) {
                                sb.append(line);
                                sb.append("\n");
                                line = br.readLine();
                            }
                            all_content = sb.toString();
                        } finally {
                            br.close();
                        }
                        BufferedWriter out = new BufferedWriter(new FileWriter(
                                "plugins/WelmeNex/tickets.mst"));
                        out.write(all_content);
                        out.write(player + "```" + content);
                        out.close();
                    } catch (IOException ex) {
                        Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }
    /**
     * Waits five seconds, then polls every ten seconds while WelmeNex.running is true.
     */
    public void run(){
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(CommandRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
        while(WelmeNex.running){
            ReturnResponses();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Returns null for null input; String.split also drops trailing empty entries, so a line
     * ending in four backticks gives no empty ticket.
     */
    public static String[] getTickets(String line) {
        if (line == null) {
            return null;
        }
        return line.split("````");
    }

    public static String getLine() {
        try {
            String host = "tickets.example";
            URL url = new URL("https://" + host + "/actions/get_tickets.php?pass="
                    + WelmeNex.pass);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            // Get the response
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            // Only the first line of the response is used, and any exception leaves the method
            // returning null.
            String line = reader.readLine();
            reader.close();
            return line;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }

        return null;
    }
}
