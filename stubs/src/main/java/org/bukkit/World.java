// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

/** A world of blocks that start as STONE; safe to use from any thread. */
public class World {
    private final String name;
    private final Map<String, Block> blocks = new ConcurrentHashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(Location loc) {
        int x = loc.getBlockX(), y = loc.getBlockY(), z = loc.getBlockZ();
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(new Location(this, x, y, z)));
    }
}
