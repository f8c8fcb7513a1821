// Stand-in for the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;

public class Player extends Entity {
    public Player(Location location) {
        super(location);
    }
}
