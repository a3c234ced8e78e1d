package net.garmelin.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.garmelin.Play;
import net.minecraft.class_2561;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * A server dialog as the server shows it: a plain titled screen with labelled buttons (and a
 * text box when it asks for text). The server answers a press on a later tick, as over the network.
 */
public class FakeDialog extends class_437 {
    private final List<String> labels = new ArrayList<>();
    private final List<Runnable> actions = new ArrayList<>();
    private String boxText;
    private class_342 box;
    public boolean closed;

    public FakeDialog(String title) { super(class_2561.method_43470(title)); }

    public FakeDialog button(String label, Runnable onPress) {
        labels.add(label);
        actions.add(onPress);
        return this;
    }

    /** A button whose press the server answers with the next dialog, on the next tick. */
    public FakeDialog opens(String label, Supplier<class_437> next) {
        return button(label, () -> later(() -> Play.mc().method_1507(next.get())));
    }

    public FakeDialog box(String text) { boxText = text; return this; }

    public String boxText() { return box.method_1882(); }

    @Override protected void method_25426() {
        if (boxText != null) {
            box = new class_342(field_22793, 10, 10, 200, 20, field_22785);
            box.method_1852(boxText);
            method_37063(box);
        }
        for (int i = 0; i < labels.size(); i++) {
            Runnable action = actions.get(i);
            method_37063(class_4185.method_46430(class_2561.method_43470(labels.get(i)), b -> action.run())
                    .method_46434(10 + (i / 40) * 210, 40 + (i % 40) * 22, 200, 20).method_46431());
        }
    }

    @Override public void method_25419() {
        closed = true;
        super.method_25419();
    }

    /** Lets the server's last answer arrive, closes what the test left open, and starts afresh. */
    public static void closeAll() {
        Play.tick();
        for (int i = 0; i < 3 && Play.screen() != null; i++) Play.esc();
        Play.fresh();
    }

    /** The dialog the server showed last. */
    public static FakeDialog last;

    /** The server shows the dialog. */
    public static FakeDialog open(FakeDialog d) {
        last = d;
        Play.mc().method_1507(d);
        return d;
    }

    /** Runs what the server does, on the client's next tick. */
    public static void later(Runnable serverSide) { Play.mc().execute(serverSide); }

    /** Ticks the game until the condition holds, for at most the given time. */
    public static boolean tickUntil(BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            Play.tick();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }
}
