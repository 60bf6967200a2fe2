// Stand-in for Minecraft 1.21.1's ArmorItem: a piece for one armour slot with defense and toughness (no materials here).
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final Type type;
    private final int defense;
    private final float toughness;

    public ArmorItem(Type type, int defense, float toughness, Item.Properties properties) {
        super(properties);
        this.type = type;
        this.defense = defense;
        this.toughness = toughness;
    }

    public Type getType() {
        return type;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public int getDefense() {
        return defense;
    }

    public float getToughness() {
        return toughness;
    }

    /**
     * Minecraft's Type also has BODY for animal armour; here only the four player armour slots
     * exist.
     */
    public enum Type {
        HELMET(EquipmentSlot.HEAD),
        CHESTPLATE(EquipmentSlot.CHEST),
        LEGGINGS(EquipmentSlot.LEGS),
        BOOTS(EquipmentSlot.FEET);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }
    }
}
