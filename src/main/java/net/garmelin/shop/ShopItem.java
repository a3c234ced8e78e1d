package net.garmelin.shop;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.jetbrains.annotations.Nullable;

/**
 * One clickable entry in the custom shop.
 *
 * @param material    the item type of this entry
 * @param customStack optional fully-built ItemStack (rich components, e.g. a
 *                    potion). When set, it is used instead of building a
 *                    stack from `material`.
 * @param displayName nicely formatted name shown on the card
 * @param infoLore    optional text shown under the name
 * @param slot        0-indexed slot inside a 9-wide grid
 * @param searchQuery optional override query for buy/search; used when the
 *                    material's registry name isn't the actual /ah search key.
 */
@Environment(EnvType.CLIENT)
public record ShopItem(
        class_1792 material,
        @Nullable class_1799 customStack,
        class_2561 displayName,
        List<class_2561> infoLore,
        int slot,
        @Nullable String searchQuery
) {
    /** Stack to render in the shop GUI (display-only). */
    public class_1799 createStack() {
        // A null customStack falls back to a plain stack of material. displayStack adds name and
        // lore to whatever this returns.
        return customStack != null ? customStack.method_7972() : new class_1799(material);
    }

    /**
     * The material's registry path (e.g. `diamond_block`), or the material's
     * string form if the lookup fails.
     */
    public String ahName() {
        class_1792 m = material();
        // Any Throwable from the registry lookup, errors included, falls back to the material's
        // toString.
        try {
            class_2960 matKey = class_7923.field_41178.method_10221(m);
            return matKey == null ? m.toString() : matKey.method_12832();
        } catch (Throwable t) {
            return m.toString();
        }
    }

    /** Final query string for /ah search: the explicit override if set, else ahName. */
    public String ahQuery() {
        // An empty override counts as unset. toShopItem already maps empty to null, so this guard
        // matters only for records built elsewhere.
        return (searchQuery != null && !searchQuery.isEmpty()) ? searchQuery : ahName();
    }

    @Nullable
    public class_1799 customStack() {
        return customStack;
    }

    @Nullable
    public String searchQuery() {
        return searchQuery;
    }
}
