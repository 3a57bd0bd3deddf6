/*
 * Bell attachment values, serialized lowercase, e.g. SINGLE_WALL as single_wall.
 */
package net.valreren.bettershipwrecks.mc;

public enum BellAttachType {
    FLOOR,
    CEILING,
    SINGLE_WALL,
    DOUBLE_WALL
}
