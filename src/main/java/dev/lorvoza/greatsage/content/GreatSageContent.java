/*
 * Declares the mod's one item and its rising effect entity in two deferred registers under the
 * "greatsage" namespace; their holders only resolve once register has attached both registers to
 * the mod event bus.
 */
package dev.lorvoza.greatsage.content;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's own gameplay objects.
 */
public final class GreatSageContent {
    private GreatSageContent() {
    }

    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("greatsage");
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "greatsage");

    /**
     * A plain item whose only property is a stack size of one.
     */
    public static final Supplier<Item> VENUZDONOA_ITEM =
            ITEMS.register("venuzdonoa", () -> new Item(new Item.Properties().stacksTo(1)));

    /**
     * The entity is 0.6 blocks wide and 3 tall, tracked by clients within 12 chunks and synced
     * every 20 ticks; noSummon keeps it out of the summon command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<VenuzdonoaEntity>> VENUZDONOA =
            ENTITIES.register("venuzdonoa",
                    () -> EntityType.Builder.of(VenuzdonoaEntity::new, MobCategory.MISC)
                            .sized(0.6f, 3.0f)
                            .clientTrackingRange(12)
                            .updateInterval(20)
                            .fireImmune()
                            .noSummon()
                            .build("venuzdonoa"));

    public static void register(final IEventBus modBus) {
        // Both registers must be attached before registration runs, or their holders stay empty.
        ITEMS.register(modBus);
        ENTITIES.register(modBus);
    }
}
