/*
 * Builds a fixed catalogue of voice commands. Each command has a lowercase id, a scope saying
 * whether the client or the server resolves it, a slot naming what kind of parameter the phrase
 * captures, and English trigger phrases. The static initializer registers every command through
 * add, either directly or through the local and ask shorthands. This fills BY_ID and ALL in
 * declaration order, and a repeated id makes class initialization fail. Translated phrases are
 * loaded on first request from a per-language JSON resource on the classpath and cached per
 * language, with the English list as fallback. Callers read the catalogue through all, byId and
 * count, and nothing in the class changes it once the static block has run.
 */
package dev.lorvoza.greatsage.voice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Catalogue unique des commandes vocales reconnues du Grand Sage.
 */
public final class VoiceCommand {

    /**
     * The local shorthand always yields LOCAL and the ask shorthand always yields SERVER; commands
     * registered through add pick either scope explicitly.
     */
    public enum Scope {
        /** Resolue sur le client. */ LOCAL,
        /** Resolue sur le serveur. */ SERVER
    }

    /** Parametre capture depuis la phrase. */
    public enum Slot {
        /**
         * With NONE the phrase alone identifies the command. The other slots mark commands whose
         * phrases leave out the thing they refer to, such as "how much does cost" for skill_cost.
         */
        NONE,
        /** Une competence. */
        SKILL,
        /** Une espece/creature. */
        SPECIES,
        /** Un objet/bloc. */
        ITEM
    }

    /**
     * The id is the key in BY_ID, the key looked up in translation files and the value byId
     * compares against after lowercasing, so every registered id is written in lowercase.
     */
    private final String id;
    private final Scope scope;
    private final Slot slot;
    /**
     * This list always comes from List.of in add, so it is unmodifiable and phrases() can hand it
     * out directly.
     */
    private final List<String> phrases;

    /**
     * The constructor is private and only add calls it, so every instance that exists is also
     * present in BY_ID and ALL.
     */
    private VoiceCommand(String id, Scope scope, Slot slot, List<String> phrases) {
        this.id = id;
        this.scope = scope;
        this.slot = slot;
        this.phrases = phrases;
    }

    /** Identifiant stable ; cle dans assets/greatsage/voice/{@code <langue>}.json. */
    public String id() { return id; }

    public Scope scope() { return scope; }

    public Slot slot() { return slot; }

    /** Phrases de declenchement canoniques (anglais). */
    public List<String> phrases() { return phrases; }

    /**
     * Phrases de declenchement traduites, lues depuis
     * assets/greatsage/voice/{@code <langue>}.json. L'absence de fichier ou de cle
     * retombe sur les phrases canoniques.
     */
    public List<String> phrases(String language) {
        // A null language or exactly "en" returns the canonical list without touching the cache or
        // the classpath. The comparison is case-sensitive, so "EN" would look up EN.json instead.
        if (language == null || "en".equals(language)) return phrases;
        // A language with no resource, or with a key missing from its file, yields no list here.
        List<String> own = translations(language).get(id);
        // An empty translated array also falls back to the English phrases, so a translation file
        // can never leave a command with no triggers.
        return own == null || own.isEmpty() ? phrases : own;
    }

    /** Phrases traduites par langue, chargees a la demande. */
    private static final Map<String, Map<String, List<String>>> TRANSLATIONS =
            new java.util.HashMap<>();

    /**
     * The method is synchronized because TRANSLATIONS is a plain HashMap, which makes the
     * check-then-load in computeIfAbsent happen once per language even when several threads ask at
     * the same time.
     */
    private static synchronized Map<String, List<String>> translations(String language) {
        // load never returns null, so every requested language gets a cache entry even when its
        // file is missing or broken. The resource is therefore read at most once per language, and
        // later lookups fall back on the empty or partial map.
        return TRANSLATIONS.computeIfAbsent(language, VoiceCommand::load);
    }

    /**
     * Returns a mutable map from command id to an unmodifiable phrase list. Ids that do not match
     * any registered command are kept but never looked up.
     */
    private static Map<String, List<String>> load(String language) {
        Map<String, List<String>> out = new java.util.HashMap<>();
        // The leading slash resolves from the classpath root, and the language code is inserted
        // verbatim; for example "fr" reads /assets/greatsage/voice/fr.json.
        String path = "/assets/greatsage/voice/" + language + ".json";
        try (InputStream in = VoiceCommand.class.getResourceAsStream(path)) {
            // A missing resource yields an empty map, which means English everywhere for that
            // language.
            if (in == null) return out;
            // The file must hold a top-level JSON object. An array or scalar at the root makes
            // getAsJsonObject throw, which the catch below absorbs, leaving the map empty.
            com.google.gson.JsonObject root = com.google.gson.JsonParser
                    .parseReader(new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8))
                    .getAsJsonObject();
            for (var e : root.entrySet()) {
                // Keys whose value is not an array, such as a plain string, are skipped, so that
                // command keeps its English phrases.
                if (!e.getValue().isJsonArray()) continue;
                List<String> list = new ArrayList<>();
                // getAsString throws on an element that is an object or array. That ends the loop,
                // and only the entries already put before the failing key survive.
                for (var el : e.getValue().getAsJsonArray()) list.add(el.getAsString());
                out.put(e.getKey(), List.copyOf(list));
            }
        } catch (Exception ignored) {
            /* fichier illisible : replie sur les phrases canoniques */
        }
        // Reached after the catch as well, so a malformed file still returns whatever ids were
        // read before the failure.
        return out;
    }

    /**
     * BY_ID and ALL are declared above the static block, so they are initialized before it runs.
     * Moving them below it would leave them null during registration.
     */
    private static final Map<String, VoiceCommand> BY_ID = new LinkedHashMap<>();
    private static final List<VoiceCommand> ALL = new ArrayList<>();

    /**
     * Every registration passes through here. List.of copies the varargs array and rejects null
     * phrases.
     */
    private static void add(String id, Scope scope, Slot slot, String... phrases) {
        VoiceCommand cmd = new VoiceCommand(id, scope, slot, List.of(phrases));
        // put has already stored the new command when this check sees the old one. Throwing from
        // inside the static initializer stops the class from initializing at all, so a duplicate
        // id makes the whole catalogue unusable rather than silently overriding.
        if (BY_ID.put(id, cmd) != null) {
            throw new IllegalStateException("commande vocale en double : " + id);
        }
        ALL.add(cmd);
    }

    /**
     * Registers a parameterless command that the client resolves.
     */
    private static void local(String id, String... phrases) {
        add(id, Scope.LOCAL, Slot.NONE, phrases);
    }

    /**
     * Registers a parameterless command that the server resolves.
     */
    private static void ask(String id, String... phrases) {
        add(id, Scope.SERVER, Slot.NONE, phrases);
    }

    static {
        //  Presence et controle de la voix, resolus sur le client.
        local("wake", "great sage", "wise one", "sage");

        // Only ids are checked for duplicates, never phrases. For example "tell me about" is
        // registered for both what_skill and about_species, so whatever matches speech must tell
        // them apart, for instance by slot.
        local("present", "are you there", "can you hear me");

        local("standby", "stand by", "wait");
        local("dismiss_request",
                "never mind", "forget it", "cancel that");
        local("repeat",
                "repeat that", "say that again", "what did you say");
        local("louder",
                "louder", "speak up");
        local("silence",
                "be quiet", "silence", "stop talking");
        local("resume",
                "resume", "you may speak");
        local("sleep",
                "stop listening", "go to sleep");
        local("functions",
                "what can you do", "list your functions", "help");
        local("thanks", "thank you", "thanks");
        local("praise", "good work", "well done");

        local("alive", "are you alive", "are you conscious");
        local("identify", "who are you", "identify yourself");

        //  Questions sur le joueur, resolues par le serveur.
        ask("my_ep", "what is my existence value", "what is my ep", "how much ep do i have",
                "what is my own existence value", "tell me my existence value");
        // Each SERVER command from here on is answered by server-side code keyed on the id, so
        // renaming an id also changes the key that code and every translation file must use.
        ask("my_power", "how strong am i", "what is my power");
        ask("my_magicules", "what is my magic", "how much magic do i have", "what is my mana", "what is my mp");
        ask("magicule_check", "am i low on magic", "do i have enough magic", "am i low on mana");
        ask("my_health", "what is my health", "how much health do i have", "how hurt am i");
        ask("injured", "am i injured", "am i hurt");
        ask("my_race", "what is my race", "what species am i");
        //  Statut d'evolution du joueur.
        ask("can_evolve", "can i evolve", "am i ready to evolve");
        ask("evolution_needs", "what do i need to evolve", "what are my evolution requirements");
        ask("next_evolution", "what is my next evolution", "what will i become");
        ask("evolution_gap", "how close am i to evolving", "how much more do i need");
        ask("is_demon_lord", "am i a demon lord", "have i awakened");
        ask("is_hero", "am i a hero", "am i a true hero");
        ask("skill_count", "how many skills do i have", "count my skills");
        ask("mastered_count", "how many skills have i mastered", "count my mastered skills");
        ask("strongest_skill", "what is my strongest skill", "what is my best skill");
        ask("rarest_skill", "what is my rarest skill", "what is my most unique skill");
        ask("weakest_skill", "what is my weakest skill", "what is my worst skill", "what is my least useful skill");
        //  Statut du joueur.
        ask("hungry", "am i hungry", "what is my food level");
        ask("poisoned", "am i poisoned", "do i have a status effect");
        ask("effects", "what effects am i under", "list my effects");
        ask("burning", "am i on fire");
        ask("air", "how much air do i have", "am i drowning");
        ask("holding", "what am i holding", "what is in my hand");
        ask("tool_breaking", "is my tool about to break", "check my equipment");
        ask("armour", "what is my armour", "how protected am i");
        ask("attack", "what is my attack power", "how much damage do i do");
        ask("speed", "how fast am i", "what is my speed");
        ask("world_age", "how long have i lived", "how old is this world");
        ask("deaths", "how many times have i died", "count my deaths");
        ask("in_danger", "am i in danger", "assess my situation");
        //  Listes de competences par categorie.
        ask("list_skills", "list my skills", "what skills do i have");
        ask("list_unique", "list my unique skills");
        ask("list_ultimate", "list my ultimate skills");
        ask("list_resistance", "list my resistance", "list my resistant skills");
        ask("list_intrinsic", "list my intrinsic skills");
        ask("list_extra", "list my extra skills");
        ask("list_common", "list my common skills");

        //  Commandes portant sur une competence nommee.
        add("have_skill", Scope.SERVER, Slot.SKILL, "do i have", "can i use");
        add("what_skill", Scope.SERVER, Slot.SKILL, "what is", "tell me about");
        add("skill_effect", Scope.SERVER, Slot.SKILL, "what does", "explain");
        add("skill_mastery", Scope.SERVER, Slot.SKILL, "what is my mastery of", "how well do i know");
        add("skill_mastered", Scope.SERVER, Slot.SKILL, "have i mastered", "is complete");
        //  Analyse du joueur sur une de ses competences.
        add("analyse", Scope.SERVER, Slot.SKILL, "analyse", "analyze", "start analysing", "break down");
        add("toggle_skill", Scope.SERVER, Slot.SKILL, "toggle", "switch");
        add("skill_on", Scope.SERVER, Slot.SKILL, "turn on", "enable", "activate");
        add("skill_use", Scope.SERVER, Slot.SKILL, "use", "cast", "trigger", "fire", "unleash");
        add("skill_off", Scope.SERVER, Slot.SKILL, "turn off", "disable", "deactivate");
        add("skill_state", Scope.SERVER, Slot.SKILL, "is on", "is active");

        ask("battle_mode", "enable battle mode", "battle mode", "combat mode");
        ask("battle_mode_off", "disable battle mode", "stand down mode", "stop battle mode",
                "end battle mode", "turn off battle mode", "exit battle mode");
        // This bare "stop" is resolved by the server, while the client-side silence and sleep
        // commands use longer phrases such as "stop talking" and "stop listening".
        ask("stop", "stop", "stop it", "stop that");
        ask("toggle_all_off", "turn everything off", "disable all skills", "disable everything",
                "turn it all off");
        ask("growth_points", "how many points do i have", "skill points", "points available",
                "how many points left");
        ask("growth_level", "what is my level", "my level", "how much experience",
                "experience to next level", "how far to the next level");
        ask("analysis_stop", "stop the analysis", "cancel the analysis", "abort");
        ask("analysis_progress", "how is the analysis going", "analysis progress", "how long left");
        ask("analysis_target", "what are you analysing", "what is being analysed");
        ask("analyse_weakest", "analyse my weakest skill", "analyse something useful");
        ask("analysis_advice", "what should i analyse", "recommend an analysis");
        // The phrase "how much does cost" has no skill name between "does" and "cost", in line
        // with the slot convention.
        add("skill_cost", Scope.SERVER, Slot.SKILL, "how much does cost", "what is the cost of",
                "what does it cost to learn");
        add("can_learn", Scope.SERVER, Slot.SKILL, "can i learn", "am i able to learn");
        ask("missing_skills", "what skills am i missing", "what don't i have");
        ask("closest_mastery", "what skill is closest to mastery");
        ask("unused_skills", "which of my skills are unused");
        ask("total_skills", "how many skills exist", "how many skills are there in total");
        add("skill_source", Scope.SERVER, Slot.SKILL, "which mod added", "where does come from");
        //  Ouverture et fermeture des ecrans.
        local("open_analyzing", "open my skill list", "show me my skills");
        local("open_records", "open the records", "show me all skills");
        local("open_observations", "open the observations", "show me what i have scanned");
        local("open_menu", "open the menu", "show yourself");
        local("close_menu", "close the menu", "dismiss");
        ask("race_skills", "what skills does my race grant");
        ask("last_learned", "what did i just learn", "what was that skill");
        local("repeat_announce", "announce my skills again", "repeat the last announcement");
        local("mute_resistances", "be quiet about resistance", "stop announcing resistance");
        local("unmute_all", "announce everything", "stop filtering");

        local("assess_open", "assess", "open assess mode", "analyse mode");
        local("assess_close", "close assess", "exit assess mode");

        //  Questions sur la cible.
        ask("what_is_this", "what is this", "what am i looking at");
        local("scan_this", "scan this", "analyse this creature", "read it");
        ask("target_power", "how strong is it", "what is its existence value", "what is the target existence value",
                "what is the target ep", "what is its ep", "how strong is the target", "what is the target power");
        ask("can_i_win", "can i beat it", "should i fight it");
        ask("target_skills", "what are its skills", "what can it do", "what are the target skills", "list its skills");
        ask("target_weakness", "what are its weaknesses", "how do i kill it");
        ask("target_health", "what is its health", "how hurt is it", "what is the target health",
                "how much health does it have");
        ask("target_hostile", "is it hostile", "will it attack me", "is the target hostile");
        ask("target_count", "how many are there", "count them");
        ask("strongest_nearby", "what is the strongest thing nearby", "what is the biggest threat");
        ask("behind_me", "is anything behind me", "check my back");
        ask("followed", "is anything following me", "am i being tracked");
        ask("target_distance", "how far is it", "what is the distance");
        ask("target_race", "what is its race", "what species is it", "what is the target race",
                "what is the target species");
        ask("can_predate", "can i eat it", "can i predate it");
        ask("predate_gain", "what would i gain", "what skills would i get");

        //  Archive des creatures observees.
        local("seen_before", "have i seen this before", "is it in my records");
        local("archive_count", "how many have i scanned", "how big is my archive");
        local("strongest_seen", "what is the strongest thing i have seen");
        // Species commands resolve on the client with a SPECIES slot, and "tell me about" here
        // duplicates the phrase already given to what_skill with a SKILL slot.
        add("about_species", Scope.LOCAL, Slot.SPECIES, "tell me about", "what is a");
        add("species_power", Scope.LOCAL, Slot.SPECIES, "how strong is a");
        add("species_seen", Scope.LOCAL, Slot.SPECIES, "have i scanned a");
        //  Hygiene des enregistrements.
        add("species_forget", Scope.LOCAL, Slot.SPECIES, "forget", "delete that record");

        ask("compare_target", "is it stronger than me", "compare it to me");
        ask("survival_time", "how long would it take to kill me");
        ask("target_name", "what is its name", "does it have a name");
        //  Recherche dans les environs.
        ask("find_ore", "is there ore nearby", "find ore", "any ore around");
        ask("find_diamond", "find diamonds", "any diamonds nearby");
        ask("find_iron", "find iron");
        ask("find_gold", "find gold");
        ask("find_magisteel", "find magic ore", "find rare ore");
        ask("find_cave", "is there a cave below", "any caves nearby");
        ask("find_lava", "is there lava nearby", "any lava around");
        ask("find_water", "is there water nearby");
        ask("area_danger", "is this area dangerous", "assess this place");
        ask("magicule_density", "how dense is the magic here", "what is the magic density", "how much mana is here");
        ask("good_build_spot", "is this a good place to build");

        //  Reperes dans le monde.
        ask("coordinates", "where am i", "what are my coordinates");
        ask("dimension", "what dimension is this", "what world am i in");
        ask("biome", "what biome is this");
        ask("time", "what time is it", "is it night");
        ask("until_dawn", "how long until dawn", "when does the sun rise");
        ask("until_night", "how long until night");
        ask("weather", "what is the weather", "is it raining");
        ask("will_storm", "will it storm");
        ask("altitude", "how deep am i", "what is my altitude");
        ask("facing", "which way is north", "what direction am i facing");
        ask("spawn_distance", "how far is my spawn", "where is my bed");
        local("death_point", "where did i die", "find my death point");
        //  Lieu marque par le joueur.
        local("mark_place", "remember this place", "mark this spot");
        local("recall_place", "where is the place i marked", "take me back");
        local("clear_mark", "forget that place", "clear the mark");
        ask("safe_to_sleep", "is it safe to sleep", "can i sleep here");
        ask("find_village", "is there a village nearby");
        ask("find_labyrinth", "is there a labyrinth nearby");
        ask("light_level", "how much light is here", "is it dark");
        ask("under_sky", "am i under the sky", "can i see the sun");
        ask("drop_below", "is the ground safe below me", "is there a drop");

        //  Stockage du predateur.
        ask("stomach_list", "what is in my stomach", "list my predator storage");
        ask("stomach_fill", "how full is my stomach", "how much space is left");
        // ITEM-slot stomach commands leave the item name out of the phrase, as in "do i have in my
        // stomach".
        add("stomach_has", Scope.SERVER, Slot.ITEM, "do i have in my stomach");

        add("stomach_take", Scope.SERVER, Slot.ITEM, "take out", "retrieve", "give me");
        ask("stomach_store", "store this", "eat this", "swallow it");

        //  Inventaire et equipement.
        add("item_count", Scope.SERVER, Slot.ITEM, "how many do i have", "count my");
        ask("have_food", "do i have food", "am i carrying food");
        ask("best_weapon", "what is my best weapon");
        ask("best_pickaxe", "what is my best pickaxe");
        ask("better_tool", "do i have a better tool", "should i switch tools");

        ask("equip_best", "equip my best weapon", "switch to my best weapon");
        ask("repair", "repair my tool");
        ask("free_slots", "how many empty slots do i have", "is my inventory full");
        ask("drop_item", "drop this", "throw it away");

        ask("identify_item", "what is this item", "identify this");
        ask("item_value", "is this item valuable", "is it worth keeping");
        //  Fabrication.
        add("can_craft", Scope.SERVER, Slot.ITEM, "can i craft", "do i have the materials for");

        add("craft_needs", Scope.SERVER, Slot.ITEM, "what do i need for", "what materials are missing for");
        add("craft", Scope.SERVER, Slot.ITEM, "craft", "make");
        ask("durability", "how much durability is left", "check my tool");
        ask("food_advice", "what should i eat", "recommend food");
        ask("eat", "eat something", "feed me");
        //  Tri de l'inventaire.
        add("sort_inventory", Scope.SERVER, Slot.NONE, "sort my inventory", "tidy my inventory", "arrange my inventory");
        // "sort my inventory by name" starts with the sort_inventory phrase "sort my inventory",
        // so both commands' phrases can match the same utterance.
        add("sort_by_name", Scope.SERVER, Slot.NONE, "sort my inventory by name", "sort by name", "arrange by name");

        add("sort_by_count", Scope.SERVER, Slot.NONE, "sort my inventory by quantity", "sort by quantity",
                "sort by amount", "sort by count");
        add("sort_by_type", Scope.SERVER, Slot.NONE, "sort my inventory by type", "sort by type",
                "sort by category", "group by type");

        ask("best_item", "what is my most valuable item");
        ask("lost_items", "did i lose anything", "what did i drop");
        ask("stomach_left", "how much can my stomach still hold");
        //  Conseils de combat.
        ask("should_fight", "should i fight", "is this winnable");
        ask("should_run", "should i run", "should i retreat");
        ask("survival_odds", "what are my chances", "what is my survival probability");
        ask("skill_advice", "what skill should i use", "recommend a skill");

        ask("incoming_damage", "how much damage will it do");
        ask("one_shot", "can it kill me in one hit");
        ask("winning", "am i winning", "how is the fight going");
        ask("enemy_health", "how hurt is my enemy");

        ask("about_to_die", "is it about to die");
        local("watch", "warn me if anything approaches", "keep watch");
        local("stop_watch", "stop watching", "stand down");
        ask("what_killed_me", "what killed me", "what was that");
        ask("target_awakened", "is that thing a demon lord", "is it awakened");
        ask("enemy_count", "how many enemies are around", "count the threats");
        ask("pick_target", "which one is strongest", "pick a target");

        ask("protect", "protect me", "shield me", "defend me", "guard me");
        ask("heal", "heal me", "restore my health");
        ask("fall_safe", "can i survive the fall", "is this drop safe");
        ask("overleveled", "is this too easy", "am i too strong for this");
        ask("evolve_first", "should i evolve first");
        //  Reglages des annonces et remarques.
        local("quiet_mode", "be discreet", "use quiet mode", "small announcements");
        local("loud_mode", "be loud", "full announcements", "normal mode");
        local("tips_off", "stop commenting", "disable your remarks");
        local("tips_on", "start commenting", "enable your remarks");
        local("speak_less", "speak less often", "be more patient");
        local("speak_more", "speak more often");

        // mute_skill and unmute_skill are the only LOCAL commands with a SKILL slot.
        add("mute_skill", Scope.LOCAL, Slot.SKILL, "ignore", "never announce");
        add("unmute_skill", Scope.LOCAL, Slot.SKILL, "announce again", "stop ignoring");

        local("clip_count", "how many voice lines do you have");
        local("version", "what version are you");
        local("understood", "did you understand");
        local("say_something", "say something", "talk to me");
        ask("advice", "tell me something useful", "give me advice");
        // "dismissed" here and "dismiss" under close_menu are separate phrases for separate
        // commands.
        local("done", "that is all", "we are done", "dismissed");
    }

    /** Toutes les commandes, dans l'ordre de declaration. */
    public static List<VoiceCommand> all() {
        // Returns a fresh unmodifiable copy, so callers cannot add to or reorder ALL. The order is
        // the registration order of the static block.
        return List.copyOf(ALL);
    }

    /** Consultation par id ; null si inconnu. */
    public static VoiceCommand byId(String id) {
        // The id is lowercased with Locale.ROOT, so "WAKE" finds wake regardless of the default
        // locale's case rules. An id that is not registered returns null, and a null id throws
        // NullPointerException.
        return BY_ID.get(id.toLowerCase(Locale.ROOT));
    }

    /** Nombre total de commandes. */
    public static int count() { return ALL.size(); }
}
