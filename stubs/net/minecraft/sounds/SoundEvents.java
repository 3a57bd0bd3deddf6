// Stand-in for Minecraft's SoundEvents: the two sounds the guide plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent BOOK_PAGE_TURN = new SoundEvent(Identifier.withDefaultNamespace("item.book.page_turn"));
    public static final SoundEvent UI_BUTTON_CLICK = new SoundEvent(Identifier.withDefaultNamespace("ui.button.click"));

    private SoundEvents() {
    }
}
