// Stand-in for the game's ClientPlayerEntity (class_746): the player of this client.
package net.minecraft;

public class class_746 extends class_1657 {
    private final class_310 client;
    public class_634 field_3944;

    public class_746(class_310 client, class_634 networkHandler, String name) {
        super(name);
        this.client = client;
        this.field_3944 = networkHandler;
    }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_44811(message);
    }

    /** Tells the server the container is closed, and closes its screen. */
    public void method_7346() {
        field_3944.method_52787(new class_2815(field_7512.field_7763));
        field_7512 = field_7498;
        client.method_1507(null);
    }
}
