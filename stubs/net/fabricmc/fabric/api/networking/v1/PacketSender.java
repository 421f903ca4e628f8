// Stand-in für Fabric API (PacketSender): Absender, den JOIN mitgibt; die Mod ruft nichts daran auf.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
