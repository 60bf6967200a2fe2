package dev.lorvoza.greatsage.client;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client commands to inspect the scenes directly.
 *
 * <ul>
 *   <li>{@code /sagescene} - opens the scene over whatever world is
 *       loaded.</li>
 *   <li>{@code /sageraphael} - opens the Raphael screen.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "greatsage", value = Dist.CLIENT)
public final class SceneCommands {

    private SceneCommands() {}

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("sagescene").executes(context -> {
            open();
            return 1;
        }));
        // Opens the Raphael screen directly.
        event.getDispatcher().register(Commands.literal("sageraphael").executes(context -> {
            RaphaelScreen.open(true);
            return 1;
        }));
    }

    private static void open() {
        Minecraft minecraft = Minecraft.getInstance();
        // Deferred to the client thread so the screen change does not happen while the command is
        // being dispatched.
        minecraft.execute(() -> {
            minecraft.setScreen(new ReincarnationScene(true));
            // Cleared after the scene is set, so any dialogue already on screen does not carry
            // into it.
            SageDialogue.clear(); // clear any dialogue still showing
        });
        // Runs right away, so the chat notice can appear before the screen actually opens.
        minecraft.gui.getChat().addMessage(Component.translatable("greatsage.scene.preview"));
    }
}
