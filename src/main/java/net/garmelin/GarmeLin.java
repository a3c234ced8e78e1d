package net.garmelin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_7172;
import net.garmelin.automation.AhAutomation;
import net.garmelin.command.ShopCommand;
import net.garmelin.config.Profiles;
import net.garmelin.dialog.ProfileSkip;
import net.garmelin.home.HomeDriver;
import net.garmelin.hud.LiveData;
import net.garmelin.leaderboard.LeaderboardDriver;
import net.garmelin.settings.SettingsDriver;
import net.garmelin.settings.SettingsMenu;
import net.garmelin.shop.ShardShopHook;

/** Client entrypoint: loads the config, registers the command and screen hooks, drives the per-tick work. */
@Environment(EnvType.CLIENT)
public class GarmeLin implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("garmelin");
    /** The live config; null until {@link #onInitializeClient} has loaded it. */
    public static Config CONFIG;

    @Override
    public void onInitializeClient() {
        CONFIG = Config.load();
        Profiles.ensureDefaults();
        ShopCommand.register();
        ShardShopHook.register();
        SettingsMenu.register();
        // Each driver returns at once while it has nothing to do.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Config.checkLiveReload();
            applyGuiScale(client);
            ProfileSkip.tick();
            AhAutomation.tick(client);
            SettingsDriver.tick(client);
            HomeDriver.tick(client);
            LeaderboardDriver.tick(client);
        });
        // The server's replies to a buy arrive as chat lines; action-bar text goes through GuiMixin.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) ->
                overlay || AhAutomation.onChatAllow(message.getString()));
        // Live values belong to one server session.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> LiveData.reset());
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> LiveData.reset());
        LOGGER.info("[INIT] GarmeLin loaded, config at {}", Config.file());
    }

    /** A guiScale above 0 is forced on the game; 0 leaves the player's setting alone. */
    private static void applyGuiScale(class_310 client) {
        int scale = CONFIG == null ? 0 : CONFIG.guiScale;
        class_7172<Integer> option = client.field_1690.method_42474();
        if (scale <= 0 || option.method_41724() == scale) return;
        option.method_41748(scale);
        client.method_15993();
    }
}
