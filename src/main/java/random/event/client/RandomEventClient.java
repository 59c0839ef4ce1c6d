/*
 * Client entry point whose initializer registers nothing.
 */
package random.event.client;

import net.fabricmc.api.ClientModInitializer;

public class RandomEventClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
