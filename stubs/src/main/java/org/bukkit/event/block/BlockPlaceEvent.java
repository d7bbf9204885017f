// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.event.block;

import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event {
}
