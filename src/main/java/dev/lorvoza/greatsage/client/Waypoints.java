package dev.lorvoza.greatsage.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/**
 * A marked position and the place of the player's last death, kept for the current connection.
 *
 * <p>State is not persisted and is cleared when logging out.
 */
@EventBusSubscriber(modid = "greatsage", value = Dist.CLIENT)
public final class Waypoints {

    /** A place to return to. */
    @Nullable
    private static BlockPos mark;

    /** Where the player died last. */
    @Nullable
    private static BlockPos death;

    /** Last seen alive, promoted to the death location on the tick it stops being so. */
    @Nullable
    private static BlockPos lastAlive;

    private Waypoints() {
    }

    /** Remembers where the player stands. */
    public static void mark(Minecraft mc) {
        if (mc.player != null) {
            mark = mc.player.blockPosition();
        }
    }

    @Nullable
    public static String recall() {
        return format(mark);
    }

    /** The last death position as "x y z", or null if none is known. */
    @Nullable
    public static String death() {
        return format(death);
    }

    /**
     * Only the mark is cleared; the death position stays until logout.
     */
    public static void clear() {
        mark = null;
    }

    @Nullable
    private static String format(@Nullable BlockPos pos) {
        return pos == null ? null : pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    public static void tick(Minecraft mc) {
        if (mc.player == null) {
            return;
        }
        // Health is checked too, so the death is caught on the first tick health reaches zero,
        // even before isAlive turns false.
        if (mc.player.isAlive() && mc.player.getHealth() > 0.0F) {
            lastAlive = mc.player.blockPosition();
        } else if (lastAlive != null) {
            death = lastAlive;
            lastAlive = null;
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        mark = null;
        death = null;
        lastAlive = null;
    }
}
