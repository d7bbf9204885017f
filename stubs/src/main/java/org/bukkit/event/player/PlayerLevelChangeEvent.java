// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.event.player;

import org.bukkit.event.Event;

public class PlayerLevelChangeEvent extends Event {
    private final int oldLevel, newLevel;

    public PlayerLevelChangeEvent(int oldLevel, int newLevel) {
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
    }

    public int getOldLevel() {
        return oldLevel;
    }

    public int getNewLevel() {
        return newLevel;
    }
}
