// Stand-in for Minecraft 1.21.1's LivingEntity: health, attributes, effects, equipment, damage and death.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private boolean dead;
    @Nullable
    private DamageSource lastDamageSource;
    public int deathTime;
    public int hurtTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    // --- attributes ---

    /** This entity's instance of the attribute (created at the attribute's default on first use). */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        // Vanilla gives null for an attribute the type lacks; here any attribute is created.
        return attributes.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute));
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return getAttribute(attribute).getValue();
    }

    // --- health ---

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    /**
     * Damages the entity: posts LivingIncomingDamageEvent (cancel = no damage, the amount may be changed),
     * then lowers health; at zero health the entity dies. Client-side levels never apply damage.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved() || dead || isDeadOrDying()) {
            return false;
        }
        // Unlike vanilla, there is no armour or effect reduction and no invulnerability ticks: the
        // event's amount comes off health whole.
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return false;
        }
        lastDamageSource = source;
        hurtTime = 10;
        setHealth(getHealth() - event.getAmount());
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /**
     * Posts LivingDeathEvent; if cancelled the entity lives on (the handler is expected to restore health).
     * Otherwise the entity is marked dead; non-players are removed from the level.
     */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        lastDamageSource = source;
        onDeath(source);
    }

    /** What happens once death went through: mobs vanish, players stay until respawned. */
    protected void onDeath(DamageSource source) {
        // Vanilla removes a dead mob only after 20 ticks of dying; here it goes at once.
        remove(RemovalReason.KILLED);
    }

    public boolean isDead() {
        return dead;
    }

    /** Brings a dead entity back at full health, unburnt, breathing and without effects (used for player respawn). */
    public void revive() {
        dead = false;
        deathTime = 0;
        setHealth(getMaxHealth());
        setRemainingFireTicks(0);
        setAirSupply(getMaxAirSupply());
        activeEffects.clear();
    }

    // --- effects ---

    public Collection<MobEffectInstance> getActiveEffects() {
        return Collections.unmodifiableCollection(activeEffects.values());
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect.value());
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect.value());
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    /** Adds the effect, or merges it into the running one (stronger or longer wins). */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance current = activeEffects.get(effect.getEffect().value());
        if (current == null) {
            activeEffects.put(effect.getEffect().value(), effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect.value()) != null;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    // --- equipment ---

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Sum of the defense of the armour worn. */
    public int getArmorValue() {
        // Vanilla reads the armour attribute instead of summing the items' defense.
        int total = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor() && getItemBySlot(slot).getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == slot) {
                total += armor.getDefense();
            }
        }
        return total;
    }

    /** Eating: the stack shrinks by one and what is left stays in the slot. */
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        // Vanilla also applies the food; here only the stack shrinks.
        stack.shrink(1);
        return stack;
    }

    // --- ticking ---

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (dead) {
            deathTime++;
        }
        if (!level().isClientSide()) {
            tickEffects();
            // Breath runs out with the eyes under water (down to -20) and comes back in the air, 4 a tick.
            if (level().getBlockState(BlockPos.containing(getX(), getEyeY(), getZ())).getFluidState().is(FluidTags.WATER)) {
                // Unlike vanilla, reaching -20 deals no drowning damage.
                setAirSupply(Math.max(-20, getAirSupply() - 1));
            } else {
                setAirSupply(Math.min(getMaxAirSupply(), getAirSupply() + 4));
            }
        }
    }
}
