// Stand-in für Minecraft 26.x (net.minecraft.world.level.Level): einfache Welt aus einer Block-Map (Standard Luft), Entity-Liste,
// einstellbarem Licht, Biom, Zeit und Wetter; Strahltest (clip) schrittweise über die Blockzellen. Nur die Member, die die Mod aufruft.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    /** Je Säule (x,z) die y-Werte, an denen ein Nicht-Luft-Block steht. */
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<BlockPos, int[]> light = new HashMap<>();

    /** Unterste Bauhöhe; Ergebnis von getHeight, wenn die Säule leer ist. */
    public int minY = -64;
    public int skyLight = 15, blockLight = 0;
    public String biome = "minecraft:plains";
    public long gameTime, clockTime;
    public float rainLevel, thunderLevel;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    // --- Blöcke ---

    @Override public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockPos p = pos.immutable();
        long col = ((long) p.getX() << 32) ^ (p.getZ() & 0xFFFFFFFFL);
        if (state == null || state.isAir()) {
            blocks.remove(p);
            TreeSet<Integer> ys = columns.get(col);
            if (ys != null) ys.remove(p.getY());
        } else {
            blocks.put(p, state);
            columns.computeIfAbsent(col, k -> new TreeSet<>()).add(p.getY());
        }
        // Flags are ignored and true comes back even when nothing changes or y lies outside the
        // build height, whereas Minecraft's setBlock returns false in those cases.
        return true;
    }

    /** Host: setzt einen Block. */
    public boolean setBlock(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }

    /** Host: füllt den Quader zwischen zwei Ecken (inklusive). */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, BlockState state) {
        for (int x = Math.min(x1, x2); x <= Math.max(x1, x2); x++)
            for (int y = Math.min(y1, y2); y <= Math.max(y1, y2); y++)
                for (int z = Math.min(z1, z2); z <= Math.max(z1, z2); z++)
                    setBlock(new BlockPos(x, y, z), state);
    }

    public int getMinY() { return minY; }

    /** Höchster zählender Block der Säule + 1, sonst die Mindesthöhe. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> ys = columns.get(((long) x << 32) ^ (z & 0xFFFFFFFFL));
        if (ys != null) {
            for (int y : ys.descendingSet()) {
                if (type.isOpaque().test(getBlockState(new BlockPos(x, y, z)))) return y + 1;
            }
        }
        return minY;
    }

    // --- Licht, Biom, Zeit, Wetter ---

    public int getBrightness(LightLayer layer, BlockPos pos) {
        int[] v = light.get(pos);
        if (v != null) return layer == LightLayer.SKY ? v[0] : v[1];
        // Light here is only the fixed level or a per-position override, with no spread from the
        // sky or from light-emitting blocks as in Minecraft.
        return layer == LightLayer.SKY ? skyLight : blockLight;
    }

    /** Host: Licht an einer Position (Himmel, Block). */
    public void setBrightness(BlockPos pos, int sky, int block) {
        light.put(pos.immutable(), new int[]{sky, block});
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return new Holder.Reference<>(ResourceKey.create(Registries.BIOME, Identifier.parse(biome)), Biome.INSTANCE);
    }

    public void setBiome(String name) { biome = name; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long t) { gameTime = t; }

    public long getOverworldClockTime() { return clockTime; }

    public void setOverworldClockTime(long t) { clockTime = t; }

    /**
     * partialTick is ignored; Minecraft blends the previous and current rain level by it.
     */
    public float getRainLevel(float partialTick) { return rainLevel; }

    public void setRainLevel(float v) { rainLevel = v; }

    /**
     * Unlike Minecraft, which blends by partialTick and multiplies the thunder level by the rain
     * level, this returns the stored value as is.
     */
    public float getThunderLevel(float partialTick) { return thunderLevel; }

    public void setThunderLevel(float v) { thunderLevel = v; }

    // --- Entities ---

    /** Host: fügt ein Entity hinzu (und setzt sein Level). */
    public void addEntity(Entity e) {
        if (!entities.contains(e)) entities.add(e);
        e.setLevel(this);
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public Entity getEntity(int id) {
        for (Entity e : entities) if (e.getId() == id) return e;
        return null;
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities)
            if (e != except && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        return out;
    }

    // --- Strahltest ---

    /** Geht die Strecke Zelle für Zelle ab; der erste zählende Block ist der Treffer, sonst MISS. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int ex = (int) Math.floor(to.x), ey = (int) Math.floor(to.y), ez = (int) Math.floor(to.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx != 0 ? 1 / Math.abs(dx) : Double.POSITIVE_INFINITY;
        double tdy = sy != 0 ? 1 / Math.abs(dy) : Double.POSITIVE_INFINITY;
        double tdz = sz != 0 ? 1 / Math.abs(dz) : Double.POSITIVE_INFINITY;
        double tx = sx > 0 ? (x + 1 - from.x) * tdx : sx < 0 ? (from.x - x) * tdx : Double.POSITIVE_INFINITY;
        double ty = sy > 0 ? (y + 1 - from.y) * tdy : sy < 0 ? (from.y - y) * tdy : Double.POSITIVE_INFINITY;
        double tz = sz > 0 ? (z + 1 - from.z) * tdz : sz < 0 ? (from.z - z) * tdz : Double.POSITIVE_INFINITY;
        double t = 0;
        Direction face = null;
        for (int i = 0; i < 100000; i++) {
            BlockPos pos = new BlockPos(x, y, z);
            // Any counting block is hit as a full cube at its cell edge, whereas Minecraft tests
            // the ray against the block's actual shape.
            if (counts(ctx, getBlockState(pos))) {
                Vec3 at = new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t);
                return new BlockHitResult(at, face == null ? Direction.UP : face, pos, face == null);
            }
            if (x == ex && y == ey && z == ez) break;
            if (tx <= ty && tx <= tz) {
                t = tx; x += sx; tx += tdx; face = sx > 0 ? Direction.WEST : Direction.EAST;
            } else if (ty <= tz) {
                t = ty; y += sy; ty += tdy; face = sy > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tz; z += sz; tz += tdz; face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            if (t > 1) break;
        }
        Direction miss = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)
                ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP)
                : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.miss(to, miss, BlockPos.containing(to));
    }

    private static boolean counts(ClipContext ctx, BlockState s) {
        if (s.isAir()) return false;
        // Every liquid counts once the mode isn't NONE, so SOURCE_ONLY and WATER act like ANY
        // here, unlike Minecraft.
        if (s.liquid()) return ctx.fluid() != ClipContext.Fluid.NONE;
        return ctx.block() != ClipContext.Block.COLLIDER || s.blocksMotion();
    }
}
