// Stand-in for the loader's main entrypoint: called once at start by host.Start.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
