/*
 * Parses the guide's recipe JSON in each format name GuideBook.recipe takes, and checks the book
 * inside it: its type, title, author, page count and the link at the end. The SNBT form of the
 * book gets the same page checks.
 */
package net.valreren.bettershipwrecks.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class GuideBookTest {

    /**
     * Follows result, then components, then the written book content object, which holds the
     * title, author and pages.
     */
    private static JsonObject content(JsonObject recipe) {
        return recipe.getAsJsonObject("result").getAsJsonObject("components")
                .getAsJsonObject("minecraft:written_book_content");
    }

    /** The page's link run, parsed from a quoted page or taken as it stands. */
    private static JsonObject link(JsonElement page) {
        // A page is either a string that holds JSON text or the array of runs itself. Either way,
        // the link is taken as the last run.
        JsonArray runs = page.isJsonPrimitive() ? JsonParser.parseString(page.getAsString()).getAsJsonArray()
                : page.getAsJsonArray();
        return runs.get(runs.size() - 1).getAsJsonObject();
    }

    @Test
    void eachRecipeFormatParsesWithTheBookInItsForm() {
        for (String format : new String[]{"a", "b", "c"}) {
            JsonObject recipe = JsonParser.parseString(GuideBook.recipe(format)).getAsJsonObject();
            assertEquals("minecraft:crafting_shapeless", recipe.get("type").getAsString());
            JsonElement book = recipe.getAsJsonArray("ingredients").get(0);
            // Only format a gives the book ingredient as an object; b and c give a plain string.
            assertEquals(!format.equals("a"), book.isJsonPrimitive(), format);
            JsonObject content = content(recipe);
            assertEquals(GuideBook.TITLE, content.get("title").getAsString());
            assertEquals(GuideBook.AUTHOR, content.get("author").getAsString());
            JsonArray pages = content.getAsJsonArray("pages");
            assertEquals(7, pages.size());
            JsonObject link = link(pages.get(6));
            // Format c uses click_event with a url field, while a and b use clickEvent with a
            // value field.
            String key = format.equals("c") ? "click_event" : "clickEvent";
            assertEquals("open_url", link.getAsJsonObject(key).get("action").getAsString(), format);
            assertTrue(link.getAsJsonObject(key).get(format.equals("c") ? "url" : "value").getAsString().startsWith("https://"));
        }
        // The nbt format has no category, and its result names the item directly.
        JsonObject nbt = JsonParser.parseString(GuideBook.recipe("nbt")).getAsJsonObject();
        assertFalse(nbt.has("category"));
        assertEquals("minecraft:written_book", nbt.getAsJsonObject("result").get("item").getAsString());
    }

    @Test
    void bookSnbtHoldsSevenQuotedPages() {
        String book = GuideBook.nbt();
        assertTrue(book.startsWith("{title:\"Shipwreck Guide\",author:\"Better Shipwrecks\",pages:["));
        // The text from '[' up to the closing brace is the pages array, which parses as JSON.
        JsonArray pages = JsonParser.parseString(book.substring(book.indexOf('['), book.length() - 1)).getAsJsonArray();
        assertEquals(7, pages.size());
        assertTrue(link(pages.get(6)).has("clickEvent"));
    }
}
