/*
 * Slab placement values, serialized lowercase as top, bottom or double.
 */
package net.valreren.bettershipwrecks.mc;

public enum SlabType {
    TOP,
    BOTTOM,
    DOUBLE
}
