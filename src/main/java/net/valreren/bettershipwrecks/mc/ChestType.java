/*
 * Chest pairing values, serialized lowercase as single, left or right.
 */
package net.valreren.bettershipwrecks.mc;

public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
