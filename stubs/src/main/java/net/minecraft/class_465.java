// Stand-in for the game's HandledScreen (class_465): a container screen. A click on a slot's
// square calls method_2383, which by default sends it through the interaction manager.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    protected final T field_2797;
    protected int field_2792 = 176, field_2779 = 166;
    public int field_2776, field_2800;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
    }

    @Override public T method_17577() { return field_2797; }

    @Override protected void method_25426() {
        field_2776 = (field_22789 - field_2792) / 2;
        field_2800 = (field_22790 - field_2779) / 2;
    }

    /** Runs the container tick while its player is alive, else closes the container; the player is read unguarded. */
    @Override public final void method_25393() {
        if (field_22787.field_1724.method_5805()) method_37432();
        else field_22787.field_1724.method_7346();
    }

    protected void method_37432() {}

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, field_22785, field_2776 + 8, field_2800 + 6, 0x404040, false);
        for (class_1735 slot : field_2797.field_7761) {
            class_1799 stack = slot.method_7677();
            if (!stack.method_7960()) context.method_51427(stack, field_2776 + slot.x, field_2800 + slot.y);
        }
    }

    /** The slot whose 16 by 16 square holds the point, or null. */
    public class_1735 slotAt(double x, double y) {
        for (class_1735 slot : field_2797.field_7761) {
            int sx = field_2776 + slot.x, sy = field_2800 + slot.y;
            if (x >= sx && x < sx + 16 && y >= sy && y < sy + 16) return slot;
        }
        return null;
    }

    @Override public boolean method_25402(class_11909 click, boolean doubled) {
        if (super.method_25402(click, doubled)) return true;
        class_1735 slot = slotAt(click.comp_4798(), click.comp_4799());
        if (slot == null) return false;
        method_2383(slot, slot.id, click.button(), class_1713.field_7790);
        return true;
    }

    protected void method_2383(class_1735 slot, int slotId, int button, class_1713 actionType) {
        field_22787.field_1761.method_2906(field_2797.field_7763, slotId, button, actionType, field_22787.field_1724);
    }

    @Override public boolean method_25421() { return false; }

    @Override public void method_25419() {
        if (field_22787.field_1724 != null) field_22787.field_1724.method_7346();
        else super.method_25419();
    }
}
