/*
 * Hooks the mod into Mod Menu so that the config button opens the screen built by ModConfigScreen,
 * with the previous screen passed as parent.
 */
package random.event;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import random.event.config.ModConfigScreen;

public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> ModConfigScreen.createScreen(parent);
    }
}
