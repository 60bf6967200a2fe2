package dev.lorvoza.greatsage.mixin;

import dev.lorvoza.greatsage.GreatSageGameRules;

import io.github.manasmods.tensura.menu.ReincarnationMenu;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the {@code SAGE_REINCARNATION} gamerule is on, the reincarnation menu's
 * unique skill grant is cancelled on the server, so
 * {@code ReincarnationMenu.grantUniqueSkill(Player)} hands out nothing.
 */
@Mixin(ReincarnationMenu.class)
public class UniqueStartMixin {

    /**
     * Injected at the head so the check runs before any grant logic; cancellable must stay true or
     * ci.cancel() throws.
     */
    @Inject(
            method = "grantUniqueSkill",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void greatsage$wishesInstead(Player player, CallbackInfo ci) {
        // Clients return early so the grant is only suppressed where the server world decides it.
        if (player.level().isClientSide) return;
        if (player.level().getGameRules().getBoolean(GreatSageGameRules.SAGE_REINCARNATION)) {
            ci.cancel();
        }
    }
}
