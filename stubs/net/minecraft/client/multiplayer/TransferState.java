// Stand-in für Minecraft 26.x (net.minecraft.client.multiplayer.TransferState): Server-Transfer-Daten (leer).
package net.minecraft.client.multiplayer;

public class TransferState {
}
