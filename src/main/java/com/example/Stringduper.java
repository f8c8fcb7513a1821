/*
 * Starts the plugin: loads configuration, prints a banner, registers the event handler and
 * schedules its tick method.
 */
package com.example;

import org.bukkit.plugin.java.JavaPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Stringduper extends JavaPlugin {
    public static final String MOD_ID = "stringduper";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onEnable() {
        ConfigManager.load();
        StringDuperBanner.printBanner();
        
        getServer().getPluginManager().registerEvents(new StringDuperEventHandler(), this);
        // Runs on the main server thread every tick, first one tick after enabling; it calls a
        // static method, separate from the listener instance registered above.
        getServer().getScheduler().runTaskTimer(this, StringDuperEventHandler::onServerTickPost, 1L, 1L);
        
        LOGGER.info("StringDuper Mod initialized!");
    }

    @Override
    public void onDisable() {
    }
}
