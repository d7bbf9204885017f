// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        super(player);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
    }

    public Action getAction() {
        return action;
    }

    /** The type of the item used, AIR for an empty hand. */
    public Material getMaterial() {
        return item == null ? Material.AIR : item.getType();
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }
}
