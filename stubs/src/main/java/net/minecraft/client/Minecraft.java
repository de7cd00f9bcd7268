// Stand-in for the game client: one per process; its level mirrors the server player's and its local player moves itself, taking the server's teleports and the motion it flags; each client tick takes the server's state and payloads and fires the tick events, and each frame places the camera, renders the level and draws the HUD elements.
package net.minecraft.client;

import host.Trace;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    /** The GUI-scaled screen size the HUD is laid out in. */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final AtlasManager atlasManager = new AtlasManager();
    public ClientLevel level;
    public LocalPlayer player;
    private ServerPlayer serverPlayer;
    private boolean paused;
    private List<String> lastHud = List.of();

    public Minecraft() {
        instance = this;
        gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() { return instance; }

    public boolean isPaused() { return paused; }

    public void setPaused(boolean paused) { this.paused = paused; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public AtlasManager getAtlasManager() { return atlasManager; }

    /** The server player this client plays as, or null while not in a world. */
    public ServerPlayer serverPlayer() { return serverPlayer; }

    /** Connects to the server as this player: a client level for the player's level, a local player standing for it, and the player's synced attachments. */
    public void join(ServerPlayer as) {
        serverPlayer = as;
        level = null;
        player = null;
        sync();
        AttachmentRegistry.resync(as);
    }

    /** Leaves the world: fires the disconnect event, then drops the level and the player. */
    public void disconnect() {
        if (serverPlayer == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, this);
        serverPlayer = null;
        level = null;
        player = null;
    }

    private void sync() {
        if (level == null || level.source() != serverPlayer.level()) {
            level = new ClientLevel(serverPlayer.level());
            if (player == null) player = new LocalPlayer(level, serverPlayer.getScoreboardName());
            else player.setLevel(level);
        }
        level.sync(player, serverPlayer);
        player.syncFrom(serverPlayer);
        if (serverPlayer.teleported) {
            serverPlayer.teleported = false;
            player.snapTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
            player.setDeltaMovement(serverPlayer.getDeltaMovement());
            player.resetFallDistance();
        }
        if (serverPlayer.syncVelocity) {
            serverPlayer.syncVelocity = false;
            player.setDeltaMovement(serverPlayer.getDeltaMovement());
        }
    }

    /** One client tick: the server's state and payloads while in a world, the tick events around the level's entities and the sounds, then one frame. */
    public void tick() {
        List<ServerPlayNetworking.Sent> sent = new ArrayList<>(ServerPlayNetworking.CLIENTBOUND);
        ServerPlayNetworking.CLIENTBOUND.clear();
        List<AttachmentType.Synced> synced = new ArrayList<>(AttachmentType.SYNCED);
        AttachmentType.SYNCED.clear();
        if (serverPlayer != null) {
            sync();
            for (AttachmentType.Synced s : synced) if (s.player() == serverPlayer) attach(s.type(), s.value());
            // In this stub, payloads reach the client at the start of its next tick. In Minecraft
            // they arrive over the network connection.
            for (ServerPlayNetworking.Sent s : sent) if (s.player() == serverPlayer) ClientPlayNetworking.deliver(s.payload(), this);
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (!paused) {
            if (level != null) {
                level.tickEntities();
                level.animateTick(player.getBlockX(), player.getBlockY(), player.getBlockZ());
            }
            soundManager.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // In this stub, one frame runs inside every tick with a partial tick of 1. Minecraft
        // renders after running the ticks that are due, with a partial tick between 0 and 1.
        frame(1.0F);
    }

    /** What the HUD drew in the last frame. */
    public List<String> lastHud() { return lastHud; }

    @SuppressWarnings("unchecked")
    private <A> void attach(AttachmentType<A> type, Object value) {
        if (player != null) player.setAttached(type, (A) value);
    }

    /** One frame: the camera, the level render, then the HUD elements; what the HUD draws unlike anything of the last frame (numbers and colours aside) is recorded (Trace "hud"). */
    public void frame(float partialTick) {
        // With no level or player, this stub draws nothing, unlike Minecraft, which still renders
        // its screens and menus.
        if (level == null || player == null) return;
        gameRenderer.mainCamera().alignWithEntity(partialTick);
        gameRenderer.render(partialTick);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(GUI_WIDTH, GUI_HEIGHT);
        // This stub returns the same partial tick whether or not frozen ticks are ignored, unlike
        // Minecraft's tracker, which can give different values while the tick rate is frozen.
        DeltaTracker delta = ignoreFrozen -> partialTick;
        for (HudElementRegistry.HudElement e : HudElementRegistry.elements()) e.extractRenderState(graphics, delta);
        Set<String> seen = new HashSet<>();
        for (String line : lastHud) seen.add(like(line));
        for (String line : graphics.drawn) if (seen.add(like(line))) Trace.log("hud", line);
        lastHud = graphics.drawn;
    }

    private static String like(String hudLine) {
        return hudLine.replaceAll("#[0-9A-F]{8}", "#").replaceAll("-?\\d+(\\.\\d+)?", "#");
    }
}
