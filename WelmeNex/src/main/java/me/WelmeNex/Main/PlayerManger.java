/*
 * Announces a join by broadcasting one fixed text server-wide through Bukkit.
 */
package me.WelmeNex.Main;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class PlayerManger extends Thread {

    public void run(Player p) {
        Bukkit.broadcastMessage("Player Joined");
    }
}
