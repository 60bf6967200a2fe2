// Stand-in for Minecraft 1.21.1's Minecraft: the client singleton (no window, no sound, no network).
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    @Nullable
    public Screen screen;
    @Nullable
    public HitResult hitResult;
    @Nullable
    public Entity crosshairPickEntity;

    private final Window window = new Window(480, 270, 2.0);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    @Nullable
    private MinecraftServer singleplayerServer;
    @Nullable
    private ServerData currentServer;
    @Nullable
    private Overlay overlay;
    @Nullable
    private Entity cameraEntity;

    /** Host-facing: creates the client and makes it the instance. */
    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /**
     * Opens a screen (null closes): posts ScreenEvent.Opening (a listener may swap or cancel it), calls the old
     * screen's removed(), releases held keys and initialises the new screen at the window's gui size.
     */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = this.screen;
        if (newScreen != null) {
            ScreenEvent.Opening event = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(old, newScreen));
            if (event.isCanceled()) return;
            newScreen = event.getNewScreen();
        }
        // Closing only calls removed(); NeoForge also posts ScreenEvent.Closing, and Minecraft
        // replaces null with the title screen when no level is loaded.
        if (old != null && newScreen != old) old.removed();
        this.screen = newScreen;
        if (newScreen != null) {
            KeyMapping.releaseAll();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    @Nullable
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public boolean hasSingleplayerServer() { return singleplayerServer != null; }

    /** Host-facing: the integrated server (null when on a remote server or none). */
    public void setSingleplayerServer(@Nullable MinecraftServer server) { this.singleplayerServer = server; }

    @Nullable
    public ServerData getCurrentServer() { return currentServer; }

    /** Host-facing: the remote server joined (null in singleplayer). */
    public void setCurrentServer(@Nullable ServerData server) { this.currentServer = server; }

    /** Paused: singleplayer with a pausing screen open. */
    public boolean isPaused() {
        // Evaluated live and ignores the overlay and LAN publishing, which Minecraft also weighs
        // when it sets the flag each tick.
        return singleplayerServer != null && screen != null && screen.isPauseScreen();
    }

    @Nullable
    public Overlay getOverlay() { return overlay; }

    public void setOverlay(@Nullable Overlay overlay) { this.overlay = overlay; }

    /** The entity the camera follows: the one set, else the player. */
    @Nullable
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    public void setCameraEntity(@Nullable Entity entity) { this.cameraEntity = entity; }

    /** Queues a task for the client thread; it runs on the next runTasks() (each client tick). */
    public void execute(Runnable task) {
        // Always queued; Minecraft runs the task at once when called on the client thread outside
        // task processing.
        tasks.add(task);
    }

    /** Host-facing: runs the queued tasks, including ones queued while running. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /**
     * Host-facing: one client tick of the stand-in (tasks, the open screen's tick, tickable sounds).
     * ClientTickEvent.Pre/Post are posted by the host around it.
     */
    public void tick() {
        runTasks();
        if (screen != null) screen.tick();
        soundManager.tick();
    }

    /**
     * Host-facing: renders one frame and returns its graphics (read drawnText()): the camera follows the camera
     * entity, the HUD draws when a level is loaded (Gui.render), then the open screen between
     * ScreenEvent.Render.Pre and .Post.
     */
    public GuiGraphics renderFrame(int mouseX, int mouseY, float partialTick) {
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        Entity camera = getCameraEntity();
        if (camera != null) gameRenderer.getMainCamera().setup(camera);
        if (level != null) gui.render(graphics, new DeltaTracker.DefaultValue(partialTick));
        Screen current = screen;
        if (current != null
                && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(current, graphics, mouseX, mouseY, partialTick)).isCanceled()) {
            current.render(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(current, graphics, mouseX, mouseY, partialTick));
        }
        return graphics;
    }
}
