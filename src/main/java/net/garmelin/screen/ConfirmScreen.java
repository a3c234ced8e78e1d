package net.garmelin.screen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.garmelin.automation.AhAutomation;
import net.garmelin.shop.ShopItem;
import net.garmelin.shop.ShopRegistry;

/**
 * The buy confirm page for one shop item. Opening it sends the hidden {@code /ah} search through
 * {@link AhAutomation}; the page shows the lowest price found, its stack size and the listings
 * scanned. Buy queues a purchase; back or closing cancels the automation and returns.
 */
@Environment(EnvType.CLIENT)
public class ConfirmScreen extends ShopScreen {
    private static final int ROWS = 3;
    private static final int ITEM_SLOT = 13;
    private static final int BUY_SLOT = 15;
    private static final int BACK_SLOT = 18;

    private final ShopItem item;
    private final Runnable back;
    private final class_1277 container;

    public ConfirmScreen(ShopItem item, Runnable back) {
        this(item, back, new class_1277(ROWS * 9), new HashMap<>());
    }

    private ConfirmScreen(ShopItem item, Runnable back, class_1277 container, Map<Integer, Runnable> actions) {
        super(class_2561.method_43470("Buy ").method_10852(item.displayName()), container, ROWS, actions);
        this.item = item;
        this.back = back;
        this.container = container;
        actions.put(BUY_SLOT, () -> AhAutomation.onBuyClicked(class_310.method_1551()));
        actions.put(BACK_SLOT, this::method_25419);
        container.method_5447(BUY_SLOT, ShopRegistry.makeItem(ShopRegistry.material("LIME_STAINED_GLASS_PANE"), "&a&lBuy", null));
        container.method_5447(BACK_SLOT, ShopRegistry.backPane());
        refresh();
    }

    /** Starts the AH search, or takes over the one already running for this item. */
    @Override
    protected void method_25426() {
        super.method_25426();
        class_310 mc = class_310.method_1551();
        String query = item.ahQuery();
        if (AhAutomation.isActiveFor(query)) {
            AhAutomation.rebind(this);
        } else {
            AhAutomation.start(query, item.createStack(), mc, this);
        }
    }

    /** The price, stack and listing count follow the scan. */
    @Override
    protected void method_37432() {
        refresh();
    }

    private void refresh() {
        class_1799 shown = item.createStack();
        shown.method_57379(class_9334.field_49631, item.displayName());
        shown.method_57379(class_9334.field_49632, new class_9290(List.of(
                ShopRegistry.itemText("&7Lowest price: &a" + AhAutomation.formattedLowestPrice()),
                ShopRegistry.itemText("&7Stack: &fx" + AhAutomation.commonStack()),
                ShopRegistry.itemText("&7Listings scanned: &f" + AhAutomation.totalScanned()))));
        container.method_5447(ITEM_SLOT, shown);
    }

    /** Cancels the automation, then runs back. */
    @Override
    public void method_25419() {
        AhAutomation.cancel(class_310.method_1551());
        back.run();
    }
}
