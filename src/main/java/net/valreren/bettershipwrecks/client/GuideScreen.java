/*
 * Adapts a vanilla Screen to the GuideHost interface so GuideUi can run in the game. Render,
 * mouse, scroll and key events are forwarded to the ui, and the ui calls back into fillRect,
 * drawText, drawImage and the other host methods to draw and act. The graphics object of the
 * current frame is stored before ui.frame runs, so the drawing callbacks only work inside a frame.
 * drawImage keeps one dynamic texture per slot and re-uploads pixels only when the caller's
 * version number changes; removed releases those textures and tells the ui it closed.
 */
package net.valreren.bettershipwrecks.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.valreren.bettershipwrecks.BetterShipwrecks;
import net.valreren.bettershipwrecks.guide.GuideHost;
import net.valreren.bettershipwrecks.guide.GuideUi;

import org.joml.Matrix3x2fStack;

/** The guide as a vanilla screen, hosting {@link GuideUi}. */
public final class GuideScreen extends Screen implements GuideHost {

    /**
     * GLFW's arrow-key codes from the key event, mapped to the guide's key codes in keyPressed.
     */
    private static final int GLFW_KEY_LEFT = 263, GLFW_KEY_RIGHT = 262, GLFW_KEY_UP = 265, GLFW_KEY_DOWN = 264;

    private final GuideUi ui = new GuideUi(this);
    /**
     * One texture per image slot. drawImage indexes this array, ids and versions with the same
     * slot, so a slot must be 0 or 1.
     */
    private final DynamicTexture[] textures = new DynamicTexture[2];
    private final Identifier[] ids = {Identifier.fromNamespaceAndPath(BetterShipwrecks.MOD_ID, "guide/book"),
            Identifier.fromNamespaceAndPath(BetterShipwrecks.MOD_ID, "guide/view")};
    /**
     * Last pixel version uploaded per slot; compared with the version drawImage receives so
     * unchanged images are not copied again.
     */
    private final int[] versions = new int[2];
    /**
     * Replaced on every extractRenderState and read by the draw callbacks; null until the first
     * frame.
     */
    private GuiGraphicsExtractor graphics;

    public GuideScreen() {
        super(Component.literal("Shipwreck Guide"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        // Must be stored before ui.frame, because the ui draws through fillRect, drawText and
        // drawImage while the frame runs.
        this.graphics = graphics;
        ui.frame(width, height, Minecraft.getInstance().getWindow().getGuiScale(), mouseX, mouseY);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return ui.mouseDown(event.x(), event.y(), button(event.button()));
    }

    /**
     * Buttons 0 and 1 pass through and every other GLFW button becomes 2, so the middle button and
     * side buttons 3 and 4 all reach the ui as 2.
     */
    private static int button(int glfw) {
        return glfw == 0 ? 0 : glfw == 1 ? 1 : 2;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        ui.mouseUp(button(event.button()));
        // Always reports the release as handled, whatever the ui does with it.
        return true;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return ui.scroll(scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Only the four arrow keys reach the ui; any other key, or an arrow key the ui declines,
        // falls through to vanilla handling such as Escape.
        int guideKey = key == GLFW_KEY_LEFT ? KEY_LEFT
                : key == GLFW_KEY_RIGHT ? KEY_RIGHT
                : key == GLFW_KEY_UP ? KEY_UP
                : key == GLFW_KEY_DOWN ? KEY_DOWN : 0;
        return (guideKey != 0 && ui.key(guideKey)) || super.keyPressed(event);
    }

    /**
     * Returning false keeps a singleplayer world running while the guide is open.
     */
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void removed() {
        ui.closed();
        // Releases each registered texture and clears the slot, so a later drawImage on a reopened
        // screen registers a fresh one.
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                Minecraft.getInstance().getTextureManager().release(ids[i]);
                textures[i] = null;
            }
        }
        super.removed();
    }

    @Override
    public void fillRect(int x0, int y0, int x1, int y1, int argb) {
        graphics.fill(x0, y0, x1, y1, argb);
    }

    @Override
    public void drawText(String text, float x, float y, float scale, int argb, boolean shadow) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        pose.translate(x, y);
        // Translate happens before scale, so x and y stay in unscaled GUI coordinates and the text
        // grows from that corner.
        pose.scale(scale, scale);
        graphics.text(font, text, 0, 0, argb, shadow);
        pose.popMatrix();
    }

    @Override
    public int textWidth(String text) {
        return font.width(text);
    }

    @Override
    public String translated(String key) {
        return I18n.get(key);
    }

    @Override
    public void drawImage(int slot, int[] pixels, int iw, int ih, int version, int x, int y, int w, int h) {
        DynamicTexture texture = textures[slot];
        // A new texture is made when the slot is empty or the image size changed; for example, a
        // 256x128 image after a 128x128 one registers a replacement under the same id.
        if (texture == null || texture.getPixels() == null || texture.getPixels().getWidth() != iw
                || texture.getPixels().getHeight() != ih) {
            texture = new DynamicTexture(() -> "Shipwreck Guide", new NativeImage(iw, ih, false));
            Minecraft.getInstance().getTextureManager().register(ids[slot], texture);
            textures[slot] = texture;
            // Setting the version one lower guarantees the upload below runs for the new texture.
            versions[slot] = version - 1;
        }
        if (versions[slot] != version) {
            NativeImage img = texture.getPixels();
            int i = 0;
            // Pixels are read row by row, index y * iw + x, so the array must hold at least iw *
            // ih values.
            for (int yy = 0; yy < ih; yy++)
                for (int xx = 0; xx < iw; xx++)
                    img.setPixel(xx, yy, pixels[i++]);
            texture.upload();
            versions[slot] = version;
        }
        // Draws the whole iw x ih texture stretched into the w x h area at x, y.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ids[slot], x, y, 0f, 0f, w, h, iw, ih, iw, ih);
    }

    @Override
    public InputStream openResource(String path) {
        // The leading slash makes Class.getResourceAsStream treat the path as absolute; if nothing
        // is found there, this class's loader is tried with the path as given.
        InputStream stream = Minecraft.class.getResourceAsStream("/" + path);
        return stream != null ? stream : GuideScreen.class.getClassLoader().getResourceAsStream(path);
    }

    @Override
    public void openLink(String url) {
        // URI.create throws IllegalArgumentException for a malformed url; the confirmation screen
        // returns to this screen afterwards.
        ConfirmLinkScreen.confirmLinkNow(this, URI.create(url));
    }

    @Override
    public boolean confirmsLinks() {
        // Tells the ui that links already pass through the vanilla confirmation screen.
        return true;
    }

    @Override
    public void playSound(int sound) {
        // SOUND_PAGE plays a page turn; any other sound plays a button click.
        Minecraft.getInstance().getSoundManager()
                .play(sound == SOUND_PAGE ? SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1f)
                        : SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
    }

    @Override
    public void closeGuide() {
        // onClose leaves this screen, which brings the removed() cleanup with it.
        onClose();
    }

}
