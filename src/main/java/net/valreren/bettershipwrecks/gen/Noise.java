package net.valreren.bettershipwrecks.gen;

/**
 * Deterministic, seed-based randomness. Every value is a pure function of
 * (seed, coordinates, salt).
 */
public final class Noise {

    private Noise() {}

    /** A 64-bit integer mixer. */
    public static long mix(long x) {
        // Multiplying by an odd constant and xor-shifting are both invertible, so mix maps
        // distinct 64-bit inputs to distinct outputs.
        x = (x ^ (x >>> 33)) * -49064778989728563L;
        x = (x ^ (x >>> 33)) * -4265267296055464877L;
        return x ^ (x >>> 33);
    }

    /** A hashed value for a lattice point, stable across calls. */
    public static long hash(final long seed, final int x, final int y, final int z, final int salt) {
        long h = seed ^ ((long) salt * 0x9E3779B97F4A7C15L);
        // Each axis is folded in turn, so swapping coordinates changes the hash.
        h = mix(h + x * 7146057691288625177L);
        h = mix(h + y * 2232777461L);
        return mix(h + z * 0x9E3779B97F4A7C15L);
    }

    /** A value in {@code [0,1]} for a lattice point, stable across calls; computed in float precision. */
    public static double rand(final long seed, final int x, final int y, final int z, final int salt) {
        // The shift keeps 53 bits. The float literal makes the multiply a float one, leaving about
        // 24 bits of precision.
        return (hash(seed, x, y, z, salt) >>> 11) * 1.110223e-16F;
    }

    private static double lattice(final long seed, final int x, final int y, final int z, final int salt) {
        return rand(seed, x, y, z, salt);
    }

    private static double fade(final double t) {
        // 3t² - 2t³ keeps 0, 0.5 and 1 fixed and has zero slope at both ends, so adjacent lattice
        // cells meet without a crease.
        return t * t * (3.0 - 2.0 * t);
    }

    /** Smoothed (value) noise at a continuous coordinate, in {@code [0,1]}. */
    public static double smooth(final long seed, final int x, final int y, final int z, final double scale, final int salt) {
        // scale must be nonzero.
        final double fx = x / scale;
        final double fy = y / scale;
        final double fz = z / scale;

        // floor, not a cast, so negatives pick the lower lattice point: x = -3 with scale 4 gives
        // fx = -0.75, x0 = -1, fraction 0.25.
        final int x0 = (int) Math.floor(fx);
        final int y0 = (int) Math.floor(fy);
        final int z0 = (int) Math.floor(fz);

        final double tx = fade(fx - x0);
        final double ty = fade(fy - y0);
        final double tz = fade(fz - z0);

        final double c000 = lattice(seed, x0, y0, z0, salt);
        final double c100 = lattice(seed, x0 + 1, y0, z0, salt);
        final double c010 = lattice(seed, x0, y0 + 1, z0, salt);
        final double c110 = lattice(seed, x0 + 1, y0 + 1, z0, salt);
        final double c001 = lattice(seed, x0, y0, z0 + 1, salt);
        final double c101 = lattice(seed, x0 + 1, y0, z0 + 1, salt);
        final double c011 = lattice(seed, x0, y0 + 1, z0 + 1, salt);
        final double c111 = lattice(seed, x0 + 1, y0 + 1, z0 + 1, salt);

        // Trilinear blend. Each step is a weighted mean, so the result stays within the corner
        // values.
        final double x00 = c000 + (c100 - c000) * tx;
        final double x10 = c010 + (c110 - c010) * tx;
        final double x01 = c001 + (c101 - c001) * tx;
        final double x11 = c011 + (c111 - c011) * tx;

        final double y0v = x00 + (x10 - x00) * ty;
        final double y1v = x01 + (x11 - x01) * ty;

        return y0v + (y1v - y0v) * tz;
    }

    /** Two octaves of smoothed noise, in {@code [0,1]}. */
    public static double fbm(final long seed, final int x, final int y, final int z, final double scale, final int salt) {
        // The weights sum to 1, keeping the result in [0,1]. The second octave is finer (scale 23
        // becomes 10) and uses a shifted salt.
        return smooth(seed, x, y, z, scale, salt) * 0.65
                + smooth(seed, x, y, z, scale / 2.3, salt + 17) * 0.35;
    }
}
