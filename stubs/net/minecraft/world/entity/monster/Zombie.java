// Stand-in for Minecraft 1.21.1's Zombie: a hostile mob (no AI), with vanilla's base stats.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends LivingEntity implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(3.0);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.23);
    }
}
