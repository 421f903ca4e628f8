// Stand-in für Minecraft 26.x (ChatRestriction): Gründe, aus denen der Chat eingeschränkt ist.
package net.minecraft.client.multiplayer.chat;

public enum ChatRestriction {
    DISABLED_BY_LAUNCHER,
    DISABLED_BY_PROFILE,
    CHAT_DISABLED_BY_OPTIONS,
    CHAT_AND_COMMANDS_DISABLED_BY_OPTIONS
}
