// Stand-in für Minecraft 26.x (net.minecraft.world.phys.shapes.CollisionContext): Kontext für Form-Abfragen (leer oder für ein Entity).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /** Das Entity, für das gefragt wird, oder null. */
    Entity entity();

    static CollisionContext empty() {
        return () -> null;
    }

    static CollisionContext of(Entity e) {
        return () -> e;
    }
}
