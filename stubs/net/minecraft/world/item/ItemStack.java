// Stand-in for Minecraft's ItemStack: an item with an optional name (a written book's title).
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, null);

    private final Item item;
    private final String name;

    public ItemStack(Item item, String name) {
        this.item = item;
        this.name = name;
    }

    /** A written book with the given title. */
    public static ItemStack book(String title) {
        return new ItemStack(Items.WRITTEN_BOOK, title);
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Component getHoverName() {
        return Component.literal(name != null ? name : item.getName());
    }
}
