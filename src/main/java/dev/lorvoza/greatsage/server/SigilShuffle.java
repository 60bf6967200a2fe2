package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.Sigils;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server side of the reincarnation shuffle. The mapping itself is pure
 * ({@link Sigils#gifts}); this resolves the seed according to the configured
 * mode and applies it when choosing the gift.
 *
 * <p>Per-player mode derives the seed from the world salt and the player's
 * UUID, not a stored table: the same character always draws the same gift in
 * the same world.</p>
 */
public final class SigilShuffle {

    private SigilShuffle() {
    }

    /** The world-lifetime salt, persisted so the shuffle stays fixed for the
     *  world. Created once, never exposed. */
    private static final class Salt extends SavedData {
        private final long value;

        private Salt(long value) {
            this.value = value;
        }

        private static Salt fresh() {
            // The factory only runs when no stored salt exists; setDirty makes sure the new value
            // is written with the world.
            Salt salt = new Salt(ThreadLocalRandom.current().nextLong());
            salt.setDirty();
            return salt;
        }

        private static Salt load(CompoundTag tag, HolderLookup.Provider registries) {
            return new Salt(tag.getLong("salt"));
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            tag.putLong("salt", value);
            return tag;
        }
    }

    /**
     * The gift for this player this reincarnation. Returns the drawn sigil
     * unchanged when the shuffle is off or the sigil is FOLLY.
     */
    public static Sigils.Sigil gifts(ServerPlayer player, Sigils.Sigil drawn) {
        GreatSageCommonConfig.Shuffle mode = GreatSageCommonConfig.REINCARNATION_SHUFFLE.get();
        // FOLLY is never remapped whatever the mode.
        if (mode == GreatSageCommonConfig.Shuffle.OFF || drawn == Sigils.FOLLY) {
            return drawn;
        }

        long seed = salt(player.server);
        if (mode == GreatSageCommonConfig.Shuffle.PLAYER) {
            java.util.UUID id = player.getUUID();
            // Folding both UUID halves into the world salt gives each player a fixed seed per
            // world; in the other shuffle modes every player shares the bare salt.
            seed = seed * 31L + id.getMostSignificantBits();
            seed = seed * 31L + id.getLeastSignificantBits();
        }
        return Sigils.gifts(drawn, seed);
    }

    private static long salt(MinecraftServer server) {
        // Stored on the overworld so every dimension reads the same salt.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(Salt::fresh, Salt::load, null),
                        "greatsage_sigils").value;
    }
}
