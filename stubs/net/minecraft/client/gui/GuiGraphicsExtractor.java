// Stand-in for Minecraft's GuiGraphicsExtractor: draws one frame of the GUI into the window's
// image, in GUI units through the pose, scaled by the GUI scale, blending by alpha.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final int[] fb;
    private final int w;
    private final int h;
    private final float scale;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    /** Draws into an image of type TYPE_INT_RGB at the given GUI scale. */
    public GuiGraphicsExtractor(BufferedImage image, double scale) {
        this.image = image;
        this.fb = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        this.w = image.getWidth();
        this.h = image.getHeight();
        this.scale = (float) scale;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        int[] r = rect(x0, y0, x1 - x0, y1 - y0);
        for (int y = r[1]; y < r[3]; y++)
            for (int x = r[0]; x < r[2]; x++) blend(y * w + x, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (argb >>> 24 == 0) return;
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(new AffineTransform(pose.m00, pose.m01, pose.m10, pose.m11, pose.m20, pose.m21));
        g.setTransform(t);
        g.setFont(font.awt());
        if (shadow) {
            g.setColor(new Color(argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2, true));
            g.drawString(text, x + 1f, y + 8f);
        }
        g.setColor(new Color(argb, true));
        g.drawString(text, (float) x, y + 7f);
        g.dispose();
    }

    /** Draws the region (u, v, uw, vh) of a registered texture of texW by texH pixels, stretched to w by h. */
    public void blit(RenderPipeline pipeline, Identifier id, int x, int y, float u, float v, int w, int h,
                     int uw, int vh, int texW, int texH) {
        DynamicTexture texture = Minecraft.getInstance().getTextureManager().getTexture(id);
        int[] src = texture == null ? null : texture.uploaded();
        int[] r = rect(x, y, w, h);
        Vector2f a = pose.transformPosition(x, y, new Vector2f()).mul(scale);
        Vector2f b = pose.transformPosition(x + w, y + h, new Vector2f()).mul(scale);
        for (int py = r[1]; py < r[3]; py++) {
            int ty = (int) (v + (py + 0.5f - a.y) / (b.y - a.y) * vh);
            for (int px = r[0]; px < r[2]; px++) {
                int tx = (int) (u + (px + 0.5f - a.x) / (b.x - a.x) * uw);
                // A missing texture shows as Minecraft's magenta and black checks.
                int c = src == null ? ((px / 8 + py / 8) % 2 == 0 ? 0xFFF800F8 : 0xFF000000)
                        : src[Math.max(0, Math.min(texH - 1, ty)) * texW + Math.max(0, Math.min(texW - 1, tx))];
                blend(py * this.w + px, c);
            }
        }
    }

    /** A rectangle in GUI units through the pose, as clipped framebuffer bounds {x0, y0, x1, y1}. */
    private int[] rect(float x, float y, float rw, float rh) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f()).mul(scale);
        Vector2f b = pose.transformPosition(x + rw, y + rh, new Vector2f()).mul(scale);
        return new int[]{Math.max(0, Math.round(Math.min(a.x, b.x))), Math.max(0, Math.round(Math.min(a.y, b.y))),
                Math.min(w, Math.round(Math.max(a.x, b.x))), Math.min(h, Math.round(Math.max(a.y, b.y)))};
    }

    private void blend(int i, int argb) {
        int a = argb >>> 24;
        if (a == 0) return;
        int d = fb[i];
        int ia = 255 - a;
        fb[i] = ((argb >> 16 & 255) * a + (d >> 16 & 255) * ia) / 255 << 16
                | ((argb >> 8 & 255) * a + (d >> 8 & 255) * ia) / 255 << 8
                | ((argb & 255) * a + (d & 255) * ia) / 255;
    }
}
