// Stand-in for the game's Registries (class_7923): items, potions and screen handler types. An
// unknown id stays unknown.
package net.minecraft;

/**
 * Only the ids listed below are registered, where the game's registries hold every vanilla item,
 * potion and screen handler type; a lookup of any other id finds nothing here.
 */
public final class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_1842> field_41179 = new class_2378<>();
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>();

    static {
        // Four potions stand in for the game's full potion registry.
        for (String id : new String[] {"slow_falling", "long_slow_falling", "healing", "swiftness"})
            field_41179.register(id, new class_1842());
        // Of the game's many screen handler types only the six generic chest sizes exist, so no
        // other container type is known here.
        field_41187.register("generic_9x1", class_3917.field_18664);
        field_41187.register("generic_9x2", class_3917.field_18665);
        field_41187.register("generic_9x3", class_3917.field_17326);
        field_41187.register("generic_9x4", class_3917.field_18666);
        field_41187.register("generic_9x5", class_3917.field_18667);
        field_41187.register("generic_9x6", class_3917.field_17327);
        // Every material that the mod's defaults, profiles and code name, under its lowercased id.
        for (String id : new String[] {"air", "barrier", "paper", "gray_stained_glass_pane", "amethyst_shard", "ancient_debris"})
            field_41178.register(id, new class_1792());
        // Each item is a bare class_1792 under its id, with none of the properties the game's item
        // carries.
        for (String id : new String[] {"anvil", "apple", "arrow", "baked_potato", "bell", "birch_log"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"black_stained_glass_pane", "blaze_powder", "blaze_rod", "book", "bread", "bricks"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"calcite", "carrot", "chest", "chorus_flower", "chorus_fruit", "clock"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"coal", "cobblestone", "comparator", "compass", "cooked_beef", "cooked_chicken"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"cooked_cod", "cooked_mutton", "cooked_porkchop", "cooked_salmon", "copper_ingot", "crying_obsidian"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"deepslate", "diamond", "diamond_block", "diamond_sword", "dirt", "dispenser"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"dragon_breath", "dragon_head", "dropper", "elytra", "emerald", "emerald_block"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"enchanted_golden_apple", "ender_chest", "ender_eye", "ender_pearl", "end_crystal", "end_rod"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"end_stone", "end_stone_bricks", "experience_bottle", "feather", "fire_charge", "ghast_tear"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"glass", "glowstone", "glowstone_dust", "glow_berries", "golden_apple", "golden_carrot"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"gold_block", "gold_ingot", "gold_nugget", "grass_block", "gravel", "honey_block"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"honey_bottle", "hopper", "iron_block", "iron_door", "iron_ingot", "iron_sword"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"item_frame", "knowledge_book", "lapis_lazuli", "lava_bucket", "lever", "light_gray_bed"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"lime_stained_glass_pane", "magma_block", "magma_cream", "map", "melon_slice", "name_tag"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"netherite_block", "netherite_ingot", "netherite_scrap", "netherrack", "nether_brick", "nether_star"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"nether_wart", "note_block", "oak_door", "oak_log", "oak_sign", "observer"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"obsidian", "phantom_membrane", "piston", "player_head", "popped_chorus_fruit", "potato"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"prismarine", "pumpkin_pie", "purpur_block", "purpur_pillar", "quartz", "quartz_block"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"raw_copper", "raw_gold", "raw_iron", "red_bed", "redstone", "redstone_block"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"redstone_torch", "red_stained_glass_pane", "repeater", "respawn_anchor", "sand", "sandstone"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"shield", "shulker_box", "shulker_shell", "skeleton_skull", "slime_block", "smooth_stone"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"soul_sand", "soul_soil", "spruce_log", "sticky_piston", "stone", "stone_bricks"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"stone_button", "sweet_berries", "target", "tipped_arrow", "tnt", "totem_of_undying"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"tripwire_hook", "tuff", "white_bed", "wither_rose", "wither_skeleton_skull", "writable_book"})
            field_41178.register(id, new class_1792());
        for (String id : new String[] {"zombie_head"})
            field_41178.register(id, new class_1792());
    }

    private class_7923() {}
}
