// Stand-in for NeoForge's IPayloadContext: only the members greatsage calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

/** What a payload handler gets besides the payload. */
public interface IPayloadContext {
    /** The receiving side's player: the client player for client-bound payloads, the sender for server-bound ones. */
    Player player();

    /** Runs the task on the receiving side's thread; delivery already happens there, so it runs right away. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
