// Stand-in for the structure library's Saved (net.valreren.tonistructures.api): the key/value
// pairs of a structure record read back from the world folder.
package net.valreren.tonistructures.api;

import java.util.Map;

public final class Saved {
    private final Map<String, String> values;

    public Saved(Map<String, String> values) {
        this.values = values;
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    /** "" for a missing key, as the game's tags answer. */
    public String getString(String key) {
        return values.getOrDefault(key, "");
    }

    public long getLong(String key) {
        return has(key) ? Long.parseLong(getString(key)) : 0L;
    }

    public int getInt(String key) {
        return has(key) ? Integer.parseInt(getString(key)) : 0;
    }

    public double getDouble(String key) {
        return has(key) ? Double.parseDouble(getString(key)) : 0.0;
    }

    public boolean getBoolean(String key) {
        String v = getString(key);
        return v.equals("1") || v.equalsIgnoreCase("true");
    }
}
