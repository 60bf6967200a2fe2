// Stand-in host: does what NeoForge and Minecraft do with the mod, in one JVM with no window, sound or network.
package host;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.javafmlmod.AutomaticEventSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod found by its META-INF/neoforge.mods.toml as FML does, opens a single-player world (an integrated
 * server with one operator player and its client), and runs it tick by tick, 50 ms of host clock each, every
 * tick ending with one frame. A player's actions come in as lines (see {@link #perform(String)}). Mixins are not
 * applied.
 */
public final class Host {
    public final Path runDir;
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final ModContainer mod;
    public final Object modInstance;
    public final Minecraft mc;
    public final MinecraftServer server;
    public final ServerPlayer player;
    public final LocalPlayer localPlayer;
    public final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    public final Map<EntityType<?>, EntityRendererProvider<?>> renderers;
    private final PrintStream out;
    private long clock;
    private int mouseX;
    private int mouseY;
    private List<String> frame = List.of();
    private final List<String> sounds = new ArrayList<>();
    private int chatShown;
    private int overlayShown;

    /** Starts the client, loads the mod and logs one operator player into a new single-player world. */
    public Host(Path runDir, PrintStream out) throws Exception {
        this.runDir = runDir;
        this.out = out;
        // Minecraft's Util.timeSource reads System.nanoTime, but here it reads the host clock, so
        // after 3 ticks it gives 150,000,000 ns.
        Util.timeSource = () -> clock * 1_000_000L;
        FMLEnvironment.dist = Dist.CLIENT;
        Files.createDirectories(runDir);
        mc = new Minecraft(runDir.toFile());

        // Loading: the mod list, the @Mod class and its event subscribers, its configs.
        Config toml = new TomlParser().parse(Objects.requireNonNull(
                Host.class.getResource("/META-INF/neoforge.mods.toml"), "no META-INF/neoforge.mods.toml"));
        Config info = toml.<List<Config>>get("mods").get(0);
        String modId = info.get("modId");
        for (Config dependency : toml.<List<Config>>get("dependencies." + modId)) {
            ModList.get().addMod(dependency.get("modId"), dependency.get("modId"));
        }
        mod = new ModContainer(modId, info.get("displayName"), modBus);
        List<Class<?>> classes = modClasses(modId);
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
        Constructor<?> constructor = modClass.getConstructor(IEventBus.class, ModContainer.class);
        modInstance = constructor.newInstance(modBus, mod);
        for (Class<?> type : classes) {
            AutomaticEventSubscriber.register(type, mod, FMLEnvironment.dist);
        }
        ModConfig.load(runDir.resolve("config"));

        // Registration events, in the order the game fires them.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            modBus.post(new RegisterEvent(registry.key(), registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(mc.options));
        mc.gui.setLayers(modBus.post(new RegisterGuiLayersEvent()).build());
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers()).renderers();

        // The world: the integrated server with its commands, the player logging in, then the client side.
        server = new MinecraftServer(runDir);
        mc.setSingleplayerServer(server);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        player = server.addPlayer("Dev", true);
        ClientLevel level = new ClientLevel();
        localPlayer = new LocalPlayer(level, player.getGameProfile());
        localPlayer.setId(player.getId());
        level.addFreshEntity(localPlayer);
        mc.level = level;
        mc.player = localPlayer;
        mc.gameMode = new MultiPlayerGameMode(mc);
        NetworkRegistry.setClientPlayer(localPlayer);
        mirror();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
        tick(1);
    }

    /** Every class of the mod, loaded without running its static initialisers: the mod is all under the @Mod class's package root. */
    private static List<Class<?>> modClasses(String modId) throws IOException, URISyntaxException {
        URL toml = Host.class.getResource("/META-INF/neoforge.mods.toml");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                if (!name.endsWith(".class") || name.contains("$")) continue;
                String className = name.substring(0, name.length() - 6).replace(File.separatorChar, '.');
                Class<?> type;
                try {
                    type = Class.forName(className, false, Host.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    continue;
                }
                Mod mod = type.getAnnotation(Mod.class);
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                if ((mod != null && mod.value().equals(modId)) || (subscriber != null && subscriber.modid().equals(modId))) {
                    out.add(type);
                }
            }
        }
        return out;
    }

    /** Runs n ticks: the server's (payloads to it, then the world), the client's (payloads to it, keys, screen), then a frame. */
    public void tick(int n) {
        // Minecraft runs the integrated server on its own thread beside the client. Here both run
        // in turn on the calling thread, server first.
        for (int i = 0; i < n; i++) {
            clock += 50;
            NetworkRegistry.deliver(false);
            server.tickServer();
            for (Level.PlayedSound sound : server.overworld().takeSounds()) {
                mc.getSoundManager().play(SimpleSoundInstance.forUI(sound.sound(), sound.pitch(), sound.volume()));
            }
            mirror();
            NetworkRegistry.deliver(true);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
            mc.tick();
            mc.level.tickEntities();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            frame = mc.renderFrame(mouseX, mouseY, 0f).drawnText();
            mc.getSoundManager().takePlayed().forEach(id -> sounds.add(id.toString()));
            printMessages();
        }
    }

    /**
     * The server's view reaches the client as the connection would carry it: the player's state, the system
     * messages sent to it, and every other entity of the level, under the same ids.
     */
    private void mirror() {
        localPlayer.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        localPlayer.setHealth(player.getHealth());
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            localPlayer.getInventory().setItem(slot, player.getInventory().getItem(slot).copy());
        }
        player.received.forEach(mc.gui.getChat()::addMessage);
        player.received.clear();
        player.receivedOverlay.forEach(message -> mc.gui.setOverlayMessage(message, false));
        player.receivedOverlay.clear();
        ClientLevel level = mc.level;
        for (Entity entity : List.copyOf(level.getAllEntities())) {
            Entity twin = server.overworld().getEntity(entity.getId());
            if (entity != localPlayer && (twin == null || twin.isRemoved())) entity.discard();
        }
        for (Entity twin : server.overworld().getAllEntities()) {
            if (twin instanceof ServerPlayer) continue;
            Entity entity = level.getEntity(twin.getId());
            if (entity == null) {
                entity = twin.getType().create(level);
                if (entity == null) continue;
                entity.setId(twin.getId());
                entity.setUUID(twin.getUUID());
                level.addFreshEntity(entity);
            }
            entity.moveTo(twin.getX(), twin.getY(), twin.getZ(), twin.getYRot(), twin.getXRot());
            if (entity instanceof LivingEntity living && twin instanceof LivingEntity source) living.setHealth(source.getHealth());
        }
    }

    private void printMessages() {
        List<Component> chat = mc.gui.getChat().messages();
        for (; chatShown < chat.size(); chatShown++) out.println("[chat] " + chat.get(chatShown).getString());
        List<Component> overlay = mc.gui.overlayMessages();
        for (; overlayShown < overlay.size(); overlayShown++) out.println("[overlay] " + overlay.get(overlayShown).getString());
    }

    /** A chat command: the client's commands first, as the chat does, then the server's. */
    public void command(String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        String first = command.split(" ", 2)[0];
        if (clientCommands.getRoot().getChild(first) != null) {
            CommandSourceStack source = new CommandSourceStack(mc.gui.getChat()::addMessage, localPlayer.position(), null, 4,
                    localPlayer.getName().getString(), localPlayer.getDisplayName(), null, localPlayer);
            Commands.performCommand(clientCommands, source, command);
        } else {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        }
        tick(1);
    }

    /** The key mapping whose name is NAME or ends in ".NAME" (key.greatsage.menu for "menu"). */
    public KeyMapping mapping(String name) {
        return KeyMapping.all().stream()
                .filter(k -> k.getName().equals(name) || k.getName().endsWith("." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No key mapping " + name));
    }

    /** A key press: to the open screen if there is one, else to the key mapping; then a tick. */
    public void key(String name) {
        KeyMapping mapping = mapping(name);
        InputConstants.Key key = mapping.getKey();
        if (mc.screen != null) {
            mc.screen.keyPressed(key.getValue(), 0, 0);
        } else {
            KeyMapping.click(key);
        }
        tick(1);
    }

    /** Holds a key mapping down for the given ticks, then lets go and ticks once more. */
    public void hold(String name, int ticks) {
        InputConstants.Key key = mapping(name).getKey();
        KeyMapping.click(key);
        KeyMapping.set(key, true);
        tick(ticks);
        KeyMapping.set(key, false);
        tick(1);
    }

    /** A mouse click (press and release) on the open screen, then a tick. */
    public void click(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        if (mc.screen != null) {
            mc.screen.mouseClicked(x, y, button);
            if (mc.screen != null) mc.screen.mouseReleased(x, y, button);
        }
        tick(1);
    }

    /** The death screen's Respawn: a dead player comes back at full health at their respawn point or the world spawn; then a tick. */
    public void respawn() {
        if (player.isDead()) {
            // Vanilla respawn replaces the ServerPlayer with a new object. Here the same player
            // object is revived, so the player field and any listener's reference still point at
            // the live player.
            player.revive();
            BlockPos at = Objects.requireNonNullElse(player.getRespawnPosition(), server.overworld().getSharedSpawnPos());
            player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, player.getYRot(), player.getXRot());
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
        }
        tick(1);
    }

    /** Text typed into the open screen, one character at a time, then a tick. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (mc.screen != null) mc.screen.charTyped(c, 0);
        }
        tick(1);
    }

    /** The text the last frame drew. */
    public List<String> frame() {
        return frame;
    }

    /** The sounds played since the last call, and forgets them. */
    public List<String> takeSounds() {
        List<String> taken = List.copyOf(sounds);
        sounds.clear();
        return taken;
    }

    /** One line of player input; see the README's table. */
    public void perform(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> { }
            case "key" -> key(rest);
            case "hold" -> {
                String[] args = rest.split("\\s+");
                hold(args[0], Integer.parseInt(args[1]));
            }
            case "click" -> {
                String[] args = rest.split("\\s+");
                click(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
            }
            case "type" -> type(rest);
            case "respawn" -> respawn();
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "screen" -> {
                out.println("[screen] " + (mc.screen == null ? "none" : mc.screen.getClass().getSimpleName()));
                frame.forEach(text -> out.println("[text] " + text));
                takeSounds().forEach(sound -> out.println("[sound] " + sound));
            }
            default -> {
                if (line.trim().startsWith("/")) command(line.trim());
                else out.println("[host] unknown input: " + line);
            }
        }
    }
}
