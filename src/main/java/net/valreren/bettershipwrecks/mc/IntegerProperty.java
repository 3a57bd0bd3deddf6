/*
 * Integer property holding every value from min to max inclusive in ascending order, serialized as
 * plain decimal text.
 */
package net.valreren.bettershipwrecks.mc;

import java.util.ArrayList;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    IntegerProperty(String name, int min, int maxInclusive) {
        super(name, range(min, maxInclusive));
    }

    private static List<Integer> range(int min, int max) {
        List<Integer> out = new ArrayList<>();
        // For example, 1 to 4 gives [1, 2, 3, 4]; a min above max gives an empty value list.
        for (int i = min; i <= max; i++) out.add(i);
        return out;
    }

    @Override
    public String valueName(Object v) {
        return String.valueOf(v);
    }
}
