// Stand-in for Minecraft 1.21.1's Entity: id/UUID, position, rotation, bounding box, ticking, removal, persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private AABB bb;
    private Vec3 deltaMovement = Vec3.ZERO;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean onGround;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private Component customName;
    private int remainingFireTicks;
    private int airSupply = 300;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    // --- identity ---

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public UUID getUUID() { return uuid; }

    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public SynchedEntityData getEntityData() { return entityData; }

    public RandomSource getRandom() { return random; }

    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }

    public RegistryAccess registryAccess() { return level.registryAccess(); }

    /** Forge/NeoForge's per-entity custom data. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // --- names ---

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    protected Component getTypeName() { return type.getDescription(); }

    public Component getDisplayName() { return getName(); }

    public boolean hasCustomName() { return customName != null; }

    @Nullable
    public Component getCustomName() { return customName; }

    public void setCustomName(@Nullable Component name) { this.customName = name; }

    /** Chat sent to this entity; only players keep it. */
    public void sendSystemMessage(Component message) {
    }

    // --- position & rotation ---

    public Vec3 position() { return position; }

    public double getX() { return position.x; }

    public double getY() { return position.y; }

    public double getZ() { return position.z; }

    public BlockPos blockPosition() { return BlockPos.containing(position.x, position.y, position.z); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        // The yaw is stored as given; vanilla's moveTo reduces it modulo 360.
        setYRot(yRot);
        setXRot(xRot);
        setPos(x, y, z);
    }

    public void moveTo(double x, double y, double z) { setPos(x, y, z); }

    public void moveTo(Vec3 pos) { setPos(pos); }

    public float getYRot() { return yRot; }

    public void setYRot(float yRot) { this.yRot = yRot; }

    public float getXRot() { return xRot; }

    /**
     * Clamps to -90..90 on every call and lets NaN through, whereas vanilla's setXRot stores any
     * finite value unclamped, ignores non-finite ones, and clamps only in callers such as moveTo.
     */
    public void setXRot(float xRot) { this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }

    public Vec3 getDeltaMovement() { return deltaMovement; }

    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }

    public boolean onGround() { return onGround; }

    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    /** Horizontal facing from the yaw (south at 0, west at 90, ...). */
    public Direction getDirection() {
        int quarter = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }

    /**
     * Ignores partialTick, whereas vanilla interpolates between the previous and current rotation.
     */
    public Vec3 getViewVector(float partialTick) { return getLookAngle(); }

    public float getEyeHeight() { return type.getEyeHeight(); }

    public double getEyeY() { return position.y + getEyeHeight(); }

    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    /**
     * Ignores partialTick, whereas vanilla interpolates between the previous and current position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public float getBbWidth() { return type.getWidth(); }

    public float getBbHeight() { return type.getHeight(); }

    public AABB getBoundingBox() { return bb; }

    public void setBoundingBox(AABB bb) { this.bb = bb; }

    protected AABB makeBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(position.x - half, position.y, position.z - half,
                position.x + half, position.y + getBbHeight(), position.z + half);
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public double distanceToSqr(Entity other) { return position.distanceToSqr(other.position()); }

    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }

    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }

    /** Ray from the eyes along the look vector against the level's blocks. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition(partialTick);
        Vec3 end = eye.add(getViewVector(partialTick).scale(distance));
        return level.clip(eye, end, hitFluids);
    }

    // --- flags ---

    public boolean isPickable() { return false; }

    public boolean canBeCollidedWith() { return false; }

    public boolean isAttackable() { return true; }

    public boolean isNoGravity() { return noGravity; }

    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    public boolean fireImmune() { return type.fireImmune(); }

    public boolean isOnFire() { return remainingFireTicks > 0 && !fireImmune(); }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }

    public int getAirSupply() { return airSupply; }

    public void setAirSupply(int air) { this.airSupply = air; }

    public int getMaxAirSupply() { return 300; }

    public boolean isSpectator() { return false; }

    // --- lifecycle ---

    /** One game tick; the level has already incremented tickCount. */
    public void tick() {
        baseTick();
    }

    /** Fire from lava (15 s) or a fire block (8 s) at the feet, or burning down; the ground state from the block below. */
    public void baseTick() {
        // Only sets or counts down fire time: no lava, fire or burning damage is dealt and water
        // never puts it out, unlike vanilla.
        BlockState feet = level.getBlockState(blockPosition());
        if (feet.getFluidState().is(FluidTags.LAVA)) {
            remainingFireTicks = Math.max(remainingFireTicks, 300);
        } else if (feet.is(Blocks.FIRE)) {
            remainingFireTicks = Math.max(remainingFireTicks, 160);
        } else if (remainingFireTicks > 0) {
            remainingFireTicks--;
        }
        // Nothing falls here: an entity stands when its feet rest on the top of a block that is neither air nor fluid.
        BlockState below = level.getBlockState(blockPosition().below());
        // Only a whole-number Y counts, so an entity at y 64.0 above stone stands and one at 64.01
        // does not; vanilla sets this from collisions while moving.
        onGround = position.y == Math.floor(position.y) && !below.isAir() && below.getFluidState().isEmpty();
    }

    /** Whether a world save keeps the entity; the host saves no world. */
    public boolean shouldBeSaved() { return !isRemoved(); }

    public boolean isAlive() { return !isRemoved(); }

    public boolean isRemoved() { return removalReason != null; }

    @Nullable
    public RemovalReason getRemovalReason() { return removalReason; }

    public void discard() { remove(RemovalReason.DISCARDED); }

    /**
     * Removes living entities directly too, since the stub LivingEntity has no override; vanilla's
     * LivingEntity.kill deals generic-kill damage instead, so death handling runs.
     */
    public void kill() { remove(RemovalReason.KILLED); }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            level.onEntityRemoved(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " " + getName().getString() + " @ " + position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        CHANGED_DIMENSION
    }
}
