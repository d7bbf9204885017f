// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

/** A player has every permission once opped and none before. */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    public volatile Location location;
    public volatile boolean op;
    public volatile ItemStack itemInHand = new ItemStack(Material.AIR);

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public ItemStack getItemInHand() {
        return itemInHand;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        System.out.println("[to " + name + "] " + message);
    }
}
