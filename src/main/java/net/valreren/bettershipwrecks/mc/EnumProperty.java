/*
 * Property over enum constants, serialized as lowercased constant names, e.g. OUTER_LEFT as
 * outer_left.
 */
package net.valreren.bettershipwrecks.mc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    @SafeVarargs
    static <T extends Enum<T>> EnumProperty<T> of(String name, T... values) {
        return new EnumProperty<>(name, new ArrayList<>(Arrays.asList(values)));
    }

    @Override
    public String valueName(Object v) {
        return ((Enum<?>) v).name().toLowerCase(Locale.ROOT);
    }
}
