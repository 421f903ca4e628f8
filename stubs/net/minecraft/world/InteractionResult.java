// Stand-in für Minecraft 26.x (net.minecraft.world.InteractionResult): Ergebnis einer Interaktion (PASS, SUCCESS, FAIL, CONSUME).
package net.minecraft.world;

/**
 * Just four constants; Minecraft's sealed interface also offers consumesAction().
 */
public final class InteractionResult {
    public static final InteractionResult PASS = new InteractionResult("PASS");
    public static final InteractionResult SUCCESS = new InteractionResult("SUCCESS");
    public static final InteractionResult CONSUME = new InteractionResult("CONSUME");
    public static final InteractionResult FAIL = new InteractionResult("FAIL");

    private final String name;

    private InteractionResult(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
