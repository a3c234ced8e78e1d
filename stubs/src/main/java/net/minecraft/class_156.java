// Stand-in for the game's Util (class_156): the operating system hands a path to its handler; the
// stand-in records and prints the path.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class class_156 {
    private class_156() {}

    public static class_158 method_668() { return class_158.field_1133; }

    public enum class_158 {
        field_1133;

        public static final List<Path> opened = new ArrayList<>();

        public void method_60932(Path path) {
            opened.add(path);
            System.out.println("[open] " + path.toAbsolutePath());
        }
    }
}
