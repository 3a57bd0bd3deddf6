/*
 * Decodes a PNG byte stream into packed ARGB pixels. `read` buffers the entire stream, closes it,
 * and turns any exception into a null result. `decode` walks the chunks, keeps the header values,
 * the palette and the transparency data, and joins all compressed image data. It then inflates
 * that data, reverses each row's filter, and converts every sample to one int per pixel. Only
 * non-interlaced images of up to 4096 by 8192 are accepted: colour types 0, 2, 3, 4 and 6 at depth
 * 8 or 16, or single-channel types at depth 1, 2 or 4.
 */
package net.valreren.bettershipwrecks.guide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;

/**
 * Instances exist only after a successful decode, since the constructor is private; `pixels` is
 * row-major ARGB of length `width * height`.
 */
final class Png {
    int width;
    int height;
    int[] pixels;

    /**
     * Never throws: a malformed image, an unsupported format or an I/O error all yield null, and
     * the stream is closed in every case.
     */
    static Png read(InputStream stream) {
        try {
            return decode(readAll(stream));
        } catch (Exception e) {
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Png() {
    }

    private static byte[] readAll(InputStream s) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream(4096);
        byte[] b = new byte[4096];
        int n;
        // The loop stops on the first read that returns 0 or -1, and the collected bytes are
        // returned.
        while ((n = s.read(b)) > 0) {
            o.write(b, 0, n);
        }
        return o.toByteArray();
    }

    private static int readInt(byte[] d, int o) {
        // Big-endian 32-bit read, the byte order PNG uses for lengths, chunk types and header
        // fields.
        return (d[o] & 0xFF) << 24 | (d[o + 1] & 0xFF) << 16 | (d[o + 2] & 0xFF) << 8 | (d[o + 3] & 0xFF);
    }

    private static Png decode(byte[] d) throws Exception {
        // Thirty-three bytes cover the 8-byte signature plus a complete first chunk with 13 data
        // bytes; only the first four signature bytes are checked.
        if (d.length < 33 || (d[0] & 0xFF) != 0x89 || d[1] != 'P' || d[2] != 'N' || d[3] != 'G') {
            return null;
        }
        int w = 0;
        int h = 0;
        int bd = 0;
        int ct = 0;
        byte[] palette = null;
        byte[] trns = null;
        ByteArrayOutputStream idat = new ByteArrayOutputStream(d.length);
        int p = 8;
        while (p + 8 <= d.length) {
            int len = readInt(d, p);
            int type = readInt(d, p + 4);
            int data = p + 8;
            // A negative or overrunning length ends the scan, but the chunks already gathered are
            // still used.
            if (len < 0 || data + len > d.length) {
                break;
            }
            // Header chunk: width, height, bit depth and colour type are read, and a non-zero
            // interlace byte rejects the image.
            if (type == 0x49484452) {
                w = readInt(d, data);
                h = readInt(d, data + 4);
                bd = d[data + 8] & 0xFF;
                ct = d[data + 9] & 0xFF;
                if (d[data + 12] != 0) {
                    return null;
                }
            } else if (type == 0x504C5445) {
                palette = new byte[len];
                System.arraycopy(d, data, palette, 0, len);
            } else if (type == 0x74524E53) {
                trns = new byte[len];
                System.arraycopy(d, data, trns, 0, len);
            } else if (type == 0x49444154) {
                idat.write(d, data, len);
            } else if (type == 0x49454E44) {
                break;
            }
            // The extra 4 skips the chunk's CRC, which is not checked.
            p = data + len + 4;
        }
        if (w <= 0 || h <= 0 || w > 4096 || h > 8192) {
            return null;
        }
        // Samples per pixel for each colour type; 0 marks an unsupported type and is rejected just
        // below.
        int ch = ct == 0 ? 1 : ct == 3 ? 1 : ct == 2 ? 3 : ct == 4 ? 2 : ct == 6 ? 4 : 0;
        if (ch == 0 || (bd != 8 && bd != 16 && !(ch == 1 && (bd == 1 || bd == 2 || bd == 4)))) {
            return null;
        }
        // Filter distance in whole bytes, at least 1 for sub-byte depths: RGBA at 16 bits gives 8,
        // gray at 2 bits gives 1.
        int bpp = Math.max(1, ch * bd / 8);
        // Packed row bytes, rounded up: width 5, one channel at depth 2 is 10 bits, so 2 bytes.
        int stride = (w * ch * bd + 7) / 8;
        // Each inflated row is one filter-type byte followed by `stride` bytes of data.
        byte[] raw = new byte[(stride + 1) * h];
        Inflater inf = new Inflater();
        inf.setInput(idat.toByteArray());
        int got = 0;
        try {
            while (got < raw.length && !inf.finished()) {
                int n = inf.inflate(raw, got, raw.length - got);
                // Leaving when the inflater makes no progress stops an endless loop; the shortfall
                // is rejected below.
                if (n == 0 && (inf.needsInput() || inf.needsDictionary())) {
                    break;
                }
                got += n;
            }
        } finally {
            inf.end();
        }
        if (got < raw.length) {
            return null;
        }
        byte[] px = new byte[stride * h];
        for (int y = 0; y < h; y++) {
            int ft = raw[y * (stride + 1)] & 0xFF;
            int src = y * (stride + 1) + 1;
            int dst = y * stride;
            for (int x = 0; x < stride; x++) {
                // Left (`a`), above (`b`) and upper-left (`c`) neighbours are read from
                // already-unfiltered output; they are 0 outside the image.
                int a = x >= bpp ? px[dst + x - bpp] & 0xFF : 0;
                int b = y > 0 ? px[dst + x - stride] & 0xFF : 0;
                int c = x >= bpp && y > 0 ? px[dst + x - stride - bpp] & 0xFF : 0;
                int v = raw[src + x] & 0xFF;
                switch (ft) {
                    case 1:
                        v += a;
                        break;
                    case 2:
                        v += b;
                        break;
                    case 3:
                        v += (a + b) / 2;
                        break;
                    case 4:
                        int pp = a + b - c;
                        int pa = Math.abs(pp - a);
                        int pb = Math.abs(pp - b);
                        int pc = Math.abs(pp - c);
                        // Paeth predictor, with ties going first to left and then to above.
                        v += pa <= pb && pa <= pc ? a : pb <= pc ? b : c;
                        break;
                    default:
                        break;
                }
                // The byte cast wraps the sum modulo 256, as the filters require; unknown filter
                // types copy the byte unchanged.
                px[dst + x] = (byte) v;
            }
        }
        int[] out = new int[w * h];
        int sampleBytes = bd == 16 ? 2 : 1;
        for (int y = 0; y < h; y++) {
            int ro = y * stride;
            for (int x = 0; x < w; x++) {
                int argb;
                if (ch == 1) {
                    int g;
                    if (bd >= 8) {
                        // At 16 bits only the first, most significant byte of each sample is used.
                        g = px[ro + x * sampleBytes] & 0xFF;
                    } else {
                        int bit = x * bd;
                        // Sub-byte depths pack pixels from the high bit down: depth 2 at x = 5 is
                        // bit 10, so byte 1, shift 4, mask 3.
                        g = (px[ro + (bit >> 3)] & 0xFF) >> (8 - bd - (bit & 7)) & (1 << bd) - 1;
                    }
                    if (ct == 3) {
                        // A palette index with no palette entry becomes fully transparent black.
                        if (palette == null || g * 3 + 2 >= palette.length) {
                            argb = 0;
                        } else {
                            // Transparency data gives one alpha per palette entry; entries beyond
                            // it are opaque.
                            int a = trns != null && g < trns.length ? trns[g] & 0xFF : 255;
                            argb = a << 24
                                    | (palette[g * 3] & 0xFF) << 16
                                    | (palette[g * 3 + 1] & 0xFF) << 8
                                    | (palette[g * 3 + 2] & 0xFF);
                        }
                    } else {
                        int a = 255;
                        // Gray is made transparent only when its value matches the low byte of the
                        // transparent-colour key, and only at depths up to 8.
                        if (trns != null && trns.length >= 2 && (trns[1] & 0xFF) == g && bd <= 8) {
                            a = 0;
                        }
                        if (bd < 8) {
                            // Scales low depths to 0–255: at depth 2, value 3 gives 255 and value
                            // 1 gives 85.
                            g = g * 255 / ((1 << bd) - 1);
                        }
                        argb = a << 24 | g << 16 | g << 8 | g;
                    }
                } else if (ch == 2) {
                    int g = px[ro + x * 2 * sampleBytes] & 0xFF;
                    int a = px[ro + x * 2 * sampleBytes + sampleBytes] & 0xFF;
                    argb = a << 24 | g << 16 | g << 8 | g;
                } else {
                    int q = ro + x * ch * sampleBytes;
                    int a = ch == 4 ? px[q + 3 * sampleBytes] & 0xFF : 255;
                    argb = a << 24 | (px[q] & 0xFF) << 16 | (px[q + sampleBytes] & 0xFF) << 8 | (px[q + 2 * sampleBytes] & 0xFF);
                }
                out[y * w + x] = argb;
            }
        }
        Png png = new Png();
        png.width = w;
        png.height = h;
        png.pixels = out;
        return png;
    }
}
