// Stand-in for Minecraft's Items: the few items the client stand-in hands out.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("Air");
    public static final Item WRITTEN_BOOK = new Item("Written Book");

    private Items() {
    }
}
