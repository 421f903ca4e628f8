// Stand-in für Fabric API (ClientPlayNetworking): hält die Empfänger je Nutzlast-Typ und die gesendeten
// Nutzlasten in Reihenfolge. canSend gilt für die Kanäle, die der Host als vom Server angenommen einträgt.
// Der Host gibt eine Nutzlast mit receive(...) wie über die Leitung an den Empfänger: erst mit dem
// registrierten Clientbound-Codec geschrieben und gelesen, dann auf dem Client-Thread zugestellt.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Host: alle gesendeten Nutzlasten in Reihenfolge. */
    public static final List<CustomPacketPayload> sent = new CopyOnWriteArrayList<>();
    /** Host: Kanäle, die der Server annimmt (wie seine Kanal-Anmeldung). */
    public static final Set<Identifier> serverChannels = ConcurrentHashMap.newKeySet();

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                                 PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static boolean canSend(CustomPacketPayload.Type<?> type) { return serverChannels.contains(type.id()); }

    /**
     * Only records the payload; Fabric throws when not connected to a server.
     */
    public static void send(CustomPacketPayload payload) { sent.add(payload); }

    /** Host: eine Nutzlast vom Server zustellen; false, wenn kein Empfänger registriert ist. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        StreamCodec codec = PayloadTypeRegistry.clientboundPlay().codec(id);
        if (codec == null) throw new IllegalStateException("Nutzlast-Typ nicht registriert: " + id);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        PlayPayloadHandler handler = RECEIVERS.get(id);
        if (handler == null) return false;
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> handler.receive(decoded, () -> mc));
        return true;
    }
}
