// Stand-in for Minecraft's ConfirmLinkScreen: prints the link as opened and returns to the
// screen it was called from.
package net.minecraft.client.gui.screens;

import java.net.URI;

import net.minecraft.client.Minecraft;

public final class ConfirmLinkScreen {
    private ConfirmLinkScreen() {
    }

    public static void confirmLinkNow(Screen last, URI uri) {
        System.out.println("[Link] Confirmed and opened " + uri);
        Minecraft.getInstance().setScreenAndShow(last);
    }
}
