// Stand-in for the game's Player: a named living entity with abilities and an inventory; sneaking keeps it on edges.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Abilities abilities = new Abilities();
    private final Inventory inventory = new Inventory(this);
    private boolean creative, spectator;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setAttributeBaseValue(Attributes.MOVEMENT_SPEED, 0.1);
        setAttributeBaseValue(Attributes.ATTACK_DAMAGE, 1.0);
    }

    public Component getName() { return Component.literal(name); }
    public String getScoreboardName() { return name; }
    public Abilities getAbilities() { return abilities; }
    public Inventory getInventory() { return inventory; }

    public boolean isCreative() { return creative; }
    @Override public boolean isSpectator() { return spectator; }

    /** Creative: may fly, builds instantly, takes no damage; spectator also passes through. */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        abilities.mayfly = abilities.invulnerable = creative || spectator;
        // A spectator is not made to fly here, while the game turns flying on in spectator mode.
        if (!abilities.mayfly) abilities.flying = false;
        noPhysics = spectator;
    }

    @Override
    public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    /** Sneaking on the ground, the move is cut back so the feet keep ground under them. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 delta, MoverType moverType) {
        if (!isShiftKeyDown() || !onGround() || delta.y > 0 || (moverType != MoverType.SELF && moverType != MoverType.PLAYER)) {
            return delta;
        }
        double dx = delta.x, dz = delta.z;
        while (dx != 0 && noGround(dx, 0)) dx = Math.abs(dx) < 0.05 ? 0 : dx - Math.signum(dx) * 0.05;
        while (dz != 0 && noGround(dx, dz)) dz = Math.abs(dz) < 0.05 ? 0 : dz - Math.signum(dz) * 0.05;
        return new Vec3(dx, delta.y, dz);
    }

    private boolean noGround(double dx, double dz) {
        return level().noCollision(this, getBoundingBox().move(dx, -maxUpStep(), dz));
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageModifier, DamageSource damageSource) {
        if (abilities.mayfly) return false;
        return super.causeFallDamage(fallDistance, damageModifier, damageSource);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Every source is blocked here, while the game still lets damage tagged as bypassing
        // invulnerability (such as the void) through.
        if (abilities.invulnerable) return false;
        return super.hurtServer(level, source, amount);
    }
}
