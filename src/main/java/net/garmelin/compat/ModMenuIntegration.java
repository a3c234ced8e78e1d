/*
 * Hands Mod Menu a factory for ConfigHubScreen: the constructor reference receives the parent
 * screen that Mod Menu passes, so each press of the settings button builds a fresh hub.
 */
package net.garmelin.compat;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.garmelin.config.gui.ConfigHubScreen;

/** Exposes our config hub to Mod Menu's settings button. */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return ConfigHubScreen::new;
    }
}
