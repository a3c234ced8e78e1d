// Stand-in for the game's Registry (class_2378): values under fixed ids.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, class_6880<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new java.util.IdentityHashMap<>();

    <V extends T> V register(String path, V value) {
        class_2960 id = class_2960.method_60656(path);
        byId.put(id, new class_6880<>(id, value));
        ids.put(value, id);
        return value;
    }

    public class_2960 method_10221(T value) { return ids.get(value); }
    public Optional<class_6880<T>> method_10223(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
    public Optional<T> method_17966(class_2960 id) { return method_10223(id).map(class_6880::comp_349); }
}
