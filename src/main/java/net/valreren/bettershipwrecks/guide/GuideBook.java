package net.valreren.bettershipwrecks.guide;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide book as plain data: title, author and pages of text with one clickable link.
 * {@link #nbt()} gives the book as SNBT and {@link #recipe(String)} a crafting recipe that
 * grants the same book.
 */
public final class GuideBook {
    public static final String TITLE = "Shipwreck Guide";
    public static final String AUTHOR = "Better Shipwrecks";
    public static final String RECIPE = "guide";

    private GuideBook() {
    }

    /** A span of page text; a non-null {@code link} makes it a clickable URL. */
    private static final class Run {
        final String text;
        final boolean bold;
        final String link;

        Run(String text, boolean bold, String link) {
            this.text = text;
            this.bold = bold;
            this.link = link;
        }
    }

    private static Run plain(String text) {
        return new Run(text, false, null);
    }

    private static Run head(String text) {
        return new Run(text, true, null);
    }

    private static List<Run[]> pages() {
        List<Run[]> p = new ArrayList<>();
        // Each array is one page and its runs are joined in order. Headings carry their own blank
        // line, so the text after them needs no separator.
        p.add(new Run[]{head("Better Shipwrecks\n\n"), plain("Every shipwreck is now a real ship: five classes, six ways to sink and a look for every sea.\n\nWith the mod installed in your own game, this book opens a guide with every ship in 3D.")});
        p.add(new Run[]{head("The ships\n\n"), plain("Sloop: one mast. Sinks anywhere.\n\nBrig: two masts and deck guns. The most common.\n\nMerchantman: three masts, a hold full of cargo, no guns.")});
        p.add(new Run[]{plain("Galleon: the giant. Three masts and a gun deck. Deep water only.\n\nLongship: an open raider with shields and a striped sail, mostly in cold seas.")});
        p.add(new Run[]{head("The wrecks\n\n"), plain("Upright, listing, broken in two, capsized or keel up.\n\nBeached ships lie on the shore: dry, half buried in sand and with no drowned crew.")});
        p.add(new Run[]{head("The waters\n\n"), plain("Temperate: oak and spruce.\nWarm: tropical woods and living coral.\nCold: dark hulls on gravel.\nFrozen: gripped by ice.\nPirates: black sails and soul lanterns.")});
        p.add(new Run[]{head("The loot\n\n"), plain("Treasure chest: iron, gold, emeralds, diamonds.\nMap chest: a buried treasure map.\nSupply chest: food, gunpowder, TNT.\n\nDrowned sailors guard the bigger wrecks.")});
        p.add(new Run[]{head("Finding them\n\n"), plain("In every ocean and on many beaches. Feed a dolphin and it leads you to the nearest wreck.\n\nQuestions?\n"), new Run("Join our Discord", false, "https://chat.example/invite/guide")});
        return p;
    }

    /** A JSON string literal, escaped for what the page text actually contains. */
    private static String quote(String s) {
        // The extra 8 only pre-sizes for the two quotes and a few escapes; the builder still grows
        // past it.
        StringBuilder b = new StringBuilder(s.length() + 8).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Only quote, backslash and newline are escaped, to match the page text and the link.
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c == '\n') {
                b.append("\\n");
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    /** One page as JSON components; {@code snakeCaseKeys} true writes click_event/url, false clickEvent/value. */
    private static String page(Run[] runs, boolean snakeCaseKeys) {
        // The leading empty string is the array's parent component. The runs follow as its
        // children and inherit only its empty style, so one run's bold does not carry into later
        // runs.
        StringBuilder b = new StringBuilder("[\"\"");
        for (Run r : runs) {
            b.append(",{\"text\":").append(quote(r.text));
            if (r.bold) {
                b.append(",\"bold\":true");
            }
            if (r.link != null) {
                // Links are always blue and underlined. The trailing comma relies on one of the
                // two click-event forms below to follow.
                b.append(",\"color\":\"blue\",\"underlined\":true,");
                if (snakeCaseKeys) {
                    b.append("\"click_event\":{\"action\":\"open_url\",\"url\":").append(quote(r.link)).append('}');
                } else {
                    b.append("\"clickEvent\":{\"action\":\"open_url\",\"value\":").append(quote(r.link)).append('}');
                }
            }
            b.append('}');
        }
        return b.append(']').toString();
    }

    /** The book as SNBT, each page a quoted JSON text with clickEvent keys. */
    public static String nbt() {
        StringBuilder b = new StringBuilder("{title:").append(quote(TITLE))
                .append(",author:").append(quote(AUTHOR)).append(",pages:[");
        List<Run[]> pages = pages();
        for (int i = 0; i < pages.size(); i++) {
            // Each page's JSON is quoted a second time to sit as a string in SNBT. A newline in
            // the text becomes \n in the page JSON and \\n in the output.
            b.append(i > 0 ? "," : "").append(quote(page(pages.get(i), false)));
        }
        return b.append("]}").toString();
    }

    /**
     * A shapeless book plus boat recipe producing the guide book. Format "nbt" writes an
     * item-only result without category or pages; {@code b} and {@code c} list the ingredients
     * as plain strings, and {@code c} writes the pages as inline components with click_event
     * keys instead of quoted JSON strings.
     */
    public static String recipe(String format) {
        // Any format other than "nbt", "b" or "c" gets object ingredients and quoted pages. A null
        // format throws.
        boolean itemOnly = format.equals("nbt");
        boolean stringIngredients = format.equals("b") || format.equals("c");
        boolean rawPages = format.equals("c");
        StringBuilder o = new StringBuilder("{\n  \"type\": \"minecraft:crafting_shapeless\",\n");
        if (!itemOnly) {
            o.append("  \"category\": \"misc\",\n");
        }
        o.append("  \"ingredients\": [\n");
        if (stringIngredients) {
            o.append("    \"minecraft:book\",\n    \"#minecraft:boats\"\n");
        } else {
            o.append("    {\"item\": \"minecraft:book\"},\n    {\"tag\": \"minecraft:boats\"}\n");
        }
        o.append("  ],\n  \"result\": {\n");
        if (itemOnly) {
            o.append("    \"item\": \"minecraft:written_book\",\n    \"count\": 1\n");
        } else {
            o.append("    \"id\": \"minecraft:written_book\",\n    \"count\": 1,\n    \"components\": {\n"
                    + "      \"minecraft:written_book_content\": {\n");
            o.append("        \"title\": ").append(quote(TITLE)).append(",\n        \"author\": ").append(quote(AUTHOR))
                    .append(",\n        \"pages\": [\n");
            List<Run[]> pages = pages();
            for (int i = 0; i < pages.size(); i++) {
                // Commas go after every page but the last. With 7 pages, indices 0 to 5 end in a
                // comma and index 6 does not.
                o.append("          ").append(rawPages ? page(pages.get(i), true) : quote(page(pages.get(i), false)))
                        .append(i < pages.size() - 1 ? ",\n" : "\n");
            }
            o.append("        ]\n      }\n    }\n");
        }
        return o.append("  }\n}\n").toString();
    }

    /** Prints the book's SNBT for "book", otherwise the recipe in the given format (default "c"). */
    public static void main(String[] args) {
        // With no argument this prints the "c" recipe.
        System.out.print(args.length > 0 && args[0].equals("book") ? nbt()
                : recipe(args.length > 0 ? args[0] : "c"));
    }
}
