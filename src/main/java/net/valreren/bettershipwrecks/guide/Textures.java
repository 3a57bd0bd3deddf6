package net.valreren.bettershipwrecks.guide;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Block sprites read from the game's assets through the host, plus generated
 * solid and custom sprites, all cached by key.
 */
final class Textures {

    static final class Tex {
        /** Sprite edge in texels. */
        static final int SIZE = 16;

        /** Mip chain from 16x16 down to 1x1. */
        final int[][] mips = new int[5][];
        /** Mean of the opaque texels, the flat read at distance. */
        final int average;
        final boolean cutout;
        Tex(int[] texels) {
            boolean hasCut = false;
            for (int i = 0; i < texels.length; i++) {
                // Pixels below half alpha become 0, the transparent marker. All others are forced
                // fully opaque. The caller's array is changed in place.
                if ((texels[i] >>> 24) < 128) { texels[i] = 0; hasCut = true; }
                else texels[i] |= 0xFF000000;
            }
            cutout = hasCut;
            mips[0] = texels;
            int s = SIZE;
            // Five levels: 16, 8, 4, 2, 1. The input must hold 16 x 16 texels.
            for (int m = 1; m < mips.length; m++) {
                int[] prev = mips[m - 1];
                int n = s / 2;
                int[] cur = new int[n * n];
                for (int y = 0; y < n; y++) for (int x = 0; x < n; x++) {
                    int r = 0, g = 0, b = 0, cnt = 0;
                    for (int k = 0; k < 4; k++) {
                        // Bit 1 of k picks the row and bit 0 the column within the 2 x 2 block.
                        int c = prev[((y * 2 + (k >> 1)) * s) + x * 2 + (k & 1)];
                        if (c != 0) { r += c >> 16 & 255; g += c >> 8 & 255; b += c & 255; cnt++; }
                    }
                    // With fewer than two opaque texels out of four the result is transparent.
                    // Otherwise only the opaque ones are averaged.
                    cur[y * n + x] = cnt < 2 ? 0
                        : 0xFF000000 | (r / cnt << 16) | (g / cnt << 8) | (b / cnt);
                }
                mips[m] = cur;
                s = n;
            }
            long ar = 0, ag = 0, ab = 0;
            int opaque = 0;
            for (int c : texels) if (c != 0) { ar += c >> 16 & 255; ag += c >> 8 & 255; ab += c & 255; opaque++; }
            // A fully transparent sprite reads as mid grey. average has no alpha byte.
            average = opaque == 0 ? 0x808080
                : (int) (ar / opaque) << 16 | (int) (ag / opaque) << 8 | (int) (ab / opaque);
        }
    }

    /**
     * Cached for paths that failed, so they are never read again. Callers get null in its place.
     */
    private static final Tex MISSING = new Tex(new int[Tex.SIZE * Tex.SIZE]);

    private final GuideHost host;
    private final Map<String, Tex> cache = new HashMap<>();

    /**
     * Written under the lock and volatile so other threads can read them without it.
     */
    volatile int asked, found;

    Textures(GuideHost host) {
        this.host = host;
    }

    /** A block face from the assets, or null when it cannot be read. */
    synchronized Tex block(String id) {
        return load("block/" + id);
    }

    /** Whether the block sprite is there at all. */
    synchronized boolean has(String id) {
        return load("block/" + id) != null;
    }

    private Tex load(String path) {
        Tex cached = cache.get(path);
        if (cached != null) return cached == MISSING ? null : cached;
        cached = MISSING;
        asked++;
        try {
            InputStream in = host.openResource("assets/minecraft/textures/" + path + ".png");
            if (in != null) {
                Png png = Png.read(in);
                if (png != null) {
                    cached = new Tex(frame(png));
                    found++;
                }
            }
        } catch (Throwable ignored) {
            // A missing texture is a fallback, never a crash.
        }
        cache.put(path, cached);
        return cached == MISSING ? null : cached;
    }

    // Animation strips store their frames stacked vertically; sample the top
    // square down to a 16x16 sprite.
    private static int[] frame(Png png) {
        // A 16 x 256 strip samples its top 16 x 16 frame one to one. A 32 x 32 image takes every
        // second texel.
        int edge = Math.min(png.width, png.height);
        int s = Tex.SIZE;
        int[] out = new int[s * s];
        for (int y = 0; y < s; y++) for (int x = 0; x < s; x++)
            out[y * s + x] = png.pixels[(y * edge / s) * png.width + x * edge / s];
        return out;
    }

    /** A flat colour sprite with slight per-texel shading, cached by colour. */
    synchronized Tex solid(int argb) {
        // The "#" prefix keeps colour keys apart from asset paths and custom keys in the shared
        // cache.
        String k = "#" + Integer.toHexString(argb);
        Tex t = cache.get(k);
        if (t == null) {
            int[] sprite = new int[Tex.SIZE * Tex.SIZE];
            for (int i = 0; i < sprite.length; i++) {
                // Shade runs from -7 to 8 and is the same for every call with the same colour.
                int shade = (int) (mix(i * 7919L + argb) & 15) - 7;
                int r = clamp((argb >> 16 & 255) + shade);
                int g = clamp((argb >> 8 & 255) + shade);
                int b = clamp((argb & 255) + shade);
                sprite[i] = 0xFF000000 | r << 16 | g << 8 | b;
            }
            t = new Tex(sprite);
            cache.put(k, t);
        }
        return t;
    }

    /** A dye or any other synthesised sprite, cached under its own key. */
    synchronized Tex custom(String key, int[] sprite) {
        // The first sprite cached under a key wins. Later sprites for that key are ignored.
        Tex t = cache.get(key);
        if (t == null) {
            t = new Tex(sprite);
            cache.put(key, t);
        }
        return t;
    }

    static long mix(long z) {
        z = (z ^ z >>> 30) * -4658895280553007687L;
        z = (z ^ z >>> 27) * -7723592293110705685L;
        return z ^ z >>> 31;
    }

    static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

}
