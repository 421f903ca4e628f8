/*
 * Declares an empty final class whose private constructor blocks any instantiation.
 */
package de.brivalix.gclient.cosmetic;

public final class CosmeticManager {
    private CosmeticManager() {}
}
