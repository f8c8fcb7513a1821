// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.List;

public final class Bukkit {
    private static final Server server = new Server();

    /**
     * Built at class load here; Bukkit's getServer is null until a server sets it.
     */
    public static Server getServer() {
        return server;
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
