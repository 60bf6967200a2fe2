/*
 * Wires the mod up at load time. The constructor registers sounds and content on the mod event
 * bus, initialises skills and game rules, and hooks network payload registration. It then
 * registers the client and common config specs and adds client setup only on the client
 * distribution. Three server-side listeners come last. The static id helper builds resource
 * locations under the mod's namespace.
 */
package dev.lorvoza.greatsage;

import dev.lorvoza.greatsage.ability.GreatSageSkills;
import dev.lorvoza.greatsage.client.GreatSageClientSetup;
import dev.lorvoza.greatsage.content.GreatSageContent;
import dev.lorvoza.greatsage.network.GreatSageNetwork;
import dev.lorvoza.greatsage.server.AnalysisManager;
import dev.lorvoza.greatsage.server.EvolutionListener;
import dev.lorvoza.greatsage.server.SkillUnlockListener;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod(GreatSage.MOD_ID)
public class GreatSage {

    public static final String MOD_ID = "greatsage";

    public GreatSage(IEventBus modBus, ModContainer container) {
        GreatSageSounds.register(modBus);
        GreatSageContent.register(modBus);
        GreatSageSkills.init();
        GreatSageGameRules.init();
        modBus.addListener(GreatSageNetwork::onRegisterPayloads);

        container.registerConfig(ModConfig.Type.CLIENT, GreatSageConfig.SPEC);
        container.registerConfig(ModConfig.Type.COMMON, GreatSageCommonConfig.SPEC);

        // Client setup touches client-only code, so it is registered only when running on the
        // client distribution.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            GreatSageClientSetup.register(modBus);
        }

        SkillUnlockListener.register();
        EvolutionListener.register();
        AnalysisManager.register();
    }

    /**
     * id("ceremony") yields greatsage:ceremony.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
