// Stand-in for a Minecraft server's start (no Minecraft server is served here): it loads the plug-in jar named
// on the command line as a server does, builds the sample string farm as a player would, runs 100 ticks and
// prints each item that drops.
package org.bukkit.craftbukkit;

import java.io.File;
import java.util.List;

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
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;

public class Main {
    /**
     * Reads args[0] as the plug-in path, where CraftBukkit's Main reads server options.
     */
    public static void main(String[] args) throws Exception {
        Server server = Bukkit.getServer();
        World world = new World();
        server.getWorlds().add(world);
        PluginManager plugins = server.getPluginManager();
        plugins.enablePlugin(plugins.loadPlugin(new File(args[0])));

        buildFarm(world, 0, 0, true);
        List<Entity> entities = world.getEntities();
        for (int tick = 1; tick <= 100; tick++) {
            int before = entities.size();
            server.getScheduler().tick();
            for (Entity entity : entities.subList(before, entities.size())) {
                Item item = (Item) entity;
                Location at = item.getLocation();
                System.out.printf("tick %d: %d %s dropped at (%s, %s, %s)%n", tick, item.getItemStack().getAmount(),
                        item.getItemStack().getType(), at.getX(), at.getY(), at.getZ());
            }
        }
    }

    /** The sample farm, west hook at (x, 64, z); asPlayer fires the place events and the main-hand lever click. */
    public static void buildFarm(World world, int x, int z, boolean asPlayer) {
        PluginManager plugins = Bukkit.getServer().getPluginManager();
        for (int i = 0; i <= 4; i++) {
            Block block = world.getBlockAt(x + i, 64, z);
            if (i % 4 == 0) {
                block.setType(Material.TRIPWIRE_HOOK);
                ((Directional) block.getBlockData()).setFacing(i == 0 ? BlockFace.EAST : BlockFace.WEST);
            } else {
                block.setType(Material.TRIPWIRE);
                ((Tripwire) block.getBlockData()).setAttached(true);
            }
            if (asPlayer) plugins.callEvent(new BlockPlaceEvent(block));
        }
        world.getBlockAt(x + 2, 63, z).setType(Material.WATER);
        world.getBlockAt(x + 2, 66, z + 1).setType(Material.STONE);
        Block trapdoor = world.getBlockAt(x + 2, 65, z + 1);
        trapdoor.setType(Material.OAK_TRAPDOOR);
        ((TrapDoor) trapdoor.getBlockData()).setOpen(true);
        Block lever = world.getBlockAt(x + 2, 66, z + 2);
        lever.setType(Material.LEVER);
        Switch leverData = (Switch) lever.getBlockData();
        leverData.setFacing(BlockFace.SOUTH);
        leverData.setPowered(true);
        if (asPlayer) plugins.callEvent(new PlayerInteractEvent(Action.RIGHT_CLICK_BLOCK, lever, EquipmentSlot.HAND));
        // Joins by being added to the entity list, with no join event such as a server fires.
        world.getEntities().add(new Player(new Location(world, x + 2, 64, z + 5)));
    }
}
