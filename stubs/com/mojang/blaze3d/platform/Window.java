// Stand-in for Minecraft's Window: the framebuffer image (pixels) and the GUI scale.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public class Window {
    private final double guiScale;
    private volatile BufferedImage image;

    public Window(int width, int height, double guiScale) {
        this.guiScale = guiScale;
        resize(width, height);
    }

    public void resize(int width, int height) {
        image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
    }

    public BufferedImage image() {
        return image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public double getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(getWidth() / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(getHeight() / guiScale);
    }
}
