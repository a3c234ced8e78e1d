// Stand-in for the game's PlayerListHud (class_355): the tab list's header, footer and names.
package net.minecraft;

public class class_355 {
    public class_2561 header, footer;

    public void method_1925(class_2561 header) { this.header = header; }
    public void method_1924(class_2561 footer) { this.footer = footer; }

    public class_2561 method_1918(class_640 entry) {
        return entry.displayName != null ? entry.displayName.method_27661()
                : class_2561.method_43470(entry.method_2966().name());
    }
}
