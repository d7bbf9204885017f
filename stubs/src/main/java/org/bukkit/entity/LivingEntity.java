// Stand-in for the Bukkit API: only the members WelmeNex and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.event.entity.EntityDamageEvent;

public class LivingEntity {
    public EntityDamageEvent lastDamageCause;
    public Player killer;

    public EntityDamageEvent getLastDamageCause() {
        return lastDamageCause;
    }

    public Player getKiller() {
        return killer;
    }
}
