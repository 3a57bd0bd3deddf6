/*
 * Stair shape values, serialized lowercase, e.g. INNER_LEFT as inner_left.
 */
package net.valreren.bettershipwrecks.mc;

public enum StairsShape {
    STRAIGHT,
    INNER_LEFT,
    INNER_RIGHT,
    OUTER_LEFT,
    OUTER_RIGHT
}
