// Stand-in for Minecraft 1.21.1's ServerPlayer: a player on the integrated server; messages sent to it are kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer server;
    /** Host-facing: the chat messages sent to this player, in order (the host drains it). */
    public final List<Component> received = new ArrayList<>();
    /** Host-facing: the action-bar messages sent to this player, in order (the host drains it). */
    public final List<Component> receivedOverlay = new ArrayList<>();
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private int permissionLevel;
    @Nullable
    private BlockPos respawnPosition;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerStatsCounter getStats() {
        return stats;
    }

    /** Host-facing: 0 for a normal player, 4 for an operator. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    @Override
    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void sendSystemMessage(Component message) {
        received.add(message);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        (overlay ? receivedOverlay : received).add(message);
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        sendSystemMessage(message, overlay);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, getName().getString(),
                getDisplayName(), server, this);
    }

    @Nullable
    public BlockPos getRespawnPosition() {
        return respawnPosition;
    }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced,
                                   boolean sendMessage) {
        // This stub keeps only the position and ignores the dimension, angle, forced flag and
        // message flag, whereas Minecraft also stores the respawn dimension and angle and can tell
        // the player that the spawn point was set.
        this.respawnPosition = pos;
    }

    @Override
    protected void onDeath(DamageSource source) {
        // A death here only adds one to the deaths statistic, whereas Minecraft's player death
        // also drops the inventory and can broadcast a death message, among other effects.
        stats.increment(this, Stats.CUSTOM.get(Stats.DEATHS), 1);
    }
}
