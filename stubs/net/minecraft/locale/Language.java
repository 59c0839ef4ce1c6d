// Stand-in for the game's Language: the en_us table of every loaded mod (assets/<id>/lang/en_us.json).
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            for (String modId : FabricLoader.getInstance().getModIds()) {
                instance.load("/assets/" + modId + "/lang/en_us.json");
            }
        }
        return instance;
    }

    private void load(String resource) {
        try (InputStream in = Language.class.getResourceAsStream(resource)) {
            if (in == null) return;
            Map<String, String> entries = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            table.putAll(entries);
        } catch (IOException e) {
            // An unreadable language file stops loading with an exception in this stub, where the
            // game logs the error and goes on.
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
