// Stand-in for the Fabric loader: reads every fabric.mod.json on the classpath, creates the entrypoints and starts them.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<String> modIds = new ArrayList<>();
    private final Map<String, List<String>> entrypointClasses = new HashMap<>();
    private final Map<String, Object> created = new HashMap<>();
    private boolean serverStarted;
    private boolean clientStarted;

    private FabricLoader() {
        try {
            // Only fabric.mod.json files this class loader can see are read; Fabric also loads mod
            // jars from the mods folder and jars nested in them.
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (InputStreamReader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    modIds.add(mod.get("id").getAsString());
                    JsonObject entrypoints = mod.has("entrypoints") ? mod.getAsJsonObject("entrypoints") : new JsonObject();
                    for (String key : entrypoints.keySet()) {
                        // Each entry must be a plain string; Fabric also accepts objects that name
                        // a language adapter and a value.
                        for (JsonElement name : entrypoints.getAsJsonArray(key)) {
                            entrypointClasses.computeIfAbsent(key, k -> new ArrayList<>()).add(name.getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public List<String> getModIds() {
        return Collections.unmodifiableList(modIds);
    }

    /** Each entrypoint class is created once and shared by every key that names it. */
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String name : entrypointClasses.getOrDefault(key, List.of())) {
            Object entrypoint = created.computeIfAbsent(name, n -> {
                try {
                    return Class.forName(n).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    // Fabric's getEntrypoints reports such failures as its EntrypointException
                    // rather than IllegalStateException.
                    throw new IllegalStateException("cannot create entrypoint " + n, e);
                }
            });
            result.add(type.cast(entrypoint));
        }
        return result;
    }

    /** The dedicated server calls this once before it starts: every `main` entrypoint runs. */
    public synchronized void startServer() {
        if (serverStarted) return;
        serverStarted = true;
        getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
    }

    /** The game client runs `main`, then `client`; Mod Menu later asks for the `modmenu` entrypoints. */
    public synchronized void startClient() {
        startServer();
        if (clientStarted) return;
        clientStarted = true;
        getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }
}
