/*
 * Startup wiring: register() reads settings from the config directory, runs LibBlocks.install,
 * registers two WreckDef instances with TONIStructures (one built with false, one with true), and
 * registers a WreckCommand under MOD_ID.
 */
package net.valreren.bettershipwrecks;

import java.io.File;

import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.lib.LibBlocks;
import net.valreren.bettershipwrecks.lib.WreckCommand;
import net.valreren.bettershipwrecks.lib.WreckDef;
import net.valreren.tonistructures.api.TONIStructures;

public final class BetterShipwrecks {

    public static final String MOD_ID = "bettershipwrecks";

    private BetterShipwrecks() {}

    public static void register() {
        Settings.load(new File("config"));
        LibBlocks.install();
        TONIStructures.register(new WreckDef(false));
        TONIStructures.register(new WreckDef(true));
        TONIStructures.command(MOD_ID, 2, new WreckCommand());
    }
}
