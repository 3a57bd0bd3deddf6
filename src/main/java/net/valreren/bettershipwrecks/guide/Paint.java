package net.valreren.bettershipwrecks.guide;

/** A small ARGB raster with the drawing operations the pixel-art panels need. The buffer is
 *  {@code w*ps} by {@code h*ps} pixels and every coordinate is given in points. */
final class Paint {
    final int w, h, ps;
    final int[] px;

    Paint(int wPts, int hPts, int ps) {
        this.ps = ps;
        this.w = wPts * ps;
        this.h = hPts * ps;
        // w and h are pixels, not points. 100x60 points at ps 2 gives 200x120 pixels, or 24000
        // ints.
        this.px = new int[w * h];
    }

    static int rgb(int r, int g, int b) {
        return 0xFF000000 | Textures.clamp(r) << 16 | Textures.clamp(g) << 8 | Textures.clamp(b);
    }

    /**
     * Always opaque; both inputs' alpha is ignored. Black to white at t=0.5 gives 127 per channel,
     * since 127.5 is truncated.
     */
    static int mix(int c0, int c1, float t) {
        float a = 1 - t;
        return 0xFF000000
                | (int) ((c0 >> 16 & 255) * a + (c1 >> 16 & 255) * t) << 16
                | (int) ((c0 >> 8 & 255) * a + (c1 >> 8 & 255) * t) << 8
                | (int) ((c0 & 255) * a + (c1 & 255) * t);
    }

    /**
     * Source-over blend of {@code col} at alpha {@code a}. Onto a fully transparent pixel the
     * color is written with alpha {@code a}; a full-alpha source is written opaque.
     */
    void blend(int x, int y, int col, int a) {
        // Off-canvas pixels and zero alpha are no-ops, so callers may draw partly outside the
        // buffer.
        if (x < 0 || y < 0 || x >= w || y >= h || a <= 0) {
            return;
        }
        int i = y * w + x;
        int d = px[i], da = d >>> 24;
        // A transparent pixel's old RGB is never mixed in; it just takes the new color.
        if (a >= 255 || da == 0) {
            px[i] = (da == 0 ? a : 255) << 24 | col & 0xFFFFFF;
        } else {
            int ia = 255 - a;
            // White over black at a=128 gives 255*128/255 = 128.
            int r = ((col >> 16 & 255) * a + (d >> 16 & 255) * ia) / 255;
            int g = (col >> 8 & 255) * a + (d >> 8 & 255) * ia;
            g /= 255;
            int b = (col & 255) * a + (d & 255) * ia;
            b /= 255;
            // The result's alpha is the larger of the two, not a full source-over sum.
            px[i] = Math.max(da, a) << 24 | r << 16 | g << 8 | b;
        }
    }

    void rect(float x0, float y0, float x1, float y1, int argb) {
        int a = argb >>> 24;
        // Edges round to pixels and clamp to the canvas, so a rect under half a pixel wide can
        // draw nothing.
        int ax = Math.max(0, Math.round(x0 * ps)), ay = Math.max(0, Math.round(y0 * ps));
        int bx = Math.min(w, Math.round(x1 * ps)), by = Math.min(h, Math.round(y1 * ps));
        for (int y = ay; y < by; y++) {
            for (int x = ax; x < bx; x++) {
                blend(x, y, argb, a);
            }
        }
    }

    /** A rounded rect filled with a vertical top->bottom gradient and anti-aliased corners. */
    void round(float x0, float y0, float x1, float y1, float r, int top, int bot) {
        int ax = Math.round(x0 * ps), ay = Math.round(y0 * ps);
        int bx = Math.round(x1 * ps), by = Math.round(y1 * ps);
        float rr = r * ps;
        int at = top >>> 24, ab = bot >>> 24;
        for (int y = Math.max(0, ay); y < Math.min(h, by); y++) {
            // 0 on the first row and 1 on the last. For ay=0 and by=5, rows 0..4 get 0, .25, .5,
            // .75, 1; a single row uses top.
            float ty = by - ay <= 1 ? 0 : (float) (y - ay) / (float) (by - ay - 1);
            int c = mix(top, bot, ty);
            // Alpha is interpolated separately because mix() drops it.
            int a0 = (int) (at + (ab - at) * ty);
            for (int x = Math.max(0, ax); x < Math.min(w, bx); x++) {
                // Distances into a corner zone, taken from pixel centres. Both are positive only
                // inside a corner square.
                float dx = x + .5f < ax + rr ? ax + rr - (x + .5f) : (x + .5f > bx - rr ? x + .5f - (bx - rr) : 0);
                float dy = y + .5f < ay + rr ? ay + rr - (y + .5f) : (y + .5f > by - rr ? y + .5f - (by - rr) : 0);
                float cov = 1;
                if (dx > 0 && dy > 0) {
                    // Coverage fades over about one pixel around the radius.
                    cov = rr + .5f - (float) Math.sqrt(dx * dx + dy * dy);
                    if (cov <= 0) {
                        continue;
                    }
                    if (cov > 1) {
                        cov = 1;
                    }
                }
                blend(x, y, c, (int) (a0 * cov));
            }
        }
    }

    /** A soft shadow: black that fades to transparent {@code spread} points beyond the rect. */
    void shadow(float x0, float y0, float x1, float y1, float spread, int alpha) {
        int sp = Math.round(spread * ps);
        int ax = Math.round(x0 * ps), ay = Math.round(y0 * ps);
        int bx = Math.round(x1 * ps), by = Math.round(y1 * ps);
        for (int y = Math.max(0, ay - sp); y < Math.min(h, by + sp); y++) {
            for (int x = Math.max(0, ax - sp); x < Math.min(w, bx + sp); x++) {
                // The +1 puts the first pixel past the right or bottom edge at distance 1,
                // matching the left and top sides.
                float dx = x < ax ? ax - x : (x >= bx ? x - bx + 1 : 0);
                float dy = y < ay ? ay - y : (y >= by ? y - by + 1 : 0);
                float t = (float) Math.sqrt(dx * dx + dy * dy) / sp;
                if (t < 1) {
                    // Quadratic falloff: halfway out, k is 0.25.
                    float k = (1 - t) * (1 - t);
                    blend(x, y, 0x000000, (int) (alpha * k));
                }
            }
        }
    }

    /** Opaque parchment: two scales of value noise, per-pixel flecks and darkened edges. */
    void parchment(float x0, float y0, float x1, float y1, long seed) {
        int ax = Math.max(0, Math.round(x0 * ps)), ay = Math.max(0, Math.round(y0 * ps));
        int bx = Math.min(w, Math.round(x1 * ps)), by = Math.min(h, Math.round(y1 * ps));
        // Pixels are written directly and fully opaque, replacing whatever was there.
        float spanX = bx - ax, spanY = by - ay;
        for (int py = ay; py < by; py++) {
            for (int pxx = ax; pxx < bx; pxx++) {
                float u = (float) pxx / ps, v = (float) py / ps;
                // The noise works in points, so its pattern keeps its size at any ps.
                float n = 0.6f * noise(seed, u / 34, v / 34) + 0.4f * noise(seed + 9, u / 9, v / 9);
                // Flecks hash pixel coordinates, so they stay one pixel in size at any ps.
                float fleck = (Textures.mix(seed + pxx * 73856093L + py * 19349663L) & 0xFFL) / 255f;
                // 0 at the border, reaching 1 within 1/9 of the width and 1/7 of the height. A
                // 180-pixel-wide sheet is clear of the edge shading after 20 pixels.
                float edge = Math.min(1, Math.min(Math.min(pxx - ax, bx - 1 - pxx) / spanX * 9f, Math.min(py - ay, by - 1 - py) / spanY * 7f));
                // With a mid fleck and full edge, n=0 gives 0.86 and n=1 gives 1.02. A border
                // pixel with n=0 drops to 0.70.
                float shade = 0.86f + 0.16f * n + (fleck - .5f) * 0.035f - (1 - edge) * (1 - edge) * 0.16f;
                px[py * w + pxx] = rgb((int) (236 * shade), (int) (219 * shade), (int) (176 * shade * (0.97f + 0.04f * n)));
            }
        }
    }

    /** Smooth value noise in [0, 1]: a seeded lattice of corner values, smoothstep interpolated. */
    static float noise(long seed, float x, float y) {
        // floor, not a cast, so negative coordinates land on the right cell.
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
        float fx = x - x0, fy = y - y0;
        // The smoothstep 3t^2-2t^3 removes creases at cell borders.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        float a = lattice(seed, x0, y0), b = lattice(seed, x0 + 1, y0);
        float c = lattice(seed, x0, y0 + 1), d = lattice(seed, x0 + 1, y0 + 1);
        float top = a + (b - a) * fx, bot = c + (d - c) * fx;
        return top + (bot - top) * fy;
    }

    private static float lattice(long seed, int cx, int cy) {
        // The low 16 bits of the hash, scaled to [0, 1].
        return (Textures.mix(seed * 31L + cx * 668265263L + cy * 2147483647L) & 0xFFFFL) / 65535f;
    }

    /** A pixel-art sprite from rows of chars, each char keyed to a palette color; other chars are skipped. */
    void sprite(float x, float y, float cell, String[] rows, String keys, int[] colors) {
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            for (int c = 0; c < row.length(); c++) {
                // Chars not in keys, such as spaces, leave the pixel untouched.
                int ci = keys.indexOf(row.charAt(c));
                if (ci >= 0) {
                    rect(x + c * cell, y + r * cell, x + (c + 1) * cell, y + (r + 1) * cell, colors[ci]);
                }
            }
        }
    }

    /** A line of the given width in points, stroked as a chain of squares. */
    void line(float x0, float y0, float x1, float y1, float width, int color) {
        // About 1.5 stamps per pixel of length, so there are no gaps. Ten points at ps 2 gives 30
        // steps, or 31 squares.
        int steps = Math.max(1, (int) ((float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0)) * ps * 1.5f));
        float half = width / 2;
        for (int s = 0; s <= steps; s++) {
            float t = (float) s / steps;
            float px = x0 + (x1 - x0) * t, py = y0 + (y1 - y0) * t;
            // The squares overlap, so a translucent color builds up along the line.
            rect(px - half, py - half, px + half, py + half, color);
        }
    }

    /** An anti-aliased disc of the given radius, hollowed out inside {@code inner} when that is positive. */
    void ring(float cx, float cy, float radius, float inner, int argb) {
        int a = argb >>> 24;
        float r = radius * ps, ri = inner * ps;
        float ccx = cx * ps, ccy = cy * ps;
        // Scans the disc's bounding box with a one-pixel margin for the soft edge.
        for (int y = (int) (ccy - r - 1); y <= (int) (ccy + r + 1); y++) {
            for (int x = (int) (ccx - r - 1); x <= (int) (ccx + r + 1); x++) {
                float d = (float) Math.sqrt((x + .5f - ccx) * (x + .5f - ccx) + (y + .5f - ccy) * (y + .5f - ccy));
                float cov = Math.min(1, r + .5f - d);
                if (ri > 0) {
                    // The inner edge fades over one pixel the same way as the outer edge.
                    cov = Math.min(cov, d - ri + .5f);
                }
                if (cov > 0) {
                    blend(x, y, argb, (int) (a * cov));
                }
            }
        }
    }
}
