// Stand-in for the game's ConfirmScreen (class_410): a yes/no question with its callback.
package net.minecraft;

import java.util.function.Consumer;

public class class_410 extends class_437 {
    public final Consumer<Boolean> field_2403;

    /**
     * The message is dropped and never drawn, unlike the game's screen, which shows it.
     */
    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message) {
        super(title);
        this.field_2403 = callback;
    }

    @Override protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), b -> field_2403.accept(true))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 96, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), b -> field_2403.accept(false))
                .method_46434(field_22789 / 2 + 5, field_22790 / 6 + 96, 150, 20).method_46431());
    }
}
