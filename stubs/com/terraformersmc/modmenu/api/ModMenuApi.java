// Stand-in for Mod Menu's ModMenuApi: the entry point a mod implements to offer a config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    /** By default a mod has no config screen. */
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> null;
    }
}
