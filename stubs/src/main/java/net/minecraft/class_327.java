// Stand-in for the game's TextRenderer (class_327): every character is six pixels wide.
package net.minecraft;

public class class_327 {
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }
    public int method_1727(String text) { return text.codePointCount(0, text.length()) * 6; }
}
