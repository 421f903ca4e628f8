// Stand-in für Minecraft 26.x (net.minecraft.client.DeltaTracker): liefert den Teil-Tick; ONE ist fest 1.
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    DeltaTracker ONE = ignore -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame);
}
