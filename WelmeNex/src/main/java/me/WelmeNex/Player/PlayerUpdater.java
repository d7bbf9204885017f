/*
 * Sends the collected player statistics to a remote host over HTTP on a repeating loop. The thread
 * runs while WelmeNex.running is true, calls updatePlayers unless the pass equals "PASS", and then
 * sleeps for Updater.delay. updatePlayers puts the stats, encoded as JSON, into the query string,
 * reads one response line, and clears the stats.
 */
package me.WelmeNex.Player;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.WelmeNex.Main.WelmeNex;
import me.WelmeNex.Updating.Updater;

public class PlayerUpdater extends Thread {

    /**
     * An interrupt during the sleep is only logged, and the loop carries on until the flag turns
     * false.
     */
    public void run() {
        while (WelmeNex.running) {
            if (!"PASS".equals(WelmeNex.pass)) {
                updatePlayers();
            }
            try {
                Thread.sleep(Updater.delay);
            } catch (InterruptedException ex) {
                Logger.getLogger(PlayerUpdater.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public static void updatePlayers() {
        try {
            URL url = new URL("http://" + Updater.host + "/actions/update_players.php?pass=" + WelmeNex.pass
                    + "&data=" + URLEncoder.encode(PlayerStats.getAsJSONString(), "UTF-8"));

            URLConnection conn = url.openConnection();
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);

            // Opening the input stream sends the request. The response line is read and then
            // discarded.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            reader.readLine();
            reader.close();

            // Reached only when no exception was thrown, so a failed send keeps the stats for the
            // next pass.
            PlayerStats.clear();
        } catch (java.net.ConnectException e) {
            WelmeNex.log.severe("HTTP request failed due to connection error.");
        } catch (java.net.SocketTimeoutException e) {
            WelmeNex.log.severe("HTTP request failed due to timeout error.");
        } catch (java.io.FileNotFoundException e) {
            WelmeNex.log.severe("HTTP request failed due to file not found.");
        } catch (java.net.UnknownHostException e) {
            WelmeNex.log.severe("HTTP request failed due to unknown host.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
