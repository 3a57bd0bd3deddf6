package net.valreren.bettershipwrecks.gen;

/**
 * The three loot tables a shipwreck can point its chests at.
 */
public enum Loot {
    MAP("chests/shipwreck_map"),
    SUPPLY("chests/shipwreck_supply"),
    TREASURE("chests/shipwreck_treasure");

    private final String path;

    Loot(final String path) { this.path = path; }

    /**
     * MAP gives "minecraft:chests/shipwreck_map".
     */
    public String id() { return "minecraft:" + this.path; }
}
