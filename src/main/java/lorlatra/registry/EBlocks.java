/*
 * Declares and registers every block of the mod as static fields, so loading the class, for
 * example through init, runs all registrations in field order. Each field goes through reg, which
 * keys the block under the mod namespace, hands the key, constructor and properties to
 * Blocks.register, and appends the result to ALL, which EItems.init later walks to give blocks
 * their items. Shared property families supply common hardness, sound and behaviour, and the never
 * predicates switch off suffocation, view blocking and redstone conduction. The two FxBlock fields
 * take suppliers that read a Hooks field only when called, so they see whatever Hooks holds at
 * that moment, and the gate block entity type is registered after the portal block it is bound to.
 */
package lorlatra.registry;

import lorlatra.Lorlatra;
import lorlatra.block.LorlatraPortalBlock;
import lorlatra.block.FxBlock;
import lorlatra.block.GateBlockEntity;
import lorlatra.block.GlowcapBlock;
import lorlatra.block.GlowshardClusterBlock;
import lorlatra.block.HangingPlantBlock;
import lorlatra.block.OldUrnBlock;
import lorlatra.block.SkyPlantBlock;
import lorlatra.util.Hooks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;

public final class EBlocks {
    private EBlocks() {}
    /** Every content block, in declaration order — item registration walks it. */
    public static final List<Block> ALL = new ArrayList<>();

    /**
     * Answers false for any input; given to isSuffocating and isRedstoneConductor, so blocks using
     * it never suffocate entities inside them and never conduct redstone, whatever the state or
     * position.
     */
    private static boolean never(BlockState s, BlockGetter l, BlockPos p) { return false; }
    /**
     * Four-argument overload with the same constant false, adapted by a lambda for isViewBlocking,
     * so leaves and cloudstuff never count as blocking view.
     */
    private static boolean never(BlockState s, BlockGetter l, BlockPos p, AABB b) { return false; }
    /**
     * Factory for all three leaf blocks: a LeavesBlock with no ambient leaf sound, while
     * everything else comes from the leaf family.
     */
    private static Block leaves(BlockBehaviour.Properties p) {
        return new LeavesBlock(AmbientLeavesBlockSoundPlayer.noAmbientSound(), p);
    }

    // — terrain: soils, rocks, wood —
    public static final Block LOAM = reg("loam", Block::new, soil(MapColor.DIRT, 0.5f));
    public static final Block SKYTURF = reg("skyturf", Block::new, soil(MapColor.GRASS, 0.6f));
    public static final Block DRY_SKYTURF = reg("dry_skyturf", Block::new, soil(MapColor.COLOR_YELLOW, 0.6f));
    public static final Block MOSSBED = reg("mossbed", Block::new, soil(MapColor.COLOR_GREEN, 0.7f));

    public static final Block DRIFTSTONE = reg("driftstone", Block::new, rock(MapColor.STONE, 1.5f));
    public static final Block MOSSY_DRIFTSTONE = reg("mossy_driftstone", Block::new, rock(MapColor.COLOR_GREEN, 1.5f));
    public static final Block OCHRE_SHALE = reg("ochre_shale", Block::new, rock(MapColor.COLOR_ORANGE, 1.2f));
    public static final Block RUST_SHALE = reg("rust_shale", Block::new, rock(MapColor.TERRACOTTA_RED, 1.2f));
    public static final Block PALE_SHALE = reg("pale_shale", Block::new, rock(MapColor.SAND, 1.2f));
    public static final Block DUSKSLATE = reg("duskslate", Block::new, rock(MapColor.COLOR_GRAY, 1.8f));
    public static final Block HOLLOWROCK = reg("hollowrock", Block::new, rock(MapColor.COLOR_BLACK, 2.0f));
    /**
     * Adds a constant light level of 3 to the rock family, the same for every state of the block.
     */
    public static final Block GEODE_ROCK = reg("geode_rock", Block::new,
        rock(MapColor.COLOR_PURPLE, 2.2f).lightLevel(s -> 3));

    /**
     * RotatedPillarBlock gives the log an axis property, so it can be placed lying along X, Y or
     * Z.
     */
    public static final Block AMBERWOOD_LOG = reg("amberwood_log", RotatedPillarBlock::new, wood(MapColor.COLOR_BROWN));
    public static final Block AMBERWOOD_PLANKS = reg("amberwood_planks", Block::new, wood(MapColor.WOOD));
    /**
     * The factory reads AMBERWOOD_PLANKS when reg calls it during class loading, so the planks
     * field must stay declared above this one or its base state would come from a null field.
     */
    public static final Block AMBERWOOD_STAIRS = reg("amberwood_stairs",
        p -> new StairBlock(AMBERWOOD_PLANKS.defaultBlockState(), p), wood(MapColor.WOOD));
    public static final Block AMBERWOOD_SLAB = reg("amberwood_slab", SlabBlock::new, wood(MapColor.WOOD));
    public static final Block AMBERWOOD_FENCE = reg("amberwood_fence", FenceBlock::new, wood(MapColor.WOOD));
    /**
     * All three leaf blocks share the leaf family and differ only in map color.
     */
    public static final Block VERDANT_LEAVES = reg("verdant_leaves", EBlocks::leaves, leaf(MapColor.PLANT));
    public static final Block AMBER_LEAVES = reg("amber_leaves", EBlocks::leaves, leaf(MapColor.COLOR_ORANGE));
    public static final Block BLOSSOM_LEAVES = reg("blossom_leaves", EBlocks::leaves, leaf(MapColor.COLOR_PINK));

    // — skymarble —
    public static final Block SKYMARBLE = reg("skymarble", Block::new, marble());
    /**
     * Every skymarble block uses the same marble properties: hardness 1.6, blast resistance 6,
     * marble sounds, and drops only with the correct tool.
     */
    public static final Block SKYMARBLE_BRICKS = reg("skymarble_bricks", Block::new, marble());
    public static final Block CRACKED_SKYMARBLE_BRICKS = reg("cracked_skymarble_bricks", Block::new, marble());
    public static final Block MOSSY_SKYMARBLE_BRICKS = reg("mossy_skymarble_bricks", Block::new, marble());
    public static final Block SKYMARBLE_PILLAR = reg("skymarble_pillar", RotatedPillarBlock::new, marble());
    public static final Block GILDED_SKYMARBLE = reg("gilded_skymarble", Block::new, marble());
    public static final Block CHISELED_SKYMARBLE = reg("chiseled_skymarble", Block::new, marble());
    /**
     * Like the amberwood stairs, these need SKYMARBLE already set, and the brick stairs below need
     * SKYMARBLE_BRICKS, so these declarations must keep their order.
     */
    public static final Block SKYMARBLE_STAIRS = reg("skymarble_stairs",
        p -> new StairBlock(SKYMARBLE.defaultBlockState(), p), marble());
    public static final Block SKYMARBLE_SLAB = reg("skymarble_slab", SlabBlock::new, marble());
    public static final Block SKYMARBLE_BRICK_STAIRS = reg("skymarble_brick_stairs",
        p -> new StairBlock(SKYMARBLE_BRICKS.defaultBlockState(), p), marble());
    public static final Block SKYMARBLE_BRICK_SLAB = reg("skymarble_brick_slab", SlabBlock::new, marble());

    // — glowshard —
    public static final Block GLOWSHARD_BLOCK = reg("glowshard_block", Block::new,
        crystal(MapColor.COLOR_CYAN).lightLevel(s -> 15));
    /**
     * Both shard blocks give light 15 in every state, the highest level.
     */
    public static final Block VIOLET_GLOWSHARD_BLOCK = reg("violet_glowshard_block", Block::new,
        crystal(MapColor.COLOR_PURPLE).lightLevel(s -> 15));
    /**
     * Clusters take their light level 12, forced solidity and piston popping from the cluster
     * family rather than from this field.
     */
    public static final Block GLOWSHARD_CLUSTER = reg("glowshard_cluster", GlowshardClusterBlock::new,
        cluster(MapColor.COLOR_CYAN));
    public static final Block VIOLET_GLOWSHARD_CLUSTER = reg("violet_glowshard_cluster", GlowshardClusterBlock::new,
        cluster(MapColor.COLOR_PURPLE));
    // emits the lantern mote effect from Hooks.
    public static final Block SKY_LANTERN = reg("sky_lantern",
        p -> new FxBlock(() -> Hooks.lanternMotes, p),
        BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).strength(0.6f).sound(ESounds.TIMBER).lightLevel(s -> 15));

    /**
     * Keeps the rock family's hardness 2.0 and resistance 6 but replaces its rock sound with the
     * marble sound, since the later sound call overrides the earlier one.
     */
    public static final Block GATESTONE = reg("gatestone", Block::new,
        rock(MapColor.SAND, 2.0f).sound(ESounds.MARBLE));
    /**
     * Negative hardness makes it unbreakable, and IMMOVEABLE keeps pistons from moving it. It has
     * no loot table, and EItems.init gives it no item. GATE_ENTITY below is bound to this block,
     * so this field must be initialized first. A blast resistance of 3600000 keeps explosions
     * from breaking it.
     */
    public static final Block LORLATRA_PORTAL = reg("lorlatra_portal",
        LorlatraPortalBlock::new,
        BlockBehaviour.Properties.of().noCollision().strength(-1, 3600000).sound(ESounds.CRYSTAL)
            .lightLevel(s -> 13).pushReaction(PushReaction.IMMOVEABLE).noLootTable());

    // — rot and bone —
    // emits the rot spore effect from Hooks and slows walkers.
    public static final Block CLINGROT = reg("clingrot",
        p -> new FxBlock(() -> Hooks.rotSpores, p),
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_PURPLE).strength(0.8f)
            .sound(ESounds.ROT).lightLevel(s -> 4).speedFactor(0.8f));
    /**
     * Another pillar block, using one strength value of 2.0 for both hardness and blast
     * resistance, and dropping only with the correct tool.
     */
    public static final Block WHALEBONE = reg("whalebone", RotatedPillarBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.SAND).strength(2.0f).sound(ESounds.BONE)
            .requiresCorrectToolForDrops());
    // see-through, cancels fall damage and bounces.
    public static final Block CLOUDSTUFF = reg("cloudstuff", TransparentBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.SNOW).strength(0.2f).sound(ESounds.CLOUD)
            .noOcclusion().fallDistanceReduction(1.0f).bounceRestitution(0.6f)
            .isSuffocating(EBlocks::never).isViewBlocking((s, l, p, b) -> EBlocks.never(s, l, p, b))
            .isRedstoneConductor(EBlocks::never));
    /**
     * The marble properties again, plus a constant light level of 7.
     */
    public static final Block SONG_DAIS = reg("song_dais", Block::new,
        marble().lightLevel(s -> 7));

    /**
     * No occlusion lets neighbouring faces render behind it, and POPPED makes a piston break it
     * instead of pushing it.
     */
    public static final Block OLD_URN = reg("old_urn", OldUrnBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_ORANGE).strength(0.3f)
            .sound(ESounds.CLAY).noOcclusion().pushReaction(PushReaction.POPPED));

    // — flora —
    public static final Block SKYGRASS = reg("skygrass", p -> new SkyPlantBlock(12, 13, p),
        plant(MapColor.PLANT).replaceable());
    /**
     * Like skygrass above, dry tuft and sunfern are replaceable, so placing a block into their
     * space overwrites them; the flowers below are not.
     */
    public static final Block DRY_TUFT = reg("dry_tuft", p -> new SkyPlantBlock(12, 11, p),
        plant(MapColor.COLOR_YELLOW).replaceable());
    public static final Block SUNFERN = reg("sunfern", p -> new SkyPlantBlock(12, 12, p),
        plant(MapColor.PLANT).replaceable());
    public static final Block EMBERBLOOM = reg("emberbloom", p -> new SkyPlantBlock(8, 11, p),
        plant(MapColor.COLOR_RED));
    public static final Block CLOUDCUP = reg("cloudcup", p -> new SkyPlantBlock(8, 11, p),
        plant(MapColor.SNOW));
    public static final Block DUSKBELL = reg("duskbell", p -> new SkyPlantBlock(8, 12, p),
        plant(MapColor.COLOR_BLUE));
    public static final Block SUNPIP = reg("sunpip", p -> new SkyPlantBlock(8, 10, p),
        plant(MapColor.COLOR_YELLOW));
    /**
     * Glowcap takes the plant family plus a constant light level of 9.
     */
    public static final Block GLOWCAP = reg("glowcap", GlowcapBlock::new,
        plant(MapColor.COLOR_CYAN).lightLevel(s -> 9));

    /**
     * The hanging plants build their properties inline instead of through plant, so they get no XZ
     * model offset; the roots differ from the vine only in color and sound.
     */
    public static final Block HANGING_VINE = reg("hanging_vine", HangingPlantBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollision().instabreak()
            .sound(ESounds.LEAF).pushReaction(PushReaction.POPPED).ignitedByLava());
    public static final Block HANGING_ROOTS = reg("hanging_roots", HangingPlantBlock::new,
        BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BROWN).noCollision().instabreak()
            .sound(ESounds.TIMBER).pushReaction(PushReaction.POPPED).ignitedByLava());

    // — property families —
    private static BlockBehaviour.Properties soil(MapColor color, float hardness) {
        // A single strength value sets both hardness and blast resistance, so skyturf gets 0.6 for
        // each; soils need no particular tool to drop.
        return BlockBehaviour.Properties.of().mapColor(color).strength(hardness).sound(ESounds.SOIL);
    }
    private static BlockBehaviour.Properties rock(MapColor color, float hardness) {
        // Blast resistance is fixed at 6 whatever the hardness: driftstone takes 1.5 to mine but
        // resists explosions at 6, and hollowrock takes 2.0.
        return BlockBehaviour.Properties.of().mapColor(color).strength(hardness, 6)
            .sound(ESounds.ROCK).requiresCorrectToolForDrops();
    }
    private static BlockBehaviour.Properties marble() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(1.6f, 6)
            .sound(ESounds.MARBLE).requiresCorrectToolForDrops();
    }
    private static BlockBehaviour.Properties wood(MapColor color) {
        // Hardness 2.0 and blast resistance 3 for every wood block, no tool requirement, and lava
        // can set them alight.
        return BlockBehaviour.Properties.of().mapColor(color).strength(2.0f, 3)
            .sound(ESounds.TIMBER).ignitedByLava();
    }
    private static BlockBehaviour.Properties leaf(MapColor color) {
        // Random ticks, no occlusion, the three never predicates, lava ignition and popping under
        // pistons are shared by every leaf block.
        return BlockBehaviour.Properties.of().mapColor(color).strength(0.2f).randomTicks()
            .sound(ESounds.LEAF).noOcclusion().isSuffocating(EBlocks::never)
            .isViewBlocking((s, l, p, b) -> EBlocks.never(s, l, p, b))
            .isRedstoneConductor(EBlocks::never).ignitedByLava().pushReaction(PushReaction.POPPED);
    }
    private static BlockBehaviour.Properties crystal(MapColor color) {
        // One strength value of 1.5 for hardness and resistance, drops only with the correct tool;
        // light is added per field.
        return BlockBehaviour.Properties.of().mapColor(color).strength(1.5f)
            .sound(ESounds.CRYSTAL).requiresCorrectToolForDrops();
    }
    private static BlockBehaviour.Properties cluster(MapColor color) {
        // forceSolidOn makes the clusters count as solid even though they do not occlude, with
        // light 12 in every state and breaking when a piston pushes them.
        return BlockBehaviour.Properties.of().mapColor(color).forceSolidOn().noOcclusion()
            .sound(ESounds.CRYSTAL).strength(1.2f).lightLevel(s -> 12).pushReaction(PushReaction.POPPED);
    }
    private static BlockBehaviour.Properties plant(MapColor color) {
        // No collision and instant breaking; the XZ offset shifts each plant's model sideways by
        // an amount chosen from its position, so neighbouring plants do not line up on the grid.
        return BlockBehaviour.Properties.of().mapColor(color).noCollision().instabreak()
            .sound(ESounds.LEAF).offsetType(BlockBehaviour.OffsetType.XZ)
            .pushReaction(PushReaction.POPPED).ignitedByLava();
    }

    // — the gate's block entity type, bound to the portal block.
    public static final BlockEntityType<GateBlockEntity> GATE_ENTITY = Registry.register(
        BuiltInRegistries.BLOCK_ENTITY_TYPE,
        Lorlatra.id("gate"),
        FabricBlockEntityTypeBuilder
            .create(GateBlockEntity::new, LORLATRA_PORTAL).build());

    /**
     * ALL is declared above every field that calls this method; if it moved below them, it would
     * still be null when the first call runs and class loading would fail.
     */
    private static Block reg(String name,
                             Function<BlockBehaviour.Properties, Block> factory,
                             BlockBehaviour.Properties p) {
        // The block's id under the mod namespace; the item that EItems creates for the block later
        // copies this same id.
        var key = ResourceKey.create(Registries.BLOCK, Lorlatra.id(name));
        // Blocks.register builds the block from the factory and properties under this key and
        // registers it right away, which is why the stairs factories can read earlier fields.
        Block block = Blocks.register(key, factory, p);
        // Appending here keeps ALL in field order, which is the order in which block items are
        // created and shown in the creative tab.
        ALL.add(block);
        return block;
    }

    /** Class-load trigger. */
    public static void init() {}
}
