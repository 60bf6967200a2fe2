// Stand-in for NeoForge FML's ModList: the mods the host loaded.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** Host-facing: every loaded mod, in load order. */
    public List<ModContainer> getMods() {
        return Collections.unmodifiableList(new ArrayList<>(mods.values()));
    }

    /** Host-facing: marks a mod (with no bus of its own) as loaded and returns its container. */
    public ModContainer addMod(String modId, String displayName) {
        ModContainer existing = mods.get(modId);
        return existing != null ? existing : new ModContainer(modId, displayName, null);
    }

    /** Called by the ModContainer constructor. */
    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }
}
