/*
 * Fetches ticket replies from the tracker and hands them to players. The run loop waits five
 * seconds, then calls ReturnResponses every ten seconds while WelmeNex.running holds.
 * ReturnResponses gets one line with getLine, cuts it into entries with getTickets, and splits
 * each entry into a player name and the reply text. Players who are online get the reply at once.
 * Replies for absent players are appended to plugins/WelmeNex/tickets.mst, which TicketChecker
 * reads to deliver them later.
 */
package me.WelmeNex.Tickets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Main.WelmeNex;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TicketGetter extends Thread {

    public static void ReturnResponses() {
        // getLine returns null when the request fails or the body is empty. getTickets passes that
        // null through, so the pass then does nothing.
        String ticket[] = getTickets(getLine());

        if (ticket != null) {
            for (int i = 0; i < ticket.length; i++) {
                // Example: the entry "Steve```Hi" splits into player "Steve" and content "Hi". An
                // empty line gives one piece and is skipped by the check below.
                String pieces[] = ticket[i].split("```");
                // An entry without the separator holds no reply, and is skipped.
                if (pieces.length < 2) {
                    continue;
                }
                String player = pieces[0];
                String content = pieces[1];
                // Every online player whose name matches while ignoring case gets the reply. sent
                // records whether anyone did.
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

                // No matching player is online, so the reply is stored in the file for
                // TicketChecker instead of being dropped.
                if (!sent) {
                    String all_content = "";

                    try {

                        BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/tickets.mst"));
                        try {
                            // Rebuilds the file text with a newline after each line. The new entry
                            // is then written after it without one, and the next rebuild adds that
                            // newline again, so entries stay one per line.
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

                        // FileWriter truncates the file, so the old content has to be written back
                        // before the new entry.
                        BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/tickets.mst"));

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

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(me.WelmeNex.Command.CommandRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
        while (WelmeNex.running) {
            ReturnResponses();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Entries are separated by four backticks, and each entry splits again on three. Example:
     * "Steve```Hi````Alex```Yo" gives "Steve```Hi" and "Alex```Yo". A null line yields null.
     */
    public static String[] getTickets(String line) {
        if (line == null) {
            return null;
        }

        return line.split("````");
    }

    /**
     * Only the first line of the response is used. Connection, timeout, missing-page and
     * unknown-host failures each log one line, anything else prints a stack trace, and every
     * failure returns null.
     */
    public static String getLine() {
        try {
            String host = "tracker-site.example";
            URL url = new URL("http://" + host + "/actions/get_tickets.php?pass=" + WelmeNex.pass);
            URLConnection conn = url.openConnection();
            // Both timeouts end a stalled request with an exception, so the polling loop does not
            // wait on it without limit.
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = reader.readLine();
            reader.close();
            return line;
        } catch (ConnectException e) {
            WelmeNex.log.severe("HTTP request failed due to connection error.");
        } catch (SocketTimeoutException e) {
            WelmeNex.log.severe("HTTP request failed due to timeout error.");
        } catch (FileNotFoundException e) {
            WelmeNex.log.severe("HTTP request failed due to file not found.");
        } catch (UnknownHostException e) {
            WelmeNex.log.severe("HTTP request failed due to unknown host.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
