// Stand-in for Fabric Loader: the "client" entrypoint, called once the game's client exists.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
