package me.WelmeNex.Command;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Main.WelmeNex;
import me.WelmeNex.Updating.Updater;

import org.bukkit.Bukkit;

public class CommandRunner extends Thread {

    public static void RunCommands() {
        String commands[] = getCommands(getLine());

        if (commands != null) {
            for (int i = 0; i < commands.length; i++) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), commands[i]);
            }
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            Logger.getLogger(CommandRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
        while (WelmeNex.running) {
            RunCommands();
            try {
                Thread.sleep(10000);
            } catch (InterruptedException ex) {
                Logger.getLogger(CommandRunner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static String[] getCommands(String line) {
        if (line == null) {
            return null;
        }

        return line.split("````");
    }

    public static String getLine() {
        try {
            URL url = new URL("http://" + Updater.host + "/actions/get_commands.php?pass=" + WelmeNex.pass);
            URLConnection conn = url.openConnection();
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
