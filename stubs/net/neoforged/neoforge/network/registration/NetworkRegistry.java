// Stand-in for NeoForge's NetworkRegistry: only the members greatsage calls.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The in-process "network": registered payload types, and one queue per direction. Sending encodes the payload
 * with its codec, decodes a copy (so codec bugs show) and queues the copy; the host calls deliver(...) on the
 * receiving side's tick.
 */
public final class NetworkRegistry {
    private record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                        IPayloadHandler<T> handler, boolean toClient, boolean toServer,
                                                        String version, boolean optional) {
    }

    /** A decoded copy waiting for the other side; target is the addressed player's UUID (client-bound) or the sender's. */
    private record Pending(CustomPacketPayload payload, UUID player) {
    }

    private static final Map<ResourceLocation, Entry<?>> ENTRIES = new HashMap<>();
    private static final Deque<Pending> TO_CLIENT = new ArrayDeque<>();
    private static final Deque<Pending> TO_SERVER = new ArrayDeque<>();
    private static Player clientPlayer;

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                         StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                         IPayloadHandler<T> handler, boolean toClient, boolean toServer,
                                                         String version, boolean optional) {
        if (ENTRIES.containsKey(type.id())) throw new IllegalStateException("Payload type registered twice: " + type.id());
        // version and optional are stored but never checked in this stub; NeoForge compares them
        // during connection negotiation and disconnects when a required payload is missing or
        // mismatched.
        ENTRIES.put(type.id(), new Entry<>(type, codec, handler, toClient, toServer, version, optional));
    }

    /** Host-facing: the client's player (receiver of client-bound payloads, sender of server-bound ones). */
    public static void setClientPlayer(Player player) {
        clientPlayer = player;
    }

    /** Host-facing: whether a payload type is registered for client-bound (true) or server-bound (false) use. */
    public static boolean isRegistered(ResourceLocation id, boolean toClient) {
        Entry<?> entry = ENTRIES.get(id);
        return entry != null && (toClient ? entry.toClient() : entry.toServer());
    }

    /** Queues a decoded copy for the addressed player (see deliver). */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        TO_CLIENT.add(new Pending(roundTrip(payload, true), target.getUUID()));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        TO_SERVER.add(new Pending(roundTrip(payload, false), clientPlayer == null ? null : clientPlayer.getUUID()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(T payload, boolean toClient) {
        Entry<T> entry = (Entry<T>) entry(payload, toClient);
        // This buffer reaches only the built-in registries; NeoForge's carries the connection's
        // full registry access, so datapack registries are available to codecs there but not here.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        try {
            entry.codec().encode(buf, payload);
            T copy = entry.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + entry.type().id() + " left " + buf.readableBytes()
                        + " bytes unread after decoding");
            }
            return copy;
        } finally {
            buf.release();
        }
    }

    private static Entry<?> entry(CustomPacketPayload payload, boolean toClient) {
        ResourceLocation id = payload.type().id();
        Entry<?> entry = ENTRIES.get(id);
        if (entry == null) throw new IllegalStateException("Unregistered payload type " + id);
        if (toClient ? !entry.toClient() : !entry.toServer()) {
            throw new IllegalStateException("Payload " + id + " is not registered for " + (toClient ? "client" : "server") + "-bound use");
        }
        return entry;
    }

    /**
     * Host-facing: hands every queued payload of one direction to its handler. Client-bound payloads addressed to
     * another player than the client player are dropped. Server-bound ones get the sending ServerPlayer.
     */
    public static void deliver(boolean toClient) {
        Deque<Pending> queue = toClient ? TO_CLIENT : TO_SERVER;
        while (!queue.isEmpty()) {
            Pending p = queue.poll();
            Player receiver;
            if (toClient) {
                if (clientPlayer != null && p.player() != null && !p.player().equals(clientPlayer.getUUID())) continue;
                receiver = clientPlayer;
            } else {
                receiver = serverPlayer(p.player());
            }
            handle(p.payload(), toClient, receiver);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(T payload, boolean toClient, Player receiver) {
        Entry<T> entry = (Entry<T>) entry(payload, toClient);
        entry.handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }

    private static ServerPlayer serverPlayer(UUID id) {
        if (id == null) return null;
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc == null ? null : mc.getSingleplayerServer();
        return server == null ? null : server.getPlayerList().getPlayer(id);
    }
}
