// Stand-in für Minecraft 26.x (net.minecraft.world.entity.Entity): Position, Drehung, Bewegung, Box aus Breite/Höhe und einfache
// Zustandsflags; alles über Felder/Setter einstellbar. Nur die Member, die die Mod aufruft (plus Setter für Host und Tests).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    protected Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private Component customName;
    private boolean removed, invisible, shiftKeyDown, sprinting, glowing;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * Returns the bare name; Minecraft adds team formatting, a hover event and the UUID as
     * insertion text.
     */
    public Component getDisplayName() { return getName(); }
    public void setCustomName(Component name) { customName = name; }

    // --- Position und Drehung ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 v) { setPos(v.x, v.y, v.z); }

    public float getYRot() { return yRot; }
    public void setYRot(float v) { yRot = v; }
    public float getXRot() { return xRot; }
    public void setXRot(float v) { xRot = v; }
    /**
     * Returns the body yaw, where Minecraft's base Entity returns 0.
     */
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float v) { }
    /** Mausbewegung: dreht um 0,15° je Einheit, Blick nach oben/unten auf ±90° begrenzt. */
    public void turn(double dx, double dy) {
        yRot += (float) dx * 0.15f;
        xRot = Math.max(-90f, Math.min(90f, xRot + (float) dy * 0.15f));
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    // --- Maße ---
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Always 85% of the box height: a player's 1.8 gives 1.53, while Minecraft gives a standing
     * player 1.62.
     */
    public float getEyeHeight() { return getBbHeight() * 0.85f; }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }

    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    /**
     * partialTick is ignored here and in getViewVector; Minecraft interpolates from the previous
     * tick.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    /** Blickrichtung als Einheitsvektor aus Nick- und Gierwinkel. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    public Vec3 getLookAngle() { return getViewVector(1f); }

    public float distanceTo(Entity o) { return (float) Math.sqrt(distanceToSqr(o)); }
    public double distanceToSqr(Entity o) { return position().distanceToSqr(o.position()); }
    public double distanceToSqr(Vec3 v) { return position().distanceToSqr(v); }

    // --- Zustand ---
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    /**
     * Only sets the flag; Minecraft also records a removal reason and takes the entity out of its
     * level.
     */
    public void discard() { removed = true; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean v) { invisible = v; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean v) { shiftKeyDown = v; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean v) { sprinting = v; }
    public boolean isPickable() { return false; }
    public boolean isCurrentlyGlowing() { return glowing; }
    public void setGlowingTag(boolean v) { glowing = v; }

    /** Host: ein Spieltick (hier ohne Wirkung, Unterklassen zählen ihre Zähler herunter). */
    public void tick() { }

    @Override public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]";
    }
}
