// Stand-in for the Mod Menu API's ModMenuApi: a mod's entry that gives its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
