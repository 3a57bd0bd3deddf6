/*
 * Fabric entry point: when the loader initializes mods, onInitialize passes straight to
 * BetterShipwrecks.register.
 */
package net.valreren.bettershipwrecks.fabric;

import net.fabricmc.api.ModInitializer;
import net.valreren.bettershipwrecks.BetterShipwrecks;

public final class FabricMod implements ModInitializer {
    @Override
    public void onInitialize() {
        BetterShipwrecks.register();
    }
}
