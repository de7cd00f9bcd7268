// Stand-in for the loader's client entrypoint: called once after the client is created by host.Start.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
