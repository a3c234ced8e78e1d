// Stand-in for the game's Team (class_268): a scoreboard team with its prefix and suffix.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Unlike the game's team, this stub has no scoreboard, colour or team options.
 */
public class class_268 {
    private final String name;
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    final Set<String> members = new LinkedHashSet<>();

    public class_268(String name) { this.name = name; }

    public String method_1197() { return name; }
    public class_2561 method_1144() { return prefix; }
    public class_2561 method_1136() { return suffix; }

    public void setPrefix(class_2561 prefix) { this.prefix = prefix == null ? class_2561.method_43473() : prefix; }
    public void setSuffix(class_2561 suffix) { this.suffix = suffix == null ? class_2561.method_43473() : suffix; }
}
