/*
 * Software renderer that draws textured, axis-aligned parallelogram faces into an ARGB colour
 * buffer with a depth buffer, using an orthographic view. Callers call `resize` for the target
 * size and set the view fields. Then `clear` must run, because it both wipes the buffers and
 * rebuilds the projection matrix that `project`, `visible` and `draw` use. `draw` can run once per
 * mesh. `outline` then reads the finished depth buffer to darken depth edges and to add a
 * translucent border around empty pixels.
 */
package net.valreren.bettershipwrecks.guide;

import java.util.Arrays;

final class Raster {
    /**
     * Brightness per face side out of 256; index 6 (256) leaves the texel unchanged.
     */
    private static final int[] SHADE = {128, 256, 208, 208, 160, 160, 236};

    int w;
    int h;
    /**
     * `color` and `depth` share the `w * h` row-major layout; a depth of `Float.MAX_VALUE` means
     * nothing has been drawn there.
     */
    int[] color = new int[0];
    private float[] depth = new float[0];

    /**
     * View rotation in radians and scale in pixels per world unit; `cx`/`cy`/`cz` is the world
     * point mapped to screen point (`ox`, `oy`).
     */
    double yaw;
    double pitch;
    double zoom;
    float cx;
    float cy;
    float cz;
    float ox;
    float oy;

    /**
     * Projection rows filled by `clear`: rows 0 and 1 give screen x and y, and row 2 gives depth,
     * where smaller values are nearer.
     */
    private float m00;
    private float m02;
    private float m10;
    private float m11;
    private float m12;
    private float m20;
    private float m21;
    private float m22;

    void resize(int nw, int nh) {
        // The buffers are reallocated only when the size changes, so repeated calls at the same
        // size keep their contents.
        if (nw != w || nh != h) {
            w = nw;
            h = nh;
            color = new int[w * h];
            depth = new float[w * h];
        }
    }

    void clear() {
        Arrays.fill(color, 0);
        Arrays.fill(depth, Float.MAX_VALUE);

        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);

        m00 = (float) (zoom * cosYaw);
        m02 = (float) (zoom * sinYaw);
        m10 = (float) (-zoom * sinPitch * sinYaw);
        // The negative sign maps world up to decreasing screen y, so up appears toward the top of
        // the image.
        m11 = (float) (-zoom * cosPitch);
        m12 = (float) (zoom * sinPitch * cosYaw);
        m20 = (float) (cosPitch * sinYaw);
        m21 = (float) -sinPitch;
        m22 = (float) (-cosPitch * cosYaw);
    }

    void project(float x, float y, float z, float[] out) {
        float dx = x - cx;
        float dy = y - cy;
        float dz = z - cz;
        out[0] = ox + m00 * dx + m02 * dz;
        out[1] = oy + m10 * dx + m11 * dy + m12 * dz;
        // `out` must hold at least three floats; `out[2]` is on the same scale as the depth
        // buffer.
        out[2] = m20 * dx + m21 * dy + m22 * dz;
    }

    boolean visible(float x, float y, float z) {
        int ix = (int) x;
        int iy = (int) y;
        if (ix < 0 || iy < 0 || ix >= w || iy >= h) {
            return false;
        }
        // The 0.75 slack counts a point lying on or just behind a drawn surface as visible.
        return z <= depth[iy * w + ix] + 0.75f;
    }

    void draw(Mesh mesh) {
        // Culls faces whose side faces away from the viewer, using the sign of the depth row; side
        // 6 is always drawn.
        boolean[] facing = {m21 > 0, m21 < 0, m22 > 0, m22 < 0, m20 > 0, m20 < 0, true};
        // Mip level from zoom. Texture edge is SIZE >> mip, so mip 2 gives 4x4.
        int mip = zoom >= 11.0 ? 0 : zoom >= 5.5 ? 1 : zoom >= 2.75 ? 2 : zoom >= 1.4 ? 3 : 4;
        // `ts` is the texel edge length at the chosen mip level; zoom 6, for example, selects mip
        // 1.
        int ts = Textures.Tex.SIZE >> mip;

        int rw = w;
        int rh = h;
        int[] px = color;
        float[] zb = depth;

        float[] geo = mesh.geo;
        float[] uv = mesh.uv;

        for (int i = 0; i < mesh.count; i++) {
            int side = mesh.side[i];
            if (!facing[side]) {
                continue;
            }
            // Each face uses nine floats: a corner, then edge vectors one and two, which are
            // directions, so `cx`/`cy`/`cz` is not subtracted from them.
            int g = i * 9;

            float dx = geo[g] - cx;
            float dy = geo[g + 1] - cy;
            float dz = geo[g + 2] - cz;
            float ax = ox + m00 * dx + m02 * dz;
            float ay = oy + m10 * dx + m11 * dy + m12 * dz;
            float az = m20 * dx + m21 * dy + m22 * dz;

            float b1x = m00 * geo[g + 3] + m02 * geo[g + 5];
            float b1y = m10 * geo[g + 3] + m11 * geo[g + 4] + m12 * geo[g + 5];
            float b1z = m20 * geo[g + 3] + m21 * geo[g + 4] + m22 * geo[g + 5];
            float b2x = m00 * geo[g + 6] + m02 * geo[g + 8];
            float b2y = m10 * geo[g + 6] + m11 * geo[g + 7] + m12 * geo[g + 8];
            float b2z = m20 * geo[g + 6] + m21 * geo[g + 7] + m22 * geo[g + 8];

            // Determinant of the two screen-space edges; a near-zero value means the face is seen
            // edge-on and covers no area.
            float den = b1x * b2y - b1y * b2x;
            if (den > -1e-4f && den < 1e-4f) {
                continue;
            }

            float mnx = Math.min(Math.min(ax, ax + b1x), Math.min(ax + b2x, ax + b1x + b2x));
            float mxx = Math.max(Math.max(ax, ax + b1x), Math.max(ax + b2x, ax + b1x + b2x));
            float mny = Math.min(Math.min(ay, ay + b1y), Math.min(ay + b2y, ay + b1y + b2y));
            float mxy = Math.max(Math.max(ay, ay + b1y), Math.max(ay + b2y, ay + b1y + b2y));
            int x0 = Math.max(0, (int) Math.floor(mnx));
            int x1 = Math.min(rw - 1, (int) Math.ceil(mxx));
            int y0 = Math.max(0, (int) Math.floor(mny));
            int y1 = Math.min(rh - 1, (int) Math.ceil(mxy));
            if (x0 > x1 || y0 > y1) {
                continue;
            }

            // Inverse of the edge matrix, which turns a pixel offset from the corner into
            // parameters `l1` (along edge one) and `l2` (along edge two), each inside the face
            // when in [0, 1).
            float inv = 1f / den;
            float ca = b2y * inv;
            float cb = -b2x * inv;
            float cc = -b1y * inv;
            float cd = b1x * inv;

            int u = i * 4;
            // ROTATED: texture axes swapped, GLOW: unshaded
            boolean swapped = (mesh.flags[i] & Mesh.ROTATED) != 0;
            float u0 = uv[u];
            float v0 = uv[u + 1];
            float ds = uv[u + 2] - u0;
            float dt = uv[u + 3] - v0;
            int[] tex = mesh.tex[i].mips[mip];
            // `tex` holds the face's texture at this mip level; `t` is the brightness factor, 256
            // meaning unshaded.
            int t = (mesh.flags[i] & Mesh.GLOW) != 0 ? 256 : SHADE[side];

            for (int py = y0; py <= y1; py++) {
                float pyc = py + 0.5f - ay;
                int base = py * rw + x0;
                float pxc = x0 + 0.5f - ax;
                // Both parameters change linearly along a row, by `ca` and `cc` per pixel, so the
                // range of pixels inside the face is solved directly rather than tested pixel by
                // pixel.
                float acc = pxc * ca + pyc * cb;
                float bcc = pxc * cc + pyc * cd;
                float lo = 0f;
                float hi = x1 - x0;
                if (ca > 1e-7f) {
                    lo = Math.max(lo, -acc / ca);
                    hi = Math.min(hi, (1f - acc) / ca);
                } else if (ca < -1e-7f) {
                    lo = Math.max(lo, (1f - acc) / ca);
                    hi = Math.min(hi, -acc / ca);
                } else if (acc < 0f || acc >= 1f) {
                    continue;
                }
                if (cc > 1e-7f) {
                    lo = Math.max(lo, -bcc / cc);
                    hi = Math.min(hi, (1f - bcc) / cc);
                } else if (cc < -1e-7f) {
                    lo = Math.max(lo, (1f - bcc) / cc);
                    hi = Math.min(hi, -bcc / cc);
                } else if (bcc < 0f || bcc >= 1f) {
                    continue;
                }
                // The 1e-3 widening here and the 0.02 tolerance below let neighbouring faces
                // overlap slightly, so no cracks show between them.
                int first = (int) Math.ceil(lo - 1e-3f);
                int last = (int) Math.floor(hi + 1e-3f);
                if (first < 0) first = 0;
                if (last > x1 - x0) last = x1 - x0;
                for (int pxi = first; pxi <= last; pxi++) {
                    float l1 = acc + pxi * ca;
                    float l2 = bcc + pxi * cc;
                    if (l1 < 0f) {
                        if (l1 < -0.02f) {
                            continue;
                        }
                        l1 = 0f;
                    } else if (l1 >= 1f) {
                        if (l1 > 1.02f) {
                            continue;
                        }
                        // Clamping just below 1 keeps the texel index from reaching one past the
                        // last texel.
                        l1 = 0.9999f;
                    }
                    if (l2 < 0f) {
                        if (l2 < -0.02f) {
                            continue;
                        }
                        l2 = 0f;
                    } else if (l2 >= 1f) {
                        if (l2 > 1.02f) {
                            continue;
                        }
                        l2 = 0.9999f;
                    }
                    float pz = az + l1 * b1z + l2 * b2z;
                    int bi = base + pxi;
                    if (pz >= zb[bi]) {
                        continue;
                    }
                    // UVs are in full-size texel units and are shifted down to the mip level;
                    // `ROTATED` swaps which edge drives u and which drives v.
                    int texu = swapped ? (int) (u0 + l2 * ds) >> mip : (int) (u0 + l1 * ds) >> mip;
                    int texv = swapped ? (int) (v0 + l1 * dt) >> mip : (int) (v0 + l2 * dt) >> mip;
                    if (texu < 0) texu = 0;
                    else if (texu >= ts) texu = ts - 1;
                    if (texv < 0) texv = 0;
                    else if (texv >= ts) texv = ts - 1;
                    int texel = tex[texv * ts + texu];
                    // A texel value of 0 is skipped entirely, leaving both colour and depth
                    // untouched, so such texels act as holes.
                    if (texel == 0) {
                        continue;
                    }
                    zb[bi] = pz;
                    // Red and blue are scaled together and green separately, and alpha is forced
                    // opaque: texel 0xFF804020 at t = 128 gives 0xFF402010.
                    px[bi] = t == 256 ? texel
                            : 0xFF000000
                            | ((texel & 0xFF00FF) * t >> 8 & 0xFF00FF)
                            | ((texel & 0xFF00) * t >> 8 & 0xFF00);
                }
            }
        }
    }

    void outline() {
        int rw = w;
        int rh = h;
        // Depth-step threshold for darkening: 2.4 at zoom 4 or less, 1.2 at zoom 8, and 0.6 at
        // zoom 16 and above.
        float gap = (float) Math.max(0.6, 2.4 / Math.max(1, zoom / 4.0));
        int[] px = color;
        float[] zb = depth;
        int dim = 150;
        int[] src = px.clone();
        // The outermost rows and columns are skipped because each pixel reads all four neighbours.
        for (int y = 1; y < rh - 1; y++) {
            for (int x = 1; x < rw - 1; x++) {
                int i = y * rw + x;
                float z = zb[i];
                if (z == Float.MAX_VALUE) {
                    // An empty pixel next to any drawn pixel gets a fixed translucent colour,
                    // forming a border around the silhouette.
                    if (zb[i - 1] != Float.MAX_VALUE || zb[i + 1] != Float.MAX_VALUE
                            || zb[i - rw] != Float.MAX_VALUE || zb[i + rw] != Float.MAX_VALUE) {
                        px[i] = 0x70140C06;
                    }
                    continue;
                }
                float near = Math.min(Math.min(zb[i - 1], zb[i + 1]), Math.min(zb[i - rw], zb[i + rw]));
                // A pixel lying more than `gap` behind its nearest neighbour is on the far side of
                // a depth edge, and is dimmed to 150/256 of its colour.
                if (z - near > gap) {
                    int c = src[i];
                    px[i] = 0xFF000000
                            | ((c & 0xFF00FF) * dim >> 8 & 0xFF00FF)
                            | ((c & 0xFF00) * dim >> 8 & 0xFF00);
                }
            }
        }
    }
}
