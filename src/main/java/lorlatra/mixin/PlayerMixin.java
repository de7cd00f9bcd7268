/*
 * Hooks two Player methods at their head and lets them run normally unless WhaleDeck reports the
 * player as on or over the whale deck.
 */
package lorlatra.mixin;

import lorlatra.whale.WhaleDeck;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Players on the whale's deck: sneak edge-clamping is turned off there, and landing
 * on the deck deals no fall damage.
 */
@Mixin(Player.class)
public abstract class PlayerMixin {

    @Inject(
            method = "maybeBackOffFromEdge",
            at = @At("HEAD"),
            cancellable = true
    )
    private void lorlatra$noEdgeOnDeck(Vec3 delta, MoverType moverType, CallbackInfoReturnable<Vec3> cir) {
        // Returning the incoming delta unchanged skips vanilla's sneak edge clamping, so a
        // sneaking player is not held back at edges while on the deck.
        if (WhaleDeck.isOn((Entity) (Object) this)) {
            cir.setReturnValue(delta);
        }
    }

    @Inject(
            method = "causeFallDamage",
            at = @At("HEAD"),
            cancellable = true
    )
    private void lorlatra$softLanding(double fallDistance, float damageModifier, DamageSource damageSource,
                                      CallbackInfoReturnable<Boolean> cir) {
        // Cancels Player's own causeFallDamage, returning false, when overDeck reports true for
        // the same 1.2 value the other fall hooks pass.
        if (WhaleDeck.overDeck((Entity) (Object) this, 1.2)) {
            cir.setReturnValue(false);
        }
    }
}
