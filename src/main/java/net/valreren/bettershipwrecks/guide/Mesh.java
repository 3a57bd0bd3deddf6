package net.valreren.bettershipwrecks.guide;

/**
 * Faces as flat arrays rather than an object per face: per face an origin and two edge
 * vectors (9 floats in {@code geo}), a UV rect (4 floats in {@code uv}), a texture, a side
 * and flags, plus the running bounding box.
 */
final class Mesh {
    /**
     * Side values stored per face; BOTH comes after the six single faces.
     */
    static final int DOWN = 0, UP = 1, NORTH = 2, SOUTH = 3, WEST = 4, EAST = 5, BOTH = 6;
    /** Face flags. */
    static final int ROTATED = 1, GLOW = 2;

    int count;
    /**
     * Room for 2048 faces at first. All five arrays share that capacity and are indexed by face
     * number.
     */
    float[] geo = new float[2048 * 9];
    float[] uv = new float[2048 * 4];
    Textures.Tex[] tex = new Textures.Tex[2048];
    byte[] side = new byte[2048];
    byte[] flags = new byte[2048];

    /**
     * Min starts at MAX_VALUE and max at -MAX_VALUE, so an empty mesh has min above max.
     */
    float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, minZ = Float.MAX_VALUE;
    float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;

    /** The face spanned from (x,y,z) by edge vectors (ux,uy,uz) and (vx,vy,vz); arrays double when full. */
    void add(Textures.Tex tex, int side, int flags, float x, float y, float z,
                     float ux, float uy, float uz, float vx, float vy, float vz, float u0, float v0, float u1, float v1) {
        // tex.length is the capacity of all five arrays. Doubling 2048 to 4096 faces grows geo
        // from 18432 to 36864 floats.
        if (count == this.tex.length) {
            int cap = count * 2;
            this.geo = java.util.Arrays.copyOf(this.geo, cap * 9);
            this.uv = java.util.Arrays.copyOf(this.uv, cap * 4);
            this.tex = java.util.Arrays.copyOf(this.tex, cap);
            this.side = java.util.Arrays.copyOf(this.side, cap);
            this.flags = java.util.Arrays.copyOf(this.flags, cap);
        }
        int i = count++;
        int g = i * 9;
        geo[g] = x; geo[g + 1] = y; geo[g + 2] = z;
        geo[g + 3] = ux; geo[g + 4] = uy; geo[g + 5] = uz;
        geo[g + 6] = vx; geo[g + 7] = vy; geo[g + 8] = vz;
        int t = i * 4;
        uv[t] = u0; uv[t + 1] = v0; uv[t + 2] = u1; uv[t + 3] = v1;
        this.tex[i] = tex;
        this.side[i] = (byte) side;
        this.flags[i] = (byte) flags;
        // Bounds grow by all four corners, as a rotated face's origin+u and origin+v can lie
        // outside the other two.
        grow(x, y, z);
        grow(x + ux, y + uy, z + uz);
        grow(x + vx, y + vy, z + vz);
        grow(x + ux + vx, y + uy + vy, z + uz + vz);
    }

    private void grow(float x, float y, float z) {
        minX = Math.min(minX, x); minY = Math.min(minY, y); minZ = Math.min(minZ, z);
        maxX = Math.max(maxX, x); maxY = Math.max(maxY, y); maxZ = Math.max(maxZ, z);
    }
}
