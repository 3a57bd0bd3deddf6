// Stand-in for Minecraft's LocalPlayer: what the player holds in each hand.
package net.minecraft.client.player;

import net.minecraft.world.item.ItemStack;

public class LocalPlayer {
    private final ItemStack mainHand;
    private final ItemStack offHand;

    public LocalPlayer(ItemStack mainHand, ItemStack offHand) {
        this.mainHand = mainHand;
        this.offHand = offHand;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    public ItemStack getOffhandItem() {
        return offHand;
    }
}
