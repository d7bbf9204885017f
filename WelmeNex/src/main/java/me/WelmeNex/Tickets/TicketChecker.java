/*
 * Delivers stored ticket replies to players once they come online. The run loop waits five
 * seconds, then calls checkStoredTickets every five seconds while WelmeNex.running holds. Each
 * call reads plugins/WelmeNex/tickets.mst, one "name```reply" entry per line, and schedules each
 * entry whose name matches an online player for delivery. It then rewrites the file without those
 * entries. The chat messages are sent from the server's main thread through the scheduler, not
 * from this thread.
 */
package me.WelmeNex.Tickets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Main.WelmeNex;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TicketChecker extends Thread {

    WelmeNex welmenex;

    public TicketChecker(WelmeNex welmenex) {
        this.welmenex = welmenex;
    }

    public void checkStoredTickets() {
        try {
            File file = new File("plugins/WelmeNex/tickets.mst");
            // Creates an empty file on first use so the reader below has something to open. An
            // empty file yields no lines and is left as it is.
            if (!file.exists()) {
                file.createNewFile();
            }
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/tickets.mst"));
            try {

                String line = "";

                // Holds every line read; delivered entries are taken out again, so what remains is
                // exactly what gets written back.
                ArrayList<String> lines = new ArrayList<String>();

                boolean rewrite = false;

                while ((line = br.readLine()) != null) {

                    lines.add(line);

                    // Example: "Steve```Welcome back" gives name "Steve" and content "Welcome
                    // back".
                    String pieces[] = line.split("```");

                    String name = pieces[0];
                    final String content = pieces[1];

                    for (final Player p : Bukkit.getOnlinePlayers()) {

                        // The match ignores case, so an entry for "steve" reaches a player named
                        // Steve.
                        if (name.equalsIgnoreCase(p.getName())) {

                            // Drops the delivered entry from the lines to be written back, so it
                            // is not sent again on the next pass.
                            lines.remove(line);

                            rewrite = true;

                            // The task runs on the main server thread after 60 ticks, about three
                            // seconds at 20 ticks a second. p and content are final so the
                            // Runnable can capture them.
                            welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, new Runnable() {

                                @Override
                                public void run() {

                                    p.sendMessage(WelmeNex.prefix + "A response to your ticket: ");
                                    p.sendMessage(ChatColor.GOLD + "----------------------------------------");
                                    p.sendMessage(WelmeNex.prefix + ChatColor.AQUA + content);
                                    p.sendMessage(ChatColor.GOLD + "----------------------------------------");

                                }
                            }, 60L);

                        }

                    }

                }

                // The file is touched only when at least one entry was delivered. FileWriter
                // truncates it first, then each remaining line is written followed by a newline.
                if (rewrite) {

                    try {

                        BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/tickets.mst"));

                        for (int i = 0; i < lines.size(); i++) {

                            out.write(lines.get(i));
                            out.newLine();

                        }

                        out.close();
                    } catch (IOException ex) {
                        Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }

            } finally {

                // Closing in finally releases the reader on every exit from the try block.
                br.close();

            }
        } catch (IOException ex) {
            Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(me.WelmeNex.Command.CommandRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The flag is checked again after each sleep, so clearing it ends the loop after the
        // current pass.
        while (WelmeNex.running) {
            checkStoredTickets();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    }
}
