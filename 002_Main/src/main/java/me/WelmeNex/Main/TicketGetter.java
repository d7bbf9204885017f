package me.WelmeNex.Main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TicketGetter extends Thread {

    public static void ReturnResponses() {
        String[] ticket = getTickets(getLine());
        if (ticket != null) {
            for (int i = 0; i < ticket.length; i++) {
                String peices[] = ticket[i].split("```");
                String player = peices[0];
                String content = peices[1];
                Player[] players = Bukkit.getOnlinePlayers();
                for (int ii = 0; ii < players.length; ii++) {
                    if (players[ii].getName().equalsIgnoreCase(player)) {
                        Player p = players[ii];
                        p.sendMessage(WelmeNex.prefix + "A response to your ticket: ");
                        p.sendMessage(ChatColor.GOLD + "----------------------------------------");
                        p.sendMessage(WelmeNex.prefix + ChatColor.AQUA + content);
                        p.sendMessage(ChatColor.GOLD + "----------------------------------------");

                    }
                }
            }
        }
    }

    @Override
    public void run() {
        while (WelmeNex.running) {
            ReturnResponses();
            try {
                Thread.sleep(120000); //Wait 2 minutes before getting more tickets
            } catch (InterruptedException ex) {
                Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }

    public static String[] getTickets(String line) {
        if (null == line) {
            return null;
        }
        String commands[] = line.split("````");
        return commands;
    }

    public static String getLine() {
        try {
            String host = "welmenex.example";
            URL url = new URL("http://" + host + "/actions/get_tickets.php?pass=" + WelmeNex.pass);
            URLConnection conn = url.openConnection();
            conn.setDoOutput(true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = reader.readLine();

            reader.close();
            return line;
        } catch (MalformedURLException e) {
        } catch (IOException e) {
        }
        return null;
    }
}
