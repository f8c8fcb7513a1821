// Stand-in for the Bukkit API.
package org.bukkit.block.data.type;

public interface Tripwire {
    boolean isAttached();

    void setAttached(boolean attached);
}
