package net.valreren.bettershipwrecks.client;

import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The swap of the vanilla book view for the guide, through the client stand-in. */
class GuideClientTest {
    /** One headless client for all tests, so a look queued on it is never lost. */
    static synchronized Minecraft mc() {
        System.setProperty("java.awt.headless", "true");
        Minecraft mc = Minecraft.getInstance();
        return mc != null ? mc : new Minecraft(1280, 720, 2);
    }

    /** Opens the held book as a right click does, lets the pump look once, and returns the open screen. */
    private static Class<?> readWith(ItemStack main, ItemStack off) {
        Minecraft mc = mc();
        mc.setScreenAndShow(null);
        mc.player = new LocalPlayer(main, off);
        mc.useItem();
        assertSame(BookViewScreen.class, mc.gui.screen().getClass());
        GuideClient.pump();
        mc.runTasks();
        Screen screen = mc.gui.screen();
        mc.setScreenAndShow(null);
        return screen.getClass();
    }

    @Test
    void guideInMainHandSwaps() {
        assertSame(GuideScreen.class, readWith(ItemStack.book("Shipwreck Guide"), ItemStack.EMPTY));
    }

    @Test
    void guideInOffHandSwapsWhenMainHandIsEmpty() {
        assertSame(GuideScreen.class, readWith(ItemStack.EMPTY, ItemStack.book("Shipwreck Guide")));
    }

    @Test
    void offHandGuideBehindAnotherWrittenBookStaysVanilla() {
        assertSame(BookViewScreen.class, readWith(ItemStack.book("Ship Log"), ItemStack.book("Shipwreck Guide")));
    }
}
