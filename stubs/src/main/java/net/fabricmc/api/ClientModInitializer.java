// Stand-in for the loader's client entrypoint (net.fabricmc.api.ClientModInitializer).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
