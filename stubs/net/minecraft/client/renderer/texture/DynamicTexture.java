// Stand-in for Minecraft's DynamicTexture: an image in memory that upload() copies to the
// texture the GUI draws from.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture {
    private final NativeImage pixels;
    private int[] uploaded;

    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void upload() {
        uploaded = pixels.pixels().clone();
    }

    /** What the last upload sent, row by row, or null before the first. */
    public int[] uploaded() {
        return uploaded;
    }
}
