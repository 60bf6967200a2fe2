package dev.lorvoza.greatsage.ability;

import dev.lorvoza.greatsage.GreatSage;
import dev.lorvoza.greatsage.content.GreatSageContent;
import dev.lorvoza.greatsage.content.VenuzdonoaEntity;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Venuzdonoa: summons the blade in front of the caster.
 */
public class VenuzdonoaSkill extends Skill {
    /** Where in front of the caster the blade appears, in blocks. */
    private static final double SUMMON_DISTANCE = 2.6;

    /** How far down to search for ground to place the blade on. */
    private static final int GROUND_SEARCH = 8;

    /** Cooldown after summoning, in ticks. */
    private static final int COOLDOWN_TICKS = 200;

    public VenuzdonoaSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public @Nullable ResourceLocation getSkillIcon() {
        return GreatSage.id("textures/skill/venuzdonoa.png");
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        Level level = entity.level();
        // Only the server creates the entity; the return keeps the client from spawning a
        // duplicate.
        if (level.isClientSide()) {
            return;
        }

        // Summon along the horizontal facing.
        Vec3 forward = entity.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
        // Looking straight up or down leaves almost no horizontal part, so normalizing gives a
        // zero or unusable vector; a fixed direction is used instead.
        if (forward.lengthSqr() < 1.0E-4) {
            forward = new Vec3(0.0, 0.0, 1.0); // looking straight up or down
        }

        Vec3 target = entity.position().add(forward.scale(SUMMON_DISTANCE));

        VenuzdonoaEntity sword = new VenuzdonoaEntity(GreatSageContent.VENUZDONOA.get(), level);
        // The 90 degree yaw offset turns the blade sideways to the caster's facing; its height
        // comes from the ground search.
        sword.moveTo(target.x, groundBelow(level, target, entity.getY()), target.z,
                entity.getYRot() + 90.0F, 0.0F);
        level.addFreshEntity(sword);

        // The cooldown is set only after a successful summon; markDirty marks the changed instance
        // so it can be saved or synced.
        instance.setCoolDown(COOLDOWN_TICKS, mode);
        instance.markDirty();
    }

    /**
     * Scans down from one block above {@code fallback} for the first non-air
     * block, at most {@link #GROUND_SEARCH} blocks.
     *
     * @return the top of that block, or {@code fallback} if none was found
     */
    private static double groundBelow(Level level, Vec3 target, double fallback) {
        // The search starts one block above the caster's feet, so a step one block up can still be
        // found.
        BlockPos probe = BlockPos.containing(target.x, fallback + 1.0, target.z);
        // With GROUND_SEARCH at 8, the search covers from y+1 down to y-6 relative to the caster.
        for (int i = 0; i < GROUND_SEARCH; i++) {
            if (!level.getBlockState(probe).isAir()) {
                return probe.getY() + 1.0; // stand on the first non-air block found
            }

            probe = probe.below();
        }
        return fallback; // nothing in reach: keep the caster's height
    }
}
