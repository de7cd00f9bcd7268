package lorlatra.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import lorlatra.whale.WhaleDeck;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Living entities on the whale's deck: a raised step height and no fall damage
 * when landing on it.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * Only ever raises the step height; a larger vanilla value is kept.
     */
    @ModifyReturnValue(
            method = "maxUpStep",
            at = @At("RETURN")
    )
    private float lorlatra$deckStep(float original) {
        // At least 1.1 blocks of step-up while on the deck.
        return WhaleDeck.isOn((Entity) (Object) this) ? Math.max(original, WhaleDeck.STEP) : original;
    }

    /** A mob landing on the deck takes no fall damage. */
    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void lorlatra$softLanding(double fallDistance, float damageModifier, DamageSource damageSource,
                                      CallbackInfoReturnable<Boolean> cir) {
        // LivingEntity overrides causeFallDamage, so the check in EntityMixin does not reach this
        // path; the same 1.2 reach is used.
        if (WhaleDeck.overDeck((Entity) (Object) this, 1.2)) {
            cir.setReturnValue(false);
        }
    }
}
