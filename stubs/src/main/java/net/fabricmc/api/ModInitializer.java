// Stand-in for the loader's main entrypoint (net.fabricmc.api.ModInitializer).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
