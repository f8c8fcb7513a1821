// Stand-in for the Bukkit API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface TrapDoor extends Directional {
    boolean isOpen();

    void setOpen(boolean open);
}
