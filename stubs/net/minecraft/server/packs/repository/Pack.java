// Stand-in für Minecraft 26.x (net.minecraft.server.packs.repository.Pack): ein Ressourcenpaket mit Id und Titel.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;

public class Pack {
    private final String id;
    private final Component title;

    public Pack(String id, Component title) {
        this.id = id;
        this.title = title;
    }

    public String getId() { return id; }
    public Component getTitle() { return title; }
}
