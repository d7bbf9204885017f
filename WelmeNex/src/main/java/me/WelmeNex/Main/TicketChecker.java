/*
 * Background thread that, every five seconds, delivers stored ticket replies to players who are
 * now online. Each pass reads plugins/WelmeNex/tickets.mst, which holds one player name and reply
 * per line joined by three backticks. For each line naming an online player it schedules a chat
 * message on the server's main thread, then rewrites the file without those lines. TicketGetter
 * appends to this file when a reply's player was offline.
 */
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

import me.WelmeNex.Command.CommandRunner;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class TicketChecker extends Thread{
    WelmeNex welmenex;
    public TicketChecker(WelmeNex welmenex){
        this.welmenex = welmenex;
    }
    public void checkStoredTickets(){
        try {
            File file = new File("plugins/WelmeNex/tickets.mst");
            if(!file.exists()){
                // Created empty on first run so the reader below does not fail on a missing file.
                file.createNewFile();
            }
            BufferedReader br = new BufferedReader(new FileReader("plugins/WelmeNex/tickets.mst"));
            try {
                String line = "";
                ArrayList<String> lines = new ArrayList<String>();
                boolean rewrite = false;
                while((line = br.readLine()) != null){
                    // Each line is added first and removed again if delivered, so the list ends up
                    // holding only undelivered lines.
                    lines.add(line);
                    String[] pieces = line.split("```");
                    String name = pieces[0];
                    final String content = pieces[1];
                    for(final Player p : Bukkit.getOnlinePlayers()){
                        if(name.equalsIgnoreCase(p.getName())){
                            lines.remove(line);
                            rewrite = true;
                            // Delay is 60 ticks, about three seconds at 20 ticks per second; p and
                            // content are final so the Runnable can capture them.
                            welmenex.getServer().getScheduler().scheduleSyncDelayedTask(welmenex, new Runnable() {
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
                if(rewrite){
                    try {
                        // FileWriter truncates, so the file is rebuilt: with lines alice```hi and
                        // bob```yo and alice online, only bob```yo remains.
                        BufferedWriter out = new BufferedWriter(new FileWriter("plugins/WelmeNex/tickets.mst"));
                        for(int i = 0; i < lines.size(); i++){
                            out.write(lines.get(i));
                            out.newLine();
                        }
                        out.close();
                    } catch (IOException ex) {
                        Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } finally {
                br.close();
            }     
        } catch (IOException ex) {
            Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    /**
     * Waits five seconds before the first check, then checks every five seconds while
     * WelmeNex.running is true.
     */
    public void run(){
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(CommandRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Checked at the top of each pass; an interrupt during sleep is only logged and polling
        // carries on.
        while(WelmeNex.running){
            checkStoredTickets();
            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                Logger.getLogger(TicketGetter.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
