// Stand-in for the game's RegistryEntry (class_6880): a registered value and its id.
package net.minecraft;

import java.util.Optional;

public record class_6880<T>(class_2960 id, T comp_349) {
    public Optional<class_2960> method_40230() { return Optional.of(id); }
}
