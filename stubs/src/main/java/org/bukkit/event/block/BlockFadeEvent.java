// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;

public class BlockFadeEvent extends Event {
    private final Block block;

    public BlockFadeEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
