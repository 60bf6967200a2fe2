package dev.lorvoza.greatsage.client;

import com.mojang.brigadier.arguments.StringArgumentType;

import dev.lorvoza.greatsage.client.voice.VoiceInput;
import dev.lorvoza.greatsage.voice.VoiceCommand;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Client command {@code /sage <request>}: submits the typed text to the voice
 * input as if it had been spoken.
 *
 * {@code /sage} with no argument shows the usage message together with
 * {@link VoiceCommand#count()}.
 */
@EventBusSubscriber(modid = "greatsage", value = Dist.CLIENT)
public final class VoiceConsole {

    private VoiceConsole() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        // Registered only on the client, so the request is handled locally and never sent as a
        // server command.
        event.getDispatcher().register(
            Commands.literal("sage")
                .executes(context -> {
                    context.getSource().sendSuccess(
                        () -> Component.translatable("greatsage.voice.console.usage",
                            VoiceCommand.count()),
                        false);
                    return 1;
                })
                .then(Commands.argument("request", StringArgumentType.greedyString())
                    .executes(context -> {
                        VoiceInput.submit(
                            StringArgumentType.getString(context, "request"),
                            Minecraft.getInstance().player);
                        return 1;
                    })));
    }
}
