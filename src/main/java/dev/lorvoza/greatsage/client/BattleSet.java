package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.GreatSageConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The active battle set: the skill ids this client has marked, persisted in this mod's config.
 */
public final class BattleSet {

    private BattleSet() {
    }

    /** The selected battle-set skill ids, persisted in config. */
    public static List<String> all() {
        List<String> out = new ArrayList<>();
        // Blank or whitespace-only config entries are dropped and others are trimmed, so the
        // result can differ from what was stored.
        for (String s : GreatSageConfig.BATTLE_SKILLS.get()) {
            String t = s.trim();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    /**
     * The config is read anew on each call; a null id is never contained.
     */
    public static boolean contains(ResourceLocation skill) {
        return skill != null && all().contains(skill.toString());
    }

    public static int size() {
        return all().size();
    }

    /** Add/remove {@code skill} from the battle set and persist immediately. */
    public static void toggle(ResourceLocation skill) {
        if (skill == null) {
            return;
        }
        List<String> ids = all();
        // remove removes only the first match, so with duplicates in config a toggle removes one
        // copy and the id stays present.
        if (!ids.remove(skill.toString())) {
            ids.add(skill.toString());
        }
        // Saved at once, so the change persists even if the client closes before a normal config
        // save.
        GreatSageConfig.BATTLE_SKILLS.set(ids);
        GreatSageConfig.SPEC.save();
    }

    /** Clear the whole battle set and persist. */
    public static void clear() {
        GreatSageConfig.BATTLE_SKILLS.set(List.of());
        GreatSageConfig.SPEC.save();
    }
}
