// Stand-in for Minecraft's client: the player, the open screen, the tasks run on the client
// thread, the frame (the open screen, or a plain world with a line saying what is held), the
// window, textures, sounds and the integrated server.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Minecraft {
    private static volatile Minecraft instance;

    public volatile LocalPlayer player;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final Window window;
    private final TextureManager textures = new TextureManager();
    private final SoundManager sounds = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile MinecraftServer server;

    /** A client with a framebuffer of the given size in pixels; it becomes the instance. */
    public Minecraft(int width, int height, double guiScale) {
        window = new Window(width, height, guiScale);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues a task for the client thread, which runs it at the start of its next frame. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; the thread that calls this is the client thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen;
        if (old != null) old.removed();
        gui.screen = screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** The window changed size: the open screen gets its new size in GUI units. */
    public void resize(int width, int height) {
        window.resize(width, height);
        Screen screen = gui.screen;
        if (screen != null) screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** A right click with no screen open: reads the written book in the main hand, else the off hand's. */
    public void useItem() {
        ItemStack main = player.getMainHandItem();
        ItemStack book = main.getItem() == Items.WRITTEN_BOOK ? main : player.getOffhandItem();
        if (book.getItem() == Items.WRITTEN_BOOK) setScreenAndShow(new BookViewScreen(book));
    }

    /** One frame on the client thread: the queued tasks, the world, then the open screen over it. */
    public BufferedImage frame(double mouseX, double mouseY) {
        runTasks();
        BufferedImage image = window.image();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, window.getGuiScale());
        int w = window.getGuiScaledWidth();
        int h = window.getGuiScaledHeight();
        for (int y = 0; y < h * 3 / 5; y += 4)
            graphics.fill(0, y, w, y + 4, 0xFF000000 | (120 + y / 4) << 16 | (170 + y / 6) << 8 | 235);
        graphics.fill(0, h * 3 / 5, w, h * 4 / 5, 0xFF2C6E9C);
        graphics.fill(0, h * 4 / 5, w, h, 0xFFDCCF9A);
        graphics.fill(w / 2 - 4, h / 2, w / 2 + 5, h / 2 + 1, 0xFFFFFFFF);
        graphics.fill(w / 2, h / 2 - 4, w / 2 + 1, h / 2 + 5, 0xFFFFFFFF);
        String line = "Main hand: " + held(player.getMainHandItem()) + "   Off hand: " + held(player.getOffhandItem());
        graphics.text(font, line, (w - font.width(line)) / 2, h - 30, 0xFFFFFFFF, true);
        graphics.text(font, "Right click to read", (w - font.width("Right click to read")) / 2, h - 18, 0xFFE0E0E0, true);
        Screen screen = gui.screen;
        if (screen != null) screen.extractRenderState(graphics, (int) Math.floor(mouseX), (int) Math.floor(mouseY), 0f);
        return image;
    }

    private static String held(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        return stack.getItem().getName() + " \"" + stack.getHoverName().getString() + "\"";
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        this.server = server;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textures;
    }

    public SoundManager getSoundManager() {
        return sounds;
    }
}
