// Stand-in for the Bukkit API.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Tripwire;
import org.bukkit.block.data.type.TripwireHook;

public class BlockData {
    private final Material material;
    boolean state; // a lever's powered, a trapdoor's open, a wire's attached

    private BlockData(Material material) {
        this.material = material;
    }

    public Material getMaterial() {
        return material;
    }

    /** New data for a block of this material, of the kind that material carries. */
    public static BlockData of(Material material) {
        // Water and water cauldrons get plain data here, where Bukkit gives Levelled data.
        return switch (material) {
            case TRIPWIRE_HOOK -> new Hook(material);
            case TRIPWIRE -> new Wire(material);
            case LEVER -> new Lever(material);
            case OAK_TRAPDOOR -> new Trapdoor(material);
            default -> new BlockData(material);
        };
    }

    private static class Facing extends BlockData implements Directional {
        private BlockFace facing = BlockFace.NORTH;

        Facing(Material material) {
            super(material);
        }

        public BlockFace getFacing() {
            return facing;
        }

        public void setFacing(BlockFace facing) {
            this.facing = facing;
        }
    }

    /**
     * Only facing here; Bukkit's TripwireHook is also attachable and powerable.
     */
    private static class Hook extends Facing implements TripwireHook {
        Hook(Material material) {
            super(material);
        }
    }

    private static class Lever extends Facing implements Switch {
        Lever(Material material) {
            super(material);
        }

        public boolean isPowered() {
            return state;
        }

        public void setPowered(boolean powered) {
            state = powered;
        }
    }

    private static class Trapdoor extends Facing implements TrapDoor {
        Trapdoor(Material material) {
            super(material);
        }

        public boolean isOpen() {
            return state;
        }

        public void setOpen(boolean open) {
            state = open;
        }
    }

    /**
     * Only attachment here; Bukkit's Tripwire also has disarmed, powered and multiple-facing
     * state.
     */
    private static class Wire extends BlockData implements Tripwire {
        Wire(Material material) {
            super(material);
        }

        public boolean isAttached() {
            return state;
        }

        public void setAttached(boolean attached) {
            state = attached;
        }
    }
}
