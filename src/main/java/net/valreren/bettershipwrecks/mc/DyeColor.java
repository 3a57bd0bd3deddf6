package net.valreren.bettershipwrecks.mc;

/**
 * The dye colours the generator uses for sails, patches and flags.
 */
public enum DyeColor {
    WHITE,
    ORANGE,
    LIGHT_BLUE,
    YELLOW,
    PINK,
    GRAY,
    LIGHT_GRAY,
    CYAN,
    PURPLE,
    BLUE,
    BROWN,
    GREEN,
    RED,
    BLACK
}
