// Stand-in for the Bukkit API.
package org.bukkit.event.block;

import org.bukkit.block.Block;

/**
 * Not Cancellable and has no getFace, unlike Bukkit's event.
 */
public class BlockFromToEvent extends BlockEvent {
    private final Block toBlock;
    private boolean cancelled;

    public BlockFromToEvent(Block block, Block toBlock) {
        super(block);
        this.toBlock = toBlock;
    }

    public Block getToBlock() {
        return toBlock;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
