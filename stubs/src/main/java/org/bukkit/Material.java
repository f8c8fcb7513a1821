// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR(false), STONE(true), WATER(false), WATER_CAULDRON(true), TRIPWIRE_HOOK(false), TRIPWIRE(false),
    LEVER(false), OAK_TRAPDOOR(true), STRING(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    public BlockData createBlockData() {
        return BlockData.of(this);
    }
}
