/*
 * Opens the guide screen on a headless client held by an empty-handed player, then drives it with
 * frames, clicks and key presses. The page it shows is read from the screen's private ui field.
 * Each test gets a fresh screen that is left to settle after its slide-in and is closed
 * afterwards. The client comes from GuideClientTest.mc, so every test class shares one instance.
 * The settings test swaps the global Settings values and records drawn text instead of reading
 * pixels.
 */
package net.valreren.bettershipwrecks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.valreren.bettershipwrecks.core.Settings;
import net.valreren.bettershipwrecks.guide.GuideUi;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** GuideUi through GuideScreen on the headless client stand-in (GUI 640 by 360 at scale 2). */
class GuideScreenTest {
    /**
     * Texture ids the screen registers; the first test checks that both exist while the screen is
     * open and that the book's is gone after it closes.
     */
    private static final Identifier BOOK = Identifier.fromNamespaceAndPath("bettershipwrecks", "guide/book");
    private static final Identifier VIEW = Identifier.fromNamespaceAndPath("bettershipwrecks", "guide/view");

    private final Minecraft mc = GuideClientTest.mc();
    private GuideScreen screen;

    @BeforeEach
    void open() throws InterruptedException {
        mc.player = new LocalPlayer(ItemStack.EMPTY, ItemStack.EMPTY);
        screen = new GuideScreen();
        mc.setScreenAndShow(screen);
        // A frame on each side of the pause: the first starts the slide-in, and the second draws
        // the book at rest, so the click points hit the settled layout.
        mc.frame(0, 0);
        // The book slides into place over its first 0.28 seconds.
        Thread.sleep(350);
        mc.frame(0, 0);
    }

    @AfterEach
    void close() {
        mc.setScreenAndShow(null);
    }

    /**
     * Reads the private field by reflection. where gives the page as section.entry, e.g.
     * "log.welcome".
     */
    private String where() throws ReflectiveOperationException {
        Field ui = GuideScreen.class.getDeclaredField("ui");
        ui.setAccessible(true);
        return ((GuideUi) ui.get(screen)).where();
    }

    /**
     * Press, then a frame at the same point, then release, so both mouse handlers and the frame
     * between them see one position.
     */
    private void click(int x, int y, int button) {
        screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
        mc.frame(x, y);
        screen.mouseReleased(new MouseButtonEvent(x, y, button));
    }

    @Test
    void aFrameDrawsTheBookAndTheViewReachesTheTextureManager() throws InterruptedException {
        assertNotNull(mc.getTextureManager().getTexture(BOOK));
        // The left page's parchment, not the dimmed world behind the screen.
        int page = mc.getWindow().image().getRGB(2 * 150, 2 * 300) & 0xFFFFFF;
        assertTrue((page >> 16 & 255) > 150, Integer.toHexString(page));
        // The ship is rendered on a worker thread and handed over once it is ready.
        long end = System.currentTimeMillis() + 30_000;
        // Frames keep running for up to 30 seconds, so the finished render can be handed to the
        // texture manager.
        while (mc.getTextureManager().getTexture(VIEW) == null && System.currentTimeMillis() < end) {
            mc.frame(0, 0);
            Thread.sleep(20);
        }
        assertNotNull(mc.getTextureManager().getTexture(VIEW).uploaded());
        // After this key, no screen is shown and the book texture is no longer registered.
        screen.keyPressed(new KeyEvent(256, 0, 0));
        assertNull(mc.gui.screen());
        assertNull(mc.getTextureManager().getTexture(BOOK));
    }

    @Test
    void leftClicksOnTabsAndPillsAndArrowKeysTurnPages() throws ReflectiveOperationException {
        assertEquals("log.welcome", where());
        // Button 1 at this point leaves the page unchanged; button 0 at the same point opens the
        // first ship.
        click(186, 28, 1);
        assertEquals("log.welcome", where());
        click(186, 28, 0);
        assertEquals("ships.sloop", where());
        // This key steps to the next entry in the same section, from sloop to brig.
        screen.keyPressed(new KeyEvent(262, 0, 0));
        mc.frame(0, 0);
        assertEquals("ships.brig", where());
        // This key moves to the next section and opens its first entry.
        screen.keyPressed(new KeyEvent(264, 0, 0));
        assertEquals("wrecks.upright", where());
        // This key steps back from the first wreck entry, across the section boundary, to the last
        // ship.
        screen.keyPressed(new KeyEvent(263, 0, 0));
        mc.frame(0, 0);
        assertEquals("ships.longship", where());
        // GUI point 68, 52 returns to the first ship.
        click(68, 52, 0);
        assertEquals("ships.sloop", where());
    }

    @Test
    void theSettingsPageShowsTheConfigsValues() throws ReflectiveOperationException {
        // Settings fields are static and shared, so the old values are saved here and put back in
        // finally.
        double[] was = {Settings.decay, Settings.crew, Settings.pirateChance, Settings.rareLooks, Settings.spilledCargo};
        Settings.decay = 0.37;
        Settings.crew = 1.75;
        Settings.pirateChance = 0.23;
        Settings.rareLooks = 0.11;
        Settings.spilledCargo = 0.5;
        try {
            // Three steps forward from log.welcome reach log.settings.
            for (int i = 0; i < 3; i++) screen.keyPressed(new KeyEvent(262, 0, 0));
            assertEquals("log.settings", where());
            StringBuilder drawn = new StringBuilder();
            BufferedImage image = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
            // The override records each drawn string in order. The image is 1280 × 720 at scale 2,
            // which matches the window.
            screen.extractRenderState(new GuiGraphicsExtractor(image, 2) {
                @Override
                public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
                    drawn.append(text).append('\n');
                }
            }, 0, 0, 0);
            // The fractions show as percentages (0.37 as 37%), while crew and spilled cargo show
            // as plain numbers.
            for (String value : new String[]{"37%", "1.75", "23%", "11%", "0.5"})
                assertTrue(drawn.toString().contains(value), value + " in\n" + drawn);
        } finally {
            Settings.decay = was[0];
            Settings.crew = was[1];
            Settings.pirateChance = was[2];
            Settings.rareLooks = was[3];
            Settings.spilledCargo = was[4];
        }
    }
}
