// Stand-in for Minecraft 1.21.1's MinecraftServer: the integrated server: one overworld, players, commands, rules.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final GameRules gameRules;
    private final ServerLevel overworld;
    private final PlayerList playerList = new PlayerList();
    private final RecipeManager recipeManager = new RecipeManager();
    private final Commands commands;
    private int tickCount;

    /** Host-facing: a server whose world folder is runDir/saves/world. */
    public MinecraftServer(Path runDir) {
        Bootstrap.bootStrap();
        this.worldDir = runDir.resolve("saves").resolve("world");
        this.gameRules = new GameRules();
        this.overworld = new ServerLevel(this);
        this.commands = new Commands();
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // Only the overworld exists here, so every other dimension key gives null, unlike
        // Minecraft's nether and end.
        return dimension == Level.OVERWORLD ? overworld : null;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return overworld.registryAccess();
    }

    public int getTickCount() {
        return tickCount;
    }

    /** A path inside the world folder. */
    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId());
    }

    /** Host-facing: one server tick (time advances, entities including players tick). */
    public void tickServer() {
        // A tick here only counts and ticks the level; Minecraft's tick also autosaves and runs
        // queued tasks.
        tickCount++;
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
    }

    /**
     * Host-facing: a new player (offline-mode UUID from the name) at the world spawn in the overworld;
     * op gives permission level 4. Login events are the host's to post.
     */
    public ServerPlayer addPlayer(String name, boolean op) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld, new GameProfile(id, name));
        BlockPos spawn = overworld.getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        player.setPermissionLevel(op ? 4 : 0);
        overworld.addFreshEntity(player);
        playerList.add(player);
        return player;
    }

    /** Host-facing: takes the player off the server (logout); logout events are the host's to post. */
    public void removePlayer(ServerPlayer player) {
        playerList.remove(player);
        player.remove(net.minecraft.world.entity.Entity.RemovalReason.UNLOADED_TO_CHUNK);
    }
}
