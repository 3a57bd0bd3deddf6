// Stand-in for Minecraft's Font: fixed metrics of 6 GUI pixels a character and 9 a line, drawn
// with a monospaced AWT font stretched to exactly that advance.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

public class Font {
    public static final int ADVANCE = 6;
    private final java.awt.Font awt;

    public Font() {
        java.awt.Font mono = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 1).deriveFont(9.6f);
        double advance = mono.getStringBounds("M", new FontRenderContext(null, true, true)).getWidth();
        awt = mono.deriveFont(AffineTransform.getScaleInstance(ADVANCE / advance, 1));
    }

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    /** The AWT font to draw with, sized in GUI pixels; its baseline lies 7 below a line's top. */
    public java.awt.Font awt() {
        return awt;
    }
}
