/*
 * Top or bottom half values, serialized as top and bottom.
 */
package net.valreren.bettershipwrecks.mc;

public enum Half {
    TOP,
    BOTTOM
}
