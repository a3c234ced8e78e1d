// Stand-in for the game's MinecraftClient (class_310). Its constructor makes the client and joins
// the stand-in server at donutsmp.net; tick() and render() are one tick and one frame of the game.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    public final class_312 field_1729 = new class_312(this);
    public class_636 field_1761;
    public final class_315 field_1690 = new class_315();
    public final class_329 field_1705 = new class_329(this);
    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_642 serverEntry;
    private class_634 networkHandler;

    public class_310() {
        instance = this;
        method_15993();
        connect("donutsmp.net");
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }
    public class_1144 method_1483() { return soundManager; }
    public class_634 method_1562() { return networkHandler; }
    public class_642 method_1558() { return serverEntry; }

    /** Joins the server at the address: a new connection, world and player. */
    public void connect(String address) {
        serverEntry = new class_642("Server", address);
        networkHandler = new class_634(this, new class_2535());
        field_1687 = new class_638();
        field_1724 = new class_746(this, networkHandler, "Player");
        field_1761 = new class_636(this);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, null, this);
    }

    /** Leaves the server: no connection, world or player remain. */
    public void disconnect() {
        if (networkHandler != null) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        networkHandler = null;
        serverEntry = null;
        field_1687 = null;
        field_1724 = null;
        field_1761 = null;
        method_1507(null);
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            field_1729.method_1610();
            screen.method_25423(window.method_4486(), window.method_4502());
        } else {
            field_1729.method_1612();
        }
    }

    /** Runs the task on the client thread, at the start of the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Re-applies the GUI scale of the options, and lays the open screen out at the new size. */
    public void method_15993() {
        window.applyGuiScale(field_1690.method_42474().method_41724());
        if (field_1755 != null) field_1755.method_25423(window.method_4486(), window.method_4502());
    }

    /** One game tick: queued tasks, the open screen's tick, then the end-of-tick hooks. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (field_1755 != null) field_1755.method_25393();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the HUD, then the open screen and its after-render hooks. */
    public class_332 render() {
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        field_1705.method_1753(context, new class_9779() {});
        class_437 screen = field_1755;
        if (screen != null) {
            double scale = window.getScaleFactor();
            int mx = (int) (field_1729.field_1795 / scale), my = (int) (field_1729.field_1794 / scale);
            screen.method_25394(context, mx, my, 0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mx, my, 0f);
        }
        return context;
    }
}
