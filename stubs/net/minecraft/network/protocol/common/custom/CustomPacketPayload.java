// Stand-in für Minecraft 26.x (net.minecraft.network.protocol.common.custom.CustomPacketPayload): Nutzlast eines eigenen Pakets mit Typ-Kennung.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
