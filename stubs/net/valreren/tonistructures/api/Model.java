// Stand-in for the structure library's Model (net.valreren.tonistructures.api): a block model of
// the given size. The mod hands an empty one and writes its blocks itself.
package net.valreren.tonistructures.api;

public final class Model {
    public final int sizeX, sizeY, sizeZ;

    public Model(int sizeX, int sizeY, int sizeZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
    }
}
