package com.example;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Tripwire;
import org.bukkit.block.data.type.TripwireHook;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Tracks tripwire-hook pairs per world. Each tick, every valid, wet, lever-triggered chain near a
 * player is treated as an active farm that drops string.
 */
public class StringDuperEventHandler implements Listener {
    /**
     * This is the longest wire run between two hooks. The hook scan looks one block further so it
     * can reach the far hook.
     */
    private static final int MAX_CHAIN_LENGTH = 42;
    /**
     * Farms with no fresh cache entry are rebuilt only on ticks divisible by this, so a new pair
     * can wait up to 4 ticks before it runs.
     */
    private static final int VALIDATION_INTERVAL_TICKS = 4;
    /**
     * A structure result is reused for 20 ticks before the wire is walked again.
     */
    private static final int STRUCTURAL_CACHE_TTL = 20;
    private static final double PLAYER_PROXIMITY_RADIUS = 64.0;
    /**
     * Hook positions are stored as BlockPos.asLong values, one set per world UID. An entry is
     * dropped in the tick loop once its block is no longer a hook.
     */
    private static final Map<UUID, Set<Long>> hooksByDimension = new HashMap<>();
    private static final Map<String, CachedFarm> farmCache = new HashMap<>();
    private static final Map<String, Integer> spawnCounters = new HashMap<>();
    private static final Map<BlockPos, BlockPos> hookToOppositeCache = new HashMap<>();
    /**
     * Holds the last tick a failure was reported for each chain ID, used to throttle the log.
     */
    private static final Map<String, Integer> lastReportTick = new HashMap<>();
    private static int globalTick = 0;

    private static final BlockFace[] CARDINAL_DIRECTIONS = {
        BlockFace.DOWN, BlockFace.UP,
        BlockFace.NORTH, BlockFace.SOUTH,
        BlockFace.WEST, BlockFace.EAST
    };

    public static void onServerTickPost() {
        globalTick++;
        StringDuperConfig config = ConfigManager.getConfig();
        boolean doFullValidation = (globalTick % VALIDATION_INTERVAL_TICKS == 0);

        List<FarmStructure> activeFarms = new ArrayList<>();
        Map<UUID, Integer> activeFarmsPerPlayer = new HashMap<>();
        Map<UUID, Integer> activeFarmsPerWorld = new HashMap<>();
        int totalActiveFarms = 0;

        for (World world : Bukkit.getWorlds()) {
            Set<Long> hooks = hooksByDimension.get(world.getUID());
            if (hooks == null || hooks.isEmpty()) continue;

            Iterator<Long> it = hooks.iterator();
            while (it.hasNext()) {
                long encodedPos = it.next();
                BlockPos hookPos = BlockPos.of(encodedPos);
                Block hookBlock = world.getBlockAt(hookPos.getX(), hookPos.getY(), hookPos.getZ());

                // The hook was broken or replaced, so it and its cached partner are dropped to
                // keep dead positions out of the set.
                if (hookBlock.getType() != Material.TRIPWIRE_HOOK) {
                    it.remove();
                    hookToOppositeCache.remove(hookPos);
                    continue;
                }

                BlockData hookData = hookBlock.getBlockData();
                if (!(hookData instanceof TripwireHook)) continue;
                TripwireHook hookState = (TripwireHook) hookData;
                BlockFace hookFacing = hookState.getFacing();

                // A cached partner is trusted only while it is still a hook facing back at this
                // one; otherwise the line is scanned again.
                BlockPos oppositePos = hookToOppositeCache.get(hookPos);
                boolean cachedOppositeValid = false;
                if (oppositePos != null) {
                    Block oppositeBlock = world.getBlockAt(oppositePos.getX(), oppositePos.getY(), oppositePos.getZ());
                    if (oppositeBlock.getType() == Material.TRIPWIRE_HOOK) {
                        BlockData oppositeData = oppositeBlock.getBlockData();
                        if (oppositeData instanceof TripwireHook) {
                            TripwireHook oppositeState = (TripwireHook) oppositeData;
                            if (oppositeState.getFacing() == hookFacing.getOppositeFace()) {
                                cachedOppositeValid = true;
                            }
                        }
                    }
                }

                if (!cachedOppositeValid) {
                    oppositePos = scanForOppositeHook(world, hookPos, hookFacing);
                    if (oppositePos != null) {
                        hookToOppositeCache.put(hookPos, oppositePos);
                    } else {
                        hookToOppositeCache.remove(hookPos);
                    }
                }

                if (oppositePos == null) continue;

                // The ID sorts the two corners, so both hooks of a pair map to the same ID and the
                // same cache entry.
                String chainId = generateChainId(hookPos, oppositePos);
                CachedFarm cached = farmCache.get(chainId);
                FarmStructure farm;
                boolean structureOk;

                // A cache hit within the TTL is used even on non-validation ticks. A miss is
                // skipped until the next multiple of VALIDATION_INTERVAL_TICKS.
                if (cached != null && (globalTick - cached.validatedAtTick) < STRUCTURAL_CACHE_TTL) {
                    structureOk = cached.structureValid;
                    farm = cached.farm;
                } else {
                    if (!doFullValidation) continue;
                    farm = buildFarmStructure(world, hookPos, hookFacing, oppositePos, chainId);
                    structureOk = (farm != null);
                    // Failed builds are cached too, so a broken chain is not walked again on every
                    // validation tick.
                    farmCache.put(chainId, new CachedFarm(farm, structureOk, globalTick));
                }

                if (!structureOk || farm == null) continue;

                // Check for overlap with existing active farms
                boolean collides = false;
                // Each pair is visited once from each hook, and the chain ID match suppresses the
                // second visit so the pair counts as one farm. Boxes are inclusive, so farms
                // sharing even one block overlap, and the one seen first in iteration order wins.
                for (FarmStructure active : activeFarms) {
                    if (active.chainId.equals(farm.chainId)) {
                        collides = true;
                        break;
                    }
                    if (farm.boundingBox.intersects(active.boundingBox)) {
                        collides = true;
                        break;
                    }
                }

                if (collides) {
                    if (config.debugMode) {
                        Stringduper.LOGGER.info("[StringDuper] Farm temporarily suppressed due to overlap (Chain ID: {}) at {}", chainId, hookPos.toShortString());
                    }
                    continue;
                }

                BlockPos wetBlock = findWetChainBlock(world, farm);
                if (wetBlock == null) {
                    reportFailure(chainId, "No adjacent water or water cauldron found", world, hookPos);
                    continue;
                }

                // The lever search is centred on the first wet wire block, not on the hooks.
                if (!isLeverPowered(world, wetBlock, 3, 2)) {
                    reportFailure(chainId, "Required lever/trapdoor trigger is unpowered or missing", world, hookPos);
                    continue;
                }

                // Farms with no nearby player are skipped before the caps are checked, so they
                // never take a cap slot.
                List<Player> nearbyPlayers = getNearbyPlayers(world, wetBlock, PLAYER_PROXIMITY_RADIUS);
                if (nearbyPlayers.isEmpty()) {
                    reportFailure(chainId, "No nearby player within " + PLAYER_PROXIMITY_RADIUS + " blocks", world, hookPos);
                    continue;
                }

                Player closestPlayer = null;
                double closestDistSq = Double.MAX_VALUE;
                Location wetLoc = new Location(world, wetBlock.getX() + 0.5, wetBlock.getY() + 0.5, wetBlock.getZ() + 0.5);
                for (Player player : nearbyPlayers) {
                    double distSq = player.getLocation().distanceSquared(wetLoc);
                    if (distSq < closestDistSq) {
                        closestDistSq = distSq;
                        closestPlayer = player;
                    }
                }

                // Caps are checked in order: global, then world, then player.
                if (totalActiveFarms >= config.maxActiveFarms) {
                    reportFailure(chainId, "Global active farm cap reached (" + config.maxActiveFarms + ")", world, hookPos);
                    continue;
                }

                int worldFarms = activeFarmsPerWorld.getOrDefault(world.getUID(), 0);
                if (worldFarms >= config.maxActiveFarmsPerWorld) {
                    reportFailure(chainId, "World active farm cap reached (" + config.maxActiveFarmsPerWorld + ")", world, hookPos);
                    continue;
                }

                // The farm is charged to the player closest to the wet block.
                if (closestPlayer != null && config.maxActiveFarmsPerPlayer != -1) {
                    int playerFarms = activeFarmsPerPlayer.getOrDefault(closestPlayer.getUniqueId(), 0);
                    if (playerFarms >= config.maxActiveFarmsPerPlayer) {
                        reportFailure(chainId, "Player active farm cap reached (" + config.maxActiveFarmsPerPlayer + ")", world, hookPos);
                        continue;
                    }
                }

                // Passed all checks
                totalActiveFarms++;
                activeFarmsPerWorld.put(world.getUID(), worldFarms + 1);
                if (closestPlayer != null) {
                    activeFarmsPerPlayer.put(closestPlayer.getUniqueId(), activeFarmsPerPlayer.getOrDefault(closestPlayer.getUniqueId(), 0) + 1);
                }
                activeFarms.add(farm);

                // Counts active ticks per chain. With spawnIntervalTicks 20, a farm drops round(20
                // × 0.10) = 2 string every 20 active ticks. Below 5 the amount rounds to 0
                // (round(0.4) = 0) and nothing drops.
                int ticks = spawnCounters.getOrDefault(chainId, 0) + 1;
                if (ticks >= config.spawnIntervalTicks) {
                    spawnCounters.put(chainId, 0);
                    // Drop 10 percent
                    int amount = (int) Math.round(config.spawnIntervalTicks * 0.10);
                    if (amount > 0) {
                        spawnString(world, wetBlock, farm.chainDir, amount);
                    }
                } else {
                    spawnCounters.put(chainId, ticks);
                }
            }
        }

        // Cleanup inactive spawn counters
        Set<String> activeChainIds = new HashSet<>();
        for (FarmStructure active : activeFarms) {
            activeChainIds.add(active.chainId);
        }
        // Counters and cache entries survive only for chains active this tick. A farm that is
        // inactive for one tick restarts its count from zero and is rebuilt at the next validation
        // tick.
        spawnCounters.keySet().retainAll(activeChainIds);
        farmCache.keySet().retainAll(activeChainIds);
    }

    /**
     * Integer block box whose bounds are inclusive on both ends.
     */
    public static class BoundingBox {
        public final int minX, minY, minZ;
        public final int maxX, maxY, maxZ;

        public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        public boolean intersects(BoundingBox other) {
            return this.minX <= other.maxX && this.maxX >= other.minX &&
                   this.minY <= other.maxY && this.maxY >= other.minY &&
                   this.minZ <= other.maxZ && this.maxZ >= other.minZ;
        }
    }

    /**
     * The box covers only the two hook positions, which also encloses the straight wire between
     * them.
     */
    private static class FarmStructure {
        final String chainId;
        final List<BlockPos> chainBlocks;
        final BlockFace chainDir;
        final BlockPos hook1;
        final BlockPos hook2;
        final BoundingBox boundingBox;

        FarmStructure(String chainId, List<BlockPos> chainBlocks, BlockFace chainDir, BlockPos hook1, BlockPos hook2) {
            this.chainId = chainId;
            this.chainBlocks = chainBlocks;
            this.chainDir = chainDir;
            this.hook1 = hook1;
            this.hook2 = hook2;
            int minX = Math.min(hook1.getX(), hook2.getX());
            int maxX = Math.max(hook1.getX(), hook2.getX());
            int minY = Math.min(hook1.getY(), hook2.getY());
            int maxY = Math.max(hook1.getY(), hook2.getY());
            int minZ = Math.min(hook1.getZ(), hook2.getZ());
            int maxZ = Math.max(hook1.getZ(), hook2.getZ());
            this.boundingBox = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
        }
    }

    private static class CachedFarm {
        final FarmStructure farm;
        final boolean structureValid;
        final int validatedAtTick;

        CachedFarm(FarmStructure farm, boolean structureValid, int tick) {
            this.farm = farm;
            this.structureValid = structureValid;
            this.validatedAtTick = tick;
        }
    }

    /**
     * chainDir is the first hook's facing, the direction the wire runs away from it.
     */
    private static FarmStructure buildFarmStructure(World world, BlockPos hookPos, BlockFace hookFacing, BlockPos oppositePos, String chainId) {
        List<BlockPos> chain = findTripwireChain(world, hookPos, oppositePos, hookFacing);
        if (chain == null || chain.isEmpty()) return null;
        return new FarmStructure(chainId, chain, hookFacing, hookPos, oppositePos);
    }

    /**
     * Walks at most MAX_CHAIN_LENGTH + 1 blocks along dir. The first hook met ends the scan and is
     * returned only if it faces back toward start. Any solid block other than tripwire stops the
     * scan; non-solid blocks are passed over here but rejected later by findTripwireChain.
     */
    private static BlockPos scanForOppositeHook(World world, BlockPos start, BlockFace dir) {
        for (int i = 1; i <= MAX_CHAIN_LENGTH + 1; i++) {
            BlockPos check = start.relative(dir, i);
            Block block = world.getBlockAt(check.getX(), check.getY(), check.getZ());
            Material type = block.getType();
            if (type == Material.TRIPWIRE_HOOK) {
                BlockData data = block.getBlockData();
                if (data instanceof TripwireHook) {
                    TripwireHook hook = (TripwireHook) data;
                    BlockFace facing = hook.getFacing();
                    if (facing == dir.getOppositeFace()) return check;
                }
                return null;
            }
            if (type.isSolid() && type != Material.TRIPWIRE) return null;
        }
        return null;
    }

    /**
     * Every block strictly between the hooks must be attached tripwire. Returns null on a gap, an
     * unattached wire, more than MAX_CHAIN_LENGTH blocks, or directly adjacent hooks (an empty
     * chain). The size check also ends the loop if hook2 is never reached.
     */
    private static List<BlockPos> findTripwireChain(World world, BlockPos hook1, BlockPos hook2, BlockFace dir) {
        List<BlockPos> blocks = new ArrayList<>();
        BlockPos current = hook1.relative(dir, 1);

        while (!current.equals(hook2)) {
            Block block = world.getBlockAt(current.getX(), current.getY(), current.getZ());
            if (block.getType() != Material.TRIPWIRE) return null;

            BlockData data = block.getBlockData();
            if (!(data instanceof Tripwire)) return null;
            Tripwire tripwire = (Tripwire) data;
            if (!tripwire.isAttached()) return null;

            blocks.add(current);
            current = current.relative(dir, 1);
            if (blocks.size() > MAX_CHAIN_LENGTH) return null;
        }

        return blocks.isEmpty() ? null : blocks;
    }

    /**
     * Returns the first wire, counted from hook1, with water or a water cauldron on any of its six
     * faces.
     */
    private static BlockPos findWetChainBlock(World world, FarmStructure farm) {
        for (BlockPos cp : farm.chainBlocks) {
            for (BlockFace dir : CARDINAL_DIRECTIONS) {
                Block adj = world.getBlockAt(cp.getX() + dir.getModX(), cp.getY() + dir.getModY(), cp.getZ() + dir.getModZ());
                Material type = adj.getType();
                if (type == Material.WATER || type == Material.WATER_CAULDRON) return cp;
            }
        }
        return null;
    }

    /**
     * getNearbyEntities searches a cube; the squared-distance test trims it to a sphere of the
     * given radius around the block centre.
     */
    private static List<Player> getNearbyPlayers(World world, BlockPos center, double radius) {
        Location loc = new Location(world, center.getX() + 0.5, center.getY() + 0.5, center.getZ() + 0.5);
        List<Player> result = new ArrayList<>();
        double radiusSq = radius * radius;
        for (Entity entity : world.getNearbyEntities(loc, radius, radius, radius)) {
            if (entity instanceof Player) {
                Player player = (Player) entity;
                if (player.getLocation().distanceSquared(loc) <= radiusSq) {
                    result.add(player);
                }
            }
        }
        return result;
    }

    /**
     * Scans a box of (2·xzRadius+1)² × (2·yRadius+1) blocks, which is 7 × 5 × 7 = 245 for the 3
     * and 2 used here. True only for a powered lever whose supporting block, taken opposite its
     * facing, has an open trapdoor directly below it.
     */
    private static boolean isLeverPowered(World world, BlockPos center, int xzRadius, int yRadius) {
        int cx = center.getX();
        int cy = center.getY();
        int cz = center.getZ();
        for (int dx = -xzRadius; dx <= xzRadius; dx++) {
            for (int dy = -yRadius; dy <= yRadius; dy++) {
                for (int dz = -xzRadius; dz <= xzRadius; dz++) {
                    int x = cx + dx;
                    int y = cy + dy;
                    int z = cz + dz;
                    Block block = world.getBlockAt(x, y, z);
                    Material type = block.getType();
                    if (type == Material.LEVER) {
                        BlockData data = block.getBlockData();
                        if (data instanceof Switch) {
                            Switch leverState = (Switch) data;
                            if (leverState.isPowered()) {
                                if (data instanceof Directional) {
                                    Directional directional = (Directional) data;
                                    BlockFace attachDir = directional.getFacing().getOppositeFace();
                                    Block attachedBlock = block.getRelative(attachDir);
                                    Block belowAttached = attachedBlock.getRelative(BlockFace.DOWN);
                                    Material belowType = belowAttached.getType();
                                    // The name test matches every trapdoor material; the TrapDoor
                                    // type check follows it.
                                    if (belowType.name().toLowerCase().contains("trapdoor")) {
                                        BlockData belowData = belowAttached.getBlockData();
                                        if (belowData instanceof TrapDoor) {
                                            TrapDoor trapdoor = (TrapDoor) belowData;
                                            if (trapdoor.isOpen()) return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A single dropped item entity carries the whole amount.
     */
    private static void spawnString(World world, BlockPos pos, BlockFace chainDir, int amount) {
        double cx = pos.getX() + 0.5;
        double cy = pos.getY() + 0.5;
        double cz = pos.getZ() + 0.5;

        if (ConfigManager.getConfig().debugMode) {
            Stringduper.LOGGER.info("[StringDuper] Spawning {} string items for wet block at {}", amount, pos.toShortString());
        }

        Location loc = new Location(world, cx, cy, cz);
        ItemStack itemStack = new ItemStack(Material.STRING, amount);
        Item entity = world.dropItem(loc, itemStack);
        entity.setPickupDelay(10);
    }

    /**
     * Adds a position only if it is a hook at call time. The set ignores repeats, so frequent
     * calls from physics events add nothing new.
     */
    public static void registerIfHook(World world, BlockPos pos) {
        Block block = world.getBlockAt(pos.getX(), pos.getY(), pos.getZ());
        if (block.getType() == Material.TRIPWIRE_HOOK) {
            hooksByDimension.computeIfAbsent(world.getUID(), k -> new HashSet<>()).add(pos.asLong());
        }
    }

    /**
     * True means the fluid should be blocked: the block is attached tripwire with a powered lever
     * and open trapdoor within 3 blocks horizontally and 2 vertically.
     */
    public static boolean onFluidPlaceBlock(World world, BlockPos pos, Block block) {
        BlockData data = block.getBlockData();
        if (data instanceof Tripwire) {
            Tripwire tripwire = (Tripwire) data;
            if (!tripwire.isAttached()) return false;
            if (isLeverPowered(world, pos, 3, 2)) return true;
            return false;
        }
        return false;
    }

    private static void reportFailure(String chainId, String reason, World world, BlockPos pos) {
        reportFailure(chainId, reason, world, pos, false);
    }

    /**
     * Logs at most once per feedbackCooldownTicks per chain and only in debug mode, but the
     * cooldown timestamp advances either way. The default of -cooldown lets the first failure
     * through: at tick 0, 0 - (-100) = 100 passes.
     */
    private static void reportFailure(String chainId, String reason, World world, BlockPos pos, boolean debugOnly) {
        StringDuperConfig config = ConfigManager.getConfig();
        int current = globalTick;
        int last = lastReportTick.getOrDefault(chainId, -config.feedbackCooldownTicks);
        if (current - last >= config.feedbackCooldownTicks) {
            lastReportTick.put(chainId, current);
            if (config.debugMode) {
                Stringduper.LOGGER.info("[StringDuper] Farm disabled at {} (Chain ID: {}): {}", pos.toShortString(), chainId, reason);
            }
        }
    }

    /**
     * Example: hooks at (5,64,2) and (5,64,-3) give "5_64_-3_5_64_2" in either order.
     */
    private static String generateChainId(BlockPos hook1, BlockPos hook2) {
        int minX = Math.min(hook1.getX(), hook2.getX());
        int maxX = Math.max(hook1.getX(), hook2.getX());
        int minY = Math.min(hook1.getY(), hook2.getY());
        int maxY = Math.max(hook1.getY(), hook2.getY());
        int minZ = Math.min(hook1.getZ(), hook2.getZ());
        int maxZ = Math.max(hook1.getZ(), hook2.getZ());
        return minX + "_" + minY + "_" + minZ + "_" + maxX + "_" + maxY + "_" + maxZ;
    }

    // --- Bukkit event listeners ---
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Checking the main hand stops the off-hand copy of the event from repeating the scan.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getHand() == EquipmentSlot.HAND) {
            Block block = event.getClickedBlock();
            if (block != null && block.getType() == Material.LEVER) {
                World world = block.getWorld();
                // Registers every hook in a 13 × 7 × 13 box around the clicked lever, which picks
                // up hooks that never raised a place or physics event.
                for (int dx = -6; dx <= 6; dx++) {
                    for (int dy = -3; dy <= 3; dy++) {
                        for (int dz = -6; dz <= 6; dz++) {
                            BlockPos checkPos = new BlockPos(block.getX() + dx, block.getY() + dy, block.getZ() + dz);
                            registerIfHook(world, checkPos);
                        }
                    }
                }
            }
        }
    }

    @EventHandler
    public void onBlockPhysics(BlockPhysicsEvent event) {
        Block block = event.getBlock();
        if (block.getType() == Material.TRIPWIRE_HOOK) {
            registerIfHook(block.getWorld(), new BlockPos(block.getX(), block.getY(), block.getZ()));
        }
    }

    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        if (block.getType() == Material.TRIPWIRE_HOOK) {
            registerIfHook(block.getWorld(), new BlockPos(block.getX(), block.getY(), block.getZ()));
        }
    }

    @EventHandler
    public void onBlockFromTo(BlockFromToEvent event) {
        Block toBlock = event.getToBlock();
        if (toBlock.getType() == Material.TRIPWIRE) {
            BlockPos pos = new BlockPos(toBlock.getX(), toBlock.getY(), toBlock.getZ());
            // Cancelling keeps flowing water from replacing the wire of a triggered farm.
            if (onFluidPlaceBlock(toBlock.getWorld(), pos, toBlock)) {
                event.setCancelled(true);
            }
        }
    }
}
