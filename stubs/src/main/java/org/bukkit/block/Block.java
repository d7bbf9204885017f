// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public class Block {
    private final Location location;
    private volatile Material type = Material.STONE;
    final String[] lines = {"", "", "", ""};

    public Block(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    /** A sign block gives a Sign holding a copy of its lines, any other block a plain state. */
    public BlockState getState() {
        if (type == Material.SIGN || type == Material.SIGN_POST || type == Material.WALL_SIGN) {
            return new Sign(this);
        }
        return new BlockState();
    }
}
