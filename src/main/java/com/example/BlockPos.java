/*
 * Immutable block coordinate compared by value: relative steps it along a BlockFace, asLong and of
 * pack it into one long and back, and equals and hashCode use all three coordinates.
 */
package com.example;

import java.util.Objects;

import org.bukkit.block.BlockFace;

public class BlockPos {
    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos relative(BlockFace dir, int n) {
        return new BlockPos(x + dir.getModX() * n, y + dir.getModY() * n, z + dir.getModZ() * n);
    }

    // Packed as Minecraft packs a block position: x and z in 26 bits each, y in 12.
    public long asLong() {
        return ((long) x & 0x3FFFFFF) << 38 | ((long) z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    public static BlockPos of(long packed) {
        // Arithmetic right shifts sign-extend each field. The top 26 bits give x, shifting left 52
        // then right 52 gives y from the low 12 bits, and shifting left 26 then right 38 gives z
        // from the middle 26. Only x and z in -33554432..33554431 and y in -2048..2047 come back
        // unchanged.
        return new BlockPos((int) (packed >> 38), (int) (packed << 52 >> 52), (int) (packed << 26 >> 38));
    }

    public String toShortString() {
        return x + ", " + y + ", " + z;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockPos)) return false;
        BlockPos other = (BlockPos) o;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }
}
