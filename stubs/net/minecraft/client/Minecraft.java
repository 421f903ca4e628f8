// Stand-in für Minecraft 26.x (net.minecraft.client.Minecraft): EIN Exemplar (getInstance), das Start
// oder Test füllen. Öffentliche Felder halten Spieler, Welt, Optionen, GUI, Font, Fenster, FPS usw.;
// stop() setzt running = false. execute läuft auf dem Client-Thread sofort, sonst wie schedule in
// einer Warteschlange, die der Host mit runTasks() (vor jedem Tick) abarbeitet.
package net.minecraft.client;

import com.mojang.authlib.minecraft.MinecraftSessionService;
import com.mojang.blaze3d.platform.Window;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.debug.DebugScreenEntryList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.chat.ChatAbilities;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.multiplayer.chat.ChatRestriction;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.Services;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() { return INSTANCE; }

    public LocalPlayer player;
    public ClientLevel level;
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Window window = new Window();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final DebugScreenEntryList debugEntries = new DebugScreenEntryList();
    public final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    public final TextureManager textureManager = new TextureManager();
    public final LanguageManager languageManager = new LanguageManager();
    public final SoundManager soundManager = new SoundManager();
    public final ChatListener chatListener = new ChatListener(this);
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    /** Kamera-Entity; null heißt: der Spieler. */
    public Entity cameraEntity;
    public ClientPacketListener connection;
    public ServerData currentServer;
    public IntegratedServer singleplayerServer;
    public DeltaTracker deltaTracker = DeltaTracker.ONE;
    public PackRepository resourcePackRepository = new PackRepository();
    public ResourceManager resourceManager = new ResourceManager();
    public User user = new User("Spieler", UUID.nameUUIDFromBytes("OfflinePlayer:Spieler".getBytes()), "0");
    public Services services = new Services(new MinecraftSessionService());
    /** Host: gesperrte Spieler (isBlocked). */
    public final Set<UUID> blockedPlayers = ConcurrentHashMap.newKeySet();
    /** Host: Einschränkungen, die nicht aus den Optionen kommen (z. B. DISABLED_BY_LAUNCHER). */
    public final Set<ChatRestriction> extraChatRestrictions = EnumSet.noneOf(ChatRestriction.class);
    /** Host: aktuelle FPS (getFps). */
    public int fps = 60;
    /** Host: false, sobald stop() gerufen wurde. */
    public volatile boolean running = true;
    /** Host: Anzahl der reloadResourcePacks-Aufrufe. */
    public int resourceReloads;
    /** Host: der Thread, auf dem Ticks und Frames laufen. */
    public volatile Thread clientThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    private Minecraft() {}

    public Window getWindow() { return window; }
    public int getFps() { return fps; }
    public ClientPacketListener getConnection() { return connection; }
    public ServerData getCurrentServer() { return currentServer; }
    public PackRepository getResourcePackRepository() { return resourcePackRepository; }
    public ResourceManager getResourceManager() { return resourceManager; }
    /**
     * Falls back to the player when no camera entity is set; vanilla returns its cameraEntity
     * field as it is, which can be null.
     */
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public TextureManager getTextureManager() { return textureManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public IntegratedServer getSingleplayerServer() { return singleplayerServer; }
    public boolean hasSingleplayerServer() { return singleplayerServer != null; }
    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }
    public ChatListener getChatListener() { return chatListener; }
    public User getUser() { return user; }
    public Services services() { return services; }
    public boolean isBlocked(UUID id) { return id != null && blockedPlayers.contains(id); }

    /**
     * Only counts the call and returns an already finished future; vanilla reloads all resources
     * before its future completes.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        resourceReloads++;
        return CompletableFuture.completedFuture(null);
    }

    public void stop() { running = false; }

    public void schedule(Runnable task) { tasks.add(task); }

    public void execute(Runnable task) {
        if (Thread.currentThread() == clientThread) task.run();
        else tasks.add(task);
    }

    /** Host: aufgeschobene Aufgaben auf dem Client-Thread abarbeiten. */
    public void runTasks() {
        Runnable r;
        while ((r = tasks.poll()) != null) r.run();
    }

    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }

    /**
     * keepResourcePacks is ignored, and only the session fields and the screen change; vanilla
     * also halts the integrated server and clears downloaded server packs unless told to keep
     * them.
     */
    public void disconnect(Screen next, boolean keepResourcePacks) {
        level = null;
        player = null;
        connection = null;
        currentServer = null;
        singleplayerServer = null;
        gui.setScreen(next);
    }

    /**
     * Goes straight to the title screen; vanilla passes a saving-level message screen here
     * instead.
     */
    public void disconnectWithSavingScreen() { disconnect(new TitleScreen(), false); }

    /** Chat-Rechte aus den Chat-Optionen und extraChatRestrictions (Mixin-Ziel computeChatAbilities). */
    public ChatAbilities computeChatAbilities() {
        ChatAbilities.Builder b = new ChatAbilities.Builder();
        if (options.chatVisibility().get() == ChatVisiblity.HIDDEN) b.addRestriction(ChatRestriction.CHAT_AND_COMMANDS_DISABLED_BY_OPTIONS);
        for (ChatRestriction r : extraChatRestrictions) b.addRestriction(r);
        return b.build();
    }
}
