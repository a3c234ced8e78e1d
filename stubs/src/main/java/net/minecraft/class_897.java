// Stand-in for the game's EntityRenderer (class_897): the name tag text of an entity.
package net.minecraft;

public class class_897 {
    public class_2561 method_62426(class_1297 entity) { return entity.method_5477(); }
}
