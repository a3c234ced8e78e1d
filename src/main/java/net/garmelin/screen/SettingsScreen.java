package net.garmelin.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Marks the mod's own config screens, so the screen log can tell them apart. */
@Environment(EnvType.CLIENT)
public interface SettingsScreen {
}
