// Stand-in for the game's Entity (class_1297): a name and a position.
package net.minecraft;

public class class_1297 {
    private final String name;
    private double x, y, z;
    public boolean removed;

    public class_1297(String name) { this.name = name; }

    public class_2561 method_5477() { return class_2561.method_43470(name); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31478() { return (int) Math.floor(y); }
    public int method_31479() { return (int) Math.floor(z); }
    public boolean method_5805() { return !removed; }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
}
