package net.valreren.bettershipwrecks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Replaces the vanilla book viewer with {@link GuideScreen} while the Shipwreck Guide is held. */
public final class GuideClient {

    private static volatile boolean watching;
    private static volatile boolean queued;
    /** Set by bettershipwrecks.guide=open: shows the guide once, as soon as no screen is open. */
    private static boolean openOnStart = "open".equals(System.getProperty("bettershipwrecks.guide"));

    private GuideClient() {}

    /** Polled from a thread; queues at most one look on the client thread and returns the
     * delay in milliseconds before the next poll. */
    public static long pump() {
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return 500;
        // The flag keeps at most one look pending on the client thread; look clears it first, so
        // the next poll can queue again.
        if (!queued) {
            queued = true;
            mc.execute(GuideClient::look);
        }
        // Polls every 2 ms while the guide is held and the screen is empty or the vanilla book
        // view, so the swap happens quickly; otherwise every 150 ms.
        return watching ? 2 : 150;
    }

    private static void look() {
        queued = false;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) {
            watching = false;
            return;
        }
        ItemStack main = player.getMainHandItem();
        // A guide in the off hand counts only when the main hand holds no written book.
        boolean holds = isGuide(main) || main.getItem() != Items.WRITTEN_BOOK && isGuide(player.getOffhandItem());
        Screen screen = mc.gui.screen();
        // Opens the guide once, takes priority over the swap below, and clears itself.
        if (openOnStart && screen == null) {
            openOnStart = false;
            mc.setScreenAndShow(new GuideScreen());
            return;
        }
        watching = holds && (screen == null || screen.getClass() == BookViewScreen.class);
        if (holds && screen != null && screen.getClass() == BookViewScreen.class)
            mc.setScreenAndShow(new GuideScreen());
    }

    public static boolean isGuide(ItemStack stack) {
        return stack.getItem() == Items.WRITTEN_BOOK && "Shipwreck Guide".equals(stack.getHoverName().getString());
    }

    public static Object server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }
}
