// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.event.entity;

import org.bukkit.event.Event;

public class EntityDamageEvent extends Event {
    private final DamageCause cause;

    public EntityDamageEvent(DamageCause cause) {
        this.cause = cause;
    }

    public DamageCause getCause() {
        return cause;
    }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, SUFFOCATION, FALL, FIRE, LAVA, DROWNING, BLOCK_EXPLOSION,
        ENTITY_EXPLOSION, VOID, LIGHTNING, STARVATION, POISON, MAGIC
    }
}
