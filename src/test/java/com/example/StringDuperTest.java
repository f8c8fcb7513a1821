/*
 * JUnit tests that enable the plug-in once on the stub server, build sample string farms with
 * Main.buildFarm, then fire events and run scheduler ticks by hand to check drops, config loading,
 * caps, debug logging and position packing. Each test starts from default settings, an empty
 * captured log and a fresh world.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntConsumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.block.data.type.Switch;
import org.bukkit.block.data.type.TrapDoor;
import org.bukkit.block.data.type.Tripwire;
import org.bukkit.craftbukkit.Main;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The plug-in keeps static state, so each test builds its farms at coordinates of its own.
class StringDuperTest {
    private static final Server server = Bukkit.getServer();
    private static final Path CONFIG_FILE = Path.of("plugins", "stringduper", "config.json");
    /**
     * Receives everything written to standard error from enable onward, and the tests read the
     * plug-in's log messages from it.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    /**
     * Enable-time output is kept apart because each test's setup empties log.
     */
    private static String startLog;
    private World world;
    /**
     * Set by nextDrop to the ticks the last call waited; it is 51 after a call that saw no drop,
     * as the loop exits one past 50.
     */
    private int ticks;

    @BeforeAll
    static void enable() throws Exception {
        System.setErr(new PrintStream(log, true));
        Files.deleteIfExists(CONFIG_FILE);
        PluginManager plugins = server.getPluginManager();
        // The plug-in is loaded from the classes folder, which must hold its plugin.yml so the
        // stub PluginManager can find the main class.
        plugins.enablePlugin(plugins.loadPlugin(new File("classes")));
        startLog = log.toString();
    }

    @BeforeEach
    void defaultsAndNewWorld() throws Exception {
        // With the file deleted, load writes a fresh defaults file and resets the shared settings
        // that earlier tests changed.
        Files.deleteIfExists(CONFIG_FILE);
        ConfigManager.load();
        log.reset();
        newWorld();
    }

    private void newWorld() {
        server.getWorlds().clear();
        world = new World();
        server.getWorlds().add(world);
    }

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** Runs the server until string drops, 50 ticks at most; returns how much dropped then, 0 for none. */
    private int nextDrop() {
        List<Entity> entities = world.getEntities();
        int before = entities.size();
        for (ticks = 1; ticks <= 50; ticks++) {
            server.getScheduler().tick();
            // entities is the world's live list and dropped items are appended to it, so any
            // growth means a drop.
            if (entities.size() > before) {
                // Sums every item that joined in that tick, so two farms dropping together give
                // their total; each new entity is assumed to be an Item.
                return entities.subList(before, entities.size()).stream()
                        .mapToInt(e -> ((Item) e).getItemStack().getAmount()).sum();
            }
        }
        return 0;
    }

    @Test
    void enableLogsTheBannerThenInitialized() {
        int banner = startLog.indexOf("StringDuper (stringduper)");
        // Fails when either message is missing: indexOf gives -1, which fails banner >= 0 or makes
        // the upper bound -1.
        assertTrue(banner >= 0 && banner < startLog.indexOf("StringDuper Mod initialized!"), startLog);
    }

    @Test
    void settingsAreReadFromTheFileWrittenWithDefaultsWhenAbsent() throws Exception {
        assertTrue(Files.readString(CONFIG_FILE).contains("\"spawnIntervalTicks\": 20"));
        Files.writeString(CONFIG_FILE, "{\"spawnIntervalTicks\": 40}");
        ConfigManager.load();
        assertEquals(32, ConfigManager.getConfig().maxActiveFarms);
        Main.buildFarm(world, 20, 0, true);
        // The first drop only aligns with the farm's cycle, so the next one measures a full
        // 40-tick interval.
        nextDrop();
        assertEquals(4, nextDrop());
        assertEquals(40, ticks);

        Files.writeString(CONFIG_FILE, "{not json");
        ConfigManager.load();
        assertEquals(20, ConfigManager.getConfig().spawnIntervalTicks);
        assertTrue(log.toString().contains("Could not read"));
    }

    @Test
    void completeFarmDropsTwoStringAtTheWetWireEveryTwentyTicks() {
        Main.buildFarm(world, 0, 0, true);
        assertEquals(2, nextDrop());
        assertEquals(2, nextDrop());
        assertEquals(20, ticks);
        // Index 0 is the player that buildFarm added, so index 2 is an item from the drops.
        Item item = (Item) world.getEntities().get(2);
        assertEquals(Material.STRING, item.getItemStack().getType());
        // This is exactly the centre of the wet wire block (2, 64, 0), the one above the water.
        assertEquals(0, item.getLocation().distanceSquared(new Location(world, 2.5, 64.5, 0.5)));
        assertEquals(10, item.getPickupDelay());
    }

    @Test
    void hooksAreTrackedFromPlacementPhysicsAndMainHandLeverClicksAndForgottenWhenGone() {
        // Built without events, the farm is not tracked, so nothing drops until a handled event
        // names one of its blocks.
        Main.buildFarm(world, 40, 0, false);
        assertEquals(0, nextDrop());
        Block lever = world.getBlockAt(42, 66, 2);
        fire(new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK, lever, EquipmentSlot.OFF_HAND));
        assertEquals(0, nextDrop());
        fire(new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK, lever, EquipmentSlot.HAND));
        assertEquals(2, nextDrop());

        newWorld();
        Main.buildFarm(world, 60, 0, false);
        // Block (64, 64, 0) is the east hook of the farm at x 60; a physics event on it tracks the
        // farm.
        fire(new BlockPhysicsEvent(world.getBlockAt(64, 64, 0)));
        assertEquals(2, nextDrop());

        newWorld();
        Main.buildFarm(world, 80, 0, false);
        Block hook = world.getBlockAt(80, 64, 0);
        fire(new BlockPlaceEvent(hook));
        assertEquals(2, nextDrop());
        // One tick with the hook gone lets the plug-in forget the farm; putting the hook back
        // without an event does not track it again.
        hook.setType(Material.AIR);
        server.getScheduler().tick();
        hook.setType(Material.TRIPWIRE_HOOK);
        ((Directional) hook.getBlockData()).setFacing(BlockFace.EAST);
        assertEquals(0, nextDrop());
    }

    @Test
    void eachMissingPartStopsTheDropsAndAWaterCauldronCountsAsWater() {
        // Breaks, in order: the water under the wet wire, the lever's power, the open trapdoor,
        // the player (the only entity yet), the wire west of the wet block, and the wire east of
        // it.
        List<IntConsumer> breaks = List.of(
                x -> world.getBlockAt(x + 2, 63, 0).setType(Material.AIR),
                x -> ((Switch) world.getBlockAt(x + 2, 66, 2).getBlockData()).setPowered(false),
                x -> ((TrapDoor) world.getBlockAt(x + 2, 65, 1).getBlockData()).setOpen(false),
                x -> world.getEntities().clear(),
                x -> ((Tripwire) world.getBlockAt(x + 1, 64, 0).getBlockData()).setAttached(false),
                x -> world.getBlockAt(x + 3, 64, 0).setType(Material.AIR));
        // Each case gets its own world and an x 10 apart, ending at 260 for the cauldron check.
        int x = 200;
        for (IntConsumer broken : breaks) {
            newWorld();
            Main.buildFarm(world, x, 0, true);
            broken.accept(x);
            assertEquals(0, nextDrop());
            x += 10;
        }
        newWorld();
        Main.buildFarm(world, x, 0, true);
        world.getBlockAt(x + 2, 63, 0).setType(Material.WATER_CAULDRON);
        assertEquals(2, nextDrop());
    }

    /** Two farms, each with its player or both with the first one's; returns the next drop. */
    private int twoFarms(int x, boolean onePlayer) {
        newWorld();
        Main.buildFarm(world, x, 0, true);
        Main.buildFarm(world, x, 10, true);
        // Removing entity 1, the second farm's player, leaves only the first at z 5, halfway
        // between the two wet wires.
        if (onePlayer) world.getEntities().remove(1);
        // Both farms dropping in the same tick give 4; one alone gives 2.
        return nextDrop();
    }

    @Test
    void capsCountActiveFarmsAndOverlappingFarmsAreSuppressed() {
        // A second farm crossing the first one's wet wire from north to south.
        Main.buildFarm(world, 0, 30, true);
        // Hooks at z 28 and 32 face each other along x 2; z 30 is skipped because it is already
        // the first farm's wet wire.
        for (int z = 28; z <= 32; z++) {
            Block block = world.getBlockAt(2, 64, z);
            if (z == 28 || z == 32) {
                block.setType(Material.TRIPWIRE_HOOK);
                ((Directional) block.getBlockData()).setFacing(z == 28 ? BlockFace.SOUTH : BlockFace.NORTH);
                fire(new BlockPlaceEvent(block));
            } else if (z != 30) {
                block.setType(Material.TRIPWIRE);
                ((Tripwire) block.getBlockData()).setAttached(true);
            }
        }
        assertEquals(2, nextDrop());

        // config is the live shared object, so these field changes apply at once, and the next
        // test's setup reloads the defaults.
        StringDuperConfig config = ConfigManager.getConfig();
        assertEquals(4, twoFarms(100, true));
        config.maxActiveFarms = 1;
        assertEquals(2, twoFarms(120, false));
        config.maxActiveFarms = 32;
        config.maxActiveFarmsPerWorld = 1;
        assertEquals(2, twoFarms(140, false));
        config.maxActiveFarmsPerWorld = 16;
        config.maxActiveFarmsPerPlayer = 1;
        // With one farm per player, two players let both farms drop, and one shared player lets
        // only one drop.
        assertEquals(4, twoFarms(160, false));
        assertEquals(2, twoFarms(180, true));
    }

    @Test
    void debugModeReportsEachFailureOncePerCooldownAndLogsSuppressionsAndSpawns() {
        StringDuperConfig config = ConfigManager.getConfig();
        Main.buildFarm(world, -100, -50, true);
        nextDrop();
        assertFalse(log.toString().contains("[StringDuper]"));
        config.debugMode = true;
        nextDrop();
        assertTrue(log.toString().contains("Spawning 2 string items for wet block at -98, 64, -50"));
        assertTrue(log.toString().contains("suppressed due to overlap"));

        config.feedbackCooldownTicks = 40;
        world.getBlockAt(-98, 63, -50).setType(Material.AIR);
        log.reset();
        for (int i = 0; i < 120; i++) {
            server.getScheduler().tick();
        }
        // Splitting with limit -1 keeps a trailing empty part, so parts minus one counts the
        // messages: 120 ticks over a 40-tick cooldown give 3.
        assertEquals(3, log.toString().split("No adjacent water or water cauldron found", -1).length - 1);
    }

    @Test
    void waterFlowIntoAnAttachedWireUnderAnArmedTriggerIsCancelled() {
        // Built without events, so cancelling the flow does not need the farm to be tracked.
        Main.buildFarm(world, 300, 0, false);
        Block water = world.getBlockAt(302, 64, -1);
        BlockFromToEvent intoWire = new BlockFromToEvent(water, world.getBlockAt(302, 64, 0));
        fire(intoWire);
        assertTrue(intoWire.isCancelled());
        ((Switch) world.getBlockAt(302, 66, 2).getBlockData()).setPowered(false);
        BlockFromToEvent leverOff = new BlockFromToEvent(water, world.getBlockAt(302, 64, 0));
        fire(leverOff);
        assertFalse(leverOff.isCancelled());
    }

    @Test
    void blockPositionsSurvivePackingWithNegativeCoordinates() {
        // x and z fit 26 signed bits and y fits 12; -1 packs to all ones in every field.
        for (BlockPos pos : List.of(new BlockPos(-30000000, -64, 29999999), new BlockPos(29999999, 319, -30000000), new BlockPos(-1, -1, -1))) {
            assertEquals(pos, BlockPos.of(pos.asLong()));
        }
    }
}
