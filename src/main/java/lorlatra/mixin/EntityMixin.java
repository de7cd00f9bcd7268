package lorlatra.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import lorlatra.whale.WhaleDeck;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Entities standing on the whale's deck, via {@link WhaleDeck}: the deck's shapes are
 * added to the collisions of every move, and riders are carried at the start of each tick.
 */
@Mixin(Entity.class)
public abstract class EntityMixin implements WhaleDeck.Rider {

    @Unique private boolean lorlatra$onDeck;
    /**
     * Set and read only through WhaleDeck.
     */
    @Unique private double[] lorlatra$hold;

    @Override
    public boolean lorlatra$onDeck() {
        return lorlatra$onDeck;
    }

    @Override
    public void lorlatra$setOnDeck(boolean onDeck) {
        this.lorlatra$onDeck = onDeck;
    }

    @Override
    public double[] lorlatra$hold() {
        return lorlatra$hold;
    }

    @Override
    public void lorlatra$setHold(double[] hold) {
        this.lorlatra$hold = hold;
    }

    /** Carries the entity with the deck before its own base tick runs. */
    @Inject(method = "baseTick", at = @At("HEAD"))
    private void lorlatra$carry(CallbackInfo ci) {
        // At HEAD so the carry happens before the entity's own base tick.
        WhaleDeck.beforeTick((Entity) (Object) this);
    }

    /**
     * Ground on the deck, present only for the duration of the move. Appended after
     * the normal entity collisions; the probe reaches upward so an approach from above
     * sees the deck.
     */
    @ModifyExpressionValue(
            method = "collide",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;getEntityCollisions(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;")
    )
    private List<VoxelShape> lorlatra$deckShapes(List<VoxelShape> original, @Local(ordinal = 0) AABB aabb,
                                                 @Local(argsOnly = true) Vec3 movement) {
        Entity self = (Entity) (Object) this;
        // Probe: the box swept along the move, stretched 1.2 upward and inflated by 0.1, so deck
        // surfaces just above or below are found.
        List<VoxelShape> deck = WhaleDeck.shapes(self, aabb.expandTowards(movement)
                .expandTowards(0.0, 1.2F, 0.0).inflate(0.1));
        // With no deck nearby the original list is returned untouched, with no allocation.
        if (deck.isEmpty()) {
            return original;
        }
        // A fresh list, so the list from getEntityCollisions is never modified.
        List<VoxelShape> all = new ArrayList<>(original.size() + deck.size());
        all.addAll(original);
        all.addAll(deck);
        return all;
    }

    /** No fall damage when landing on the deck. */
    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void lorlatra$softLanding(double fallDistance, float damageModifier, DamageSource damageSource,
                                      CallbackInfoReturnable<Boolean> cir) {
        // Returning false cancels the fall damage entirely when within 1.2 of the deck.
        if (WhaleDeck.overDeck((Entity) (Object) this, 1.2)) {
            cir.setReturnValue(false);
        }
    }
}
