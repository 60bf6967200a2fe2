// Stand-in for NeoForge FML's ModContainer: one loaded mod, its bus and its configs.
package net.neoforged.fml;

import java.util.Locale;

import javax.annotation.Nullable;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final String modId;
    private final String displayName;
    @Nullable
    private final IEventBus modBus;
    private final IModInfo info;

    /** Host-facing: a loaded mod; it is added to ModList.get(). */
    public ModContainer(String modId, @Nullable IEventBus modBus) {
        this(modId, modId, modBus);
    }

    /** Host-facing: same, with a display name. */
    public ModContainer(String modId, String displayName, @Nullable IEventBus modBus) {
        this.modId = modId;
        this.displayName = displayName;
        this.modBus = modBus;
        this.info = new IModInfo() {
            @Override
            public String getModId() {
                return ModContainer.this.modId;
            }

            @Override
            public String getDisplayName() {
                return ModContainer.this.displayName;
            }
        };
        // Adds itself to ModList.get(), replacing any earlier container with this id; in FML the
        // loader fills ModList.
        ModList.get().add(this);
    }

    public String getModId() {
        return modId;
    }

    public IModInfo getModInfo() {
        return info;
    }

    @Nullable
    public IEventBus getEventBus() {
        return modBus;
    }

    /** Registers a config with the default file name {@code <modid>-<type>.toml}. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        new ModConfig(type, spec, this, fileName);
    }
}
