// Stand-in for Minecraft 1.21.1's ServerLevel: the server's level; its tick advances time and ticks entities.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Game rules are the server's (shared by its levels). */
    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : getAllEntities()) {
            if (e instanceof ServerPlayer p) {
                out.add(p);
            }
        }
        return out;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity e : getAllEntities()) {
            if (e.getUUID().equals(uuid)) {
                return e;
            }
        }
        return null;
    }

    /** One game tick: game time and day time advance, then every entity ticks. */
    public void tick() {
        gameTime++;
        // Advances whatever the doDaylightCycle rule says; Minecraft checks that rule first.
        dayTime++;
        tickEntities();
    }
}
