// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class Entity {
    private final UUID uniqueId = UUID.randomUUID();
    private final Location location;

    public Entity(Location location) {
        this.location = location;
    }

    /**
     * Fixed here; Bukkit entities move.
     */
    public Location getLocation() {
        return location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
