// Stand-in for Minecraft's BookViewScreen: the vanilla view of a written book, here a page
// showing the book's title.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class BookViewScreen extends Screen {
    private final String bookTitle;

    public BookViewScreen(ItemStack book) {
        super(Component.literal("Book"));
        this.bookTitle = book.getHoverName().getString();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int x = (width - 146) / 2;
        int y = 2;
        graphics.fill(x, y, x + 146, y + 180, 0xFF8A6A3A);
        graphics.fill(x + 3, y + 3, x + 143, y + 177, 0xFFF3E9CF);
        graphics.text(font, "Page 1 of 1", x + 140 - font.width("Page 1 of 1"), y + 12, 0xFF000000, false);
        graphics.text(font, bookTitle, x + (146 - font.width(bookTitle)) / 2, y + 40, 0xFF000000, false);
        graphics.text(font, "(vanilla book view)", x + (146 - font.width("(vanilla book view)")) / 2, y + 56,
                0xFF6A583F, false);
    }
}
