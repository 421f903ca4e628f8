// Stand-in für Minecraft 26.x (net.minecraft.world.entity.projectile.ProjectileUtil): nächstes Entity, dessen Box die Strecke schneidet.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
                                                     Predicate<Entity> filter, double maxDistSqr) {
        if (shooter.level() == null) return null;
        Entity best = null;
        Vec3 bestAt = null;
        double bestDist = maxDistSqr;
        for (Entity e : shooter.level().getEntities(shooter, area, filter)) {
            // Unlike Minecraft, boxes are not grown by the entity's pick radius and shared
            // vehicles get no special rule.
            AABB box = e.getBoundingBox();
            Vec3 at;
            if (box.contains(from)) {
                at = from;
            } else {
                Optional<Vec3> hit = box.clip(from, to);
                if (hit.isEmpty()) continue;
                at = hit.get();
            }
            double d = from.distanceToSqr(at);
            if (d < bestDist || (best == null && d == 0)) {
                best = e;
                bestAt = at;
                bestDist = d;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }
}
