/*
 * Writes a four-line framed banner naming the plug-in and its mod id to the info log.
 */
package com.example;

public class StringDuperBanner {
    public static void printBanner() {
        Stringduper.LOGGER.info("==============================");
        Stringduper.LOGGER.info(" StringDuper ({})", Stringduper.MOD_ID);
        Stringduper.LOGGER.info(" String farms drop string");
        Stringduper.LOGGER.info("==============================");
    }
}
