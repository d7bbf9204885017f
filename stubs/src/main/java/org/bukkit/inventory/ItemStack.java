// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
    private final Material type;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public int getTypeId() {
        return type.getId();
    }
}
