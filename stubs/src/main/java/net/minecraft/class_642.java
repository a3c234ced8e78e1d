// Stand-in for the game's ServerInfo (class_642): a server entry.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public String field_3761;

    public class_642(String name, String address) { this.field_3752 = name; this.field_3761 = address; }
}
