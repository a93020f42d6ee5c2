// Stand-in for NeoForge, which cannot be had here: only what this mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads of each direction, and their delivery within this one JVM: a payload is
 * encoded with its stream codec, decoded again, and the copy handed to the other side's handler.
 */
public final class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                        IPayloadHandler<T> handler) {
    }

    private record Context(Player player) implements IPayloadContext {
    }

    private static final Map<Identifier, Entry<?>> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Entry<?>> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {
    }

    static synchronized <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<Identifier, Entry<?>> map = toClient ? TO_CLIENT : TO_SERVER;
        if (map.putIfAbsent(type.id(), new Entry<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is registered twice");
        }
    }

    /**
     * Sends the payload across: encodes and decodes it with the registries given, then hands it to
     * the handler with the receiving player, when there is one (null: nobody receives it).
     */
    @SuppressWarnings("unchecked")
    public static synchronized void deliver(boolean toClient, CustomPacketPayload payload, RegistryAccess registries,
                                            Player receiver) {
        Identifier id = payload.type().id();
        Entry<CustomPacketPayload> entry = (Entry<CustomPacketPayload>) (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (entry == null) {
            throw new IllegalStateException("Payload " + id + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        // Encoding and decoding both use the sender's registries, whereas across a NeoForge
        // connection the receiver decodes with its own.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        try {
            entry.codec().encode(buf, payload);
            CustomPacketPayload received = entry.codec().decode(buf);
            if (buf.readableBytes() > 0) {
                throw new IllegalStateException("Payload " + id + " left " + buf.readableBytes() + " bytes unread");
            }
            if (receiver != null) {
                // The handler runs at once on the sender's thread, inside this call and its lock,
                // where NeoForge sends the payload over a connection and handles it later on the
                // receiving side.
                entry.handler().handle(received, new Context(receiver));
            }
        } finally {
            buf.release();
        }
    }
}
