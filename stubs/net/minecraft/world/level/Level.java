// Stand-in for Minecraft 1.21.1's Level: block states, entities, time, weather, game rules, sounds played.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps its state in memory rather than in loaded chunks: blocks in a map by packed position, with
 * a per-column height set for sky checks, entities by id, and sounds recorded for the host instead
 * of sent to players.
 */
public abstract class Level {
    public static final ResourceKey<Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension"));
    public static final ResourceKey<Level> OVERWORLD =
            ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.withDefaultNamespace("overworld"));
    public static final int MAX_BUILD_HEIGHT = 320;
    private static final RegistryAccess REGISTRY_ACCESS = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    /** Column (x,z) → heights holding a non-air block, for sky checks. */
    private final Map<Long, TreeSet<Integer>> solidColumns = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private boolean raining;
    private boolean thundering;
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    protected Level(boolean isClientSide) {
        this(isClientSide, OVERWORLD);
    }

    protected Level(boolean isClientSide, ResourceKey<Level> dimension) {
        this.isClientSide = isClientSide;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return REGISTRY_ACCESS;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    // --- time & weather ---

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Vanilla derives day from the sky darkening; here day is dayTime mod 24000 below 13000 or
     * from 23000 on, so 14000 is night and 23500 is day.
     */
    public boolean isDay() {
        long t = dayTime % 24000L;
        return t < 13000L || t >= 23000L;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return raining && thundering;
    }

    /** Host-facing (vanilla ServerLevel has it): sets rain and thunder; the times are ignored. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /** How much the sky light is dimmed: 0 by day, 11 at night, more under rain and thunder. */
    public int getSkyDarken() {
        // Vanilla darkens gradually with the sun's angle; here it jumps between 0 and 11, with
        // rain raising a day to 3 and thunder to 5, while a night stays 11.
        int darken = isDay() ? 0 : 11;
        if (isThundering()) {
            darken = Math.max(darken, 5);
        } else if (isRaining()) {
            darken = Math.max(darken, 3);
        }
        return darken;
    }

    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Every position is plains here, whatever the world.
        return Biomes.PLAINS_HOLDER;
    }

    // --- blocks ---

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    /**
     * The flags are ignored, so no neighbour updates or client sync happen, and it returns true
     * even when the state is unchanged, where vanilla returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        long key = pos.asLong();
        long column = columnKey(pos.getX(), pos.getZ());
        if (state.isAir()) {
            blocks.remove(key);
            TreeSet<Integer> ys = solidColumns.get(column);
            if (ys != null) {
                ys.remove(pos.getY());
            }
        } else {
            blocks.put(key, state);
            solidColumns.computeIfAbsent(column, c -> new TreeSet<>()).add(pos.getY());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** True when no non-air block is above the position. */
    public boolean canSeeSky(BlockPos pos) {
        TreeSet<Integer> ys = solidColumns.get(columnKey(pos.getX(), pos.getZ()));
        // Any non-air block above shuts out the sky here, fluids and transparent blocks included,
        // whereas vanilla decides by sky light, which glass lets through.
        return ys == null || ys.higher(pos.getY()) == null;
    }

    /** Sky light only (no light-emitting blocks here): full sky minus darkening, 0 under cover. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return canSeeSky(pos) ? 15 - getSkyDarken() : 0;
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunkPos = new ChunkPos(pos);
        return chunks.computeIfAbsent(chunkPos.toLong(), k -> new LevelChunk(this, chunkPos));
    }

    /**
     * First non-air block along the segment (every block a full cube; fluids only when asked), or a MISS result at
     * {@code to}. Vanilla's clip takes a ClipContext; this takes the two ends.
     */
    public BlockHitResult clip(Vec3 from, Vec3 to, boolean hitFluids) {
        Vec3 d = to.subtract(from);
        int x = floor(from.x), y = floor(from.y), z = floor(from.z);
        int stepX = (int) Math.signum(d.x), stepY = (int) Math.signum(d.y), stepZ = (int) Math.signum(d.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ);
        Direction face = Direction.UP;
        double t = 0.0;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            if (!state.isAir() && (hitFluids || state.getFluidState().isEmpty())) {
                return new BlockHitResult(from.add(d.scale(t)), face, pos, t == 0.0);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        Vec3 back = from.subtract(to);
        Direction missFace = Math.abs(back.y) >= Math.abs(back.x) && Math.abs(back.y) >= Math.abs(back.z)
                ? (back.y > 0 ? Direction.UP : Direction.DOWN)
                : Math.abs(back.x) >= Math.abs(back.z) ? (back.x > 0 ? Direction.EAST : Direction.WEST)
                : (back.z > 0 ? Direction.SOUTH : Direction.NORTH);
        return BlockHitResult.miss(to, missFace, BlockPos.containing(to.x, to.y, to.z));
    }

    private static int floor(double v) {
        return (int) Math.floor(v);
    }

    // --- entities ---

    /** Adds the entity to this level (moving it here if it belonged elsewhere). */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) {
            return false;
        }
        if (entity.level() != this) {
            entity.setLevel(this);
        }
        // An entity whose id is already present replaces the old one here, whereas vanilla refuses
        // an entity whose UUID already exists.
        entities.put(entity.getId(), entity);
        return true;
    }

    /** Called by Entity.remove. */
    public void onEntityRemoved(Entity entity) {
        entities.remove(entity.getId(), entity);
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    /** Every entity in this level, in the order added. */
    public List<Entity> getAllEntities() {
        return Collections.unmodifiableList(new ArrayList<>(entities.values()));
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    /** Entities (other than {@code except}) whose box meets {@code box}. */
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) {
                out.add(e);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    out.add(t);
                }
            }
        }
        return out;
    }

    /** Ticks every entity once (tickCount first, as vanilla); entities added meanwhile wait for the next tick. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (!e.isRemoved()) {
                e.tickCount++;
                e.tick();
            }
        }
    }

    // --- effects without state ---

    /** Records the sound (nothing is heard); the host reads them with takeSounds(). */
    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        sounds.add(new PlayedSound(sound, source, x, y, z, volume, pitch));
    }

    /** Host-facing: the sounds played since the last call. */
    public List<PlayedSound> takeSounds() {
        List<PlayedSound> out = List.copyOf(sounds);
        sounds.clear();
        return out;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }
}
