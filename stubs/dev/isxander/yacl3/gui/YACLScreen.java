// Stand-in for YACL's YACLScreen: holds the config and the parent screen; save() is the "Save" button.
package dev.isxander.yacl3.gui;

import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.client.gui.screens.Screen;

public class YACLScreen extends Screen {
    private final YetAnotherConfigLib config;
    private final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    public YetAnotherConfigLib config() {
        return config;
    }

    public Screen parent() {
        return parent;
    }

    /** Runs the config's save callback. */
    public void save() {
        config.saveFunction().run();
    }
}
