/*
 * Finds the first declared method named handler, regardless of parameters, and invokes it on a new
 * instance from the no-arg constructor; reflection failures become IllegalStateException, an
 * unknown name IllegalArgumentException.
 */
package de.brivalix.hooks;

import java.lang.reflect.Method;

/** Ruft einen Mixin-Handler per Reflexion auf (Mixins werden hier nicht eingewoben). */
final class Hooks {
    private Hooks() {}

    static Object call(Class<?> mixin, String handler, Object... args) {
        try {
            for (Method m : mixin.getDeclaredMethods()) {
                if (!m.getName().equals(handler)) continue;
                m.setAccessible(true);
                return m.invoke(mixin.getDeclaredConstructor().newInstance(), args);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException(handler);
    }
}
