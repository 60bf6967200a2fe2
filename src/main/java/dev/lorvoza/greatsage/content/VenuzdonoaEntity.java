package dev.lorvoza.greatsage.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A short-lived effect entity that rises out of the floor, kicking up debris from the block
 * beneath it, and removes itself after {@link #LIFETIME_TICKS}. Nothing of it is saved.
 */
public class VenuzdonoaEntity extends Entity {

    /** Ticks taken to rise out of the floor. */
    public static final int RISE_TICKS = 44;

    /** Ticks before the entity removes itself. */
    public static final int LIFETIME_TICKS = 240;

    public VenuzdonoaEntity(final EntityType<? extends VenuzdonoaEntity> type, final Level level) {
        super(type, level);
        // No physics and no gravity, so its position changes only when set directly.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw debris; sound and removal happen on the server alone.
        if (this.level().isClientSide()) {
            // Debris only while rising.
            if (this.tickCount <= RISE_TICKS) {
                this.spawnDebris();
            }
            return;
        }

        // tickCount is 1 on the first server tick, so the sound plays once per entity.
        if (this.tickCount == 1) {
            // The stone grinding up out of the floor.
            this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.DEEPSLATE_BREAK, SoundSource.PLAYERS, 1.2f, 0.55f);
        }
        // Removed after 240 ticks, that is 12 s at 20 ticks a second.
        if (this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }

    /** A spray off the block the entity is rising through. */
    private void spawnDebris() {
        // Samples just below its feet so the particles take the texture of the floor block.
        final BlockState below = this.level().getBlockState(BlockPos.containing(this.getX(), this.getY() - 0.1, this.getZ()));
        if (below.isAir()) {
            return;
        }
        for (int i = 0; i < 3; i++) {
            final double angle = this.random.nextDouble() * Math.PI * 2.0;
            // Each particle starts 0.15 to 0.5 blocks from the center, at a random angle, and
            // flies outward.
            final double reach = 0.15 + this.random.nextDouble() * 0.35;
            this.level().addParticle(new BlockParticleOption(ParticleTypes.BLOCK, below),
                    this.getX() + Math.cos(angle) * reach, this.getY() + 0.05, this.getZ() + Math.sin(angle) * reach,
                    Math.cos(angle) * 0.08, 0.12 + this.random.nextDouble() * 0.1, Math.sin(angle) * 0.08);
        }
    }

    /**
     * 0..1 through the rise over {@link #RISE_TICKS}, interpolated with the partial tick.
     */
    public float riseProgress(final float partialTick) {
        // Capped at 1, so e.g. tick 22 gives 0.5 and anything from tick 44 on gives 1.
        return Math.min(1.0f, (this.tickCount + partialTick) / RISE_TICKS);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isAttackable() {
        return false;
    }

    /** Not written with the chunk, so a save or an unload does not bring it back to replay its life. */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    /**
     * No synced data; clients derive everything from tickCount.
     */
    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(final CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(final CompoundTag tag) {
    }
}
