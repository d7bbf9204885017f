// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class CraftItemEvent extends Event {
    private final ItemStack result;

    public CraftItemEvent(ItemStack result) {
        this.result = result;
    }

    public ItemStack getCurrentItem() {
        return result;
    }
}
