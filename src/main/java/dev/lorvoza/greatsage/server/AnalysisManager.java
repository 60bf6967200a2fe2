/*
 * Runs several skill analyses per player at once, each kept as a compound slot in the player's
 * persisted NBT that holds the skill id, remaining and total ticks, a share of the attention
 * budget, a residue credit and the magicule paid. start checks the request, charges magicule,
 * appends a slot and calls even to split the budget; cancel and setShare remove slots or move
 * shares. The server player tick turns each slot's share into progress and, when a slot reaches
 * zero, either masters the skill or fails it, sometimes with a refund. Most state changes end in
 * sync, which sends every slot to the client with an optional voice key. The hook added by
 * register blocks activating a skill while its slot still has ticks left.
 */
package dev.lorvoza.greatsage.server;

import dev.architectury.event.EventResult;
import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.AnalysisSlotsPayload;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.SkillEvents;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moteur de l'analyse parallèle : plusieurs compétences avancent à la fois, chacune au rythme de sa part
 * du budget.
 */
@EventBusSubscriber(modid = "greatsage")
public final class AnalysisManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("greatsage");

    // Clés NBT des créneaux d'analyse.
    private static final String ROOT = "greatsage_analysis";
    private static final String SLOTS = "slots";
    private static final String SKILL = "skill";
    private static final String LEFT = "left";
    private static final String TOTAL = "total";
    private static final String SHARE = "share";
    private static final String RESIDUE = "residue";
    /**
     * Only slots created by start store this key; migrated slots lack it, so reading it yields 0
     * and a failure then refunds nothing.
     */
    private static final String COST = "cost";

    /** Échelle entière du crédit : un tic d'analyse vaut UNIT points de résidu. */
    private static final int UNIT = 10_000;

    private AnalysisManager() {
    }

    // ===== filtre d'activation =====

    /** Empêche d'activer une compétence en cours d'analyse. */
    public static void register() {
        // Runs on every skill activation attempt. interruptFalse cancels the activation, and pass
        // leaves the decision to other handlers. Only server players are checked.
        SkillEvents.ACTIVATE_SKILL.register((instance, entity, keyNumber, mode) -> {
            if (entity instanceof ServerPlayer player) {
                ManasSkillInstance inst = instance.get();
                if (inst != null && inst.getSkillId() != null
                        && analysedSkills(player).contains(inst.getSkillId().toString())) {
                    return EventResult.interruptFalse();
                }
            }
            return EventResult.pass();
        });
    }

    // ===== persistance (greatsage_analysis > slots) =====

    private static CompoundTag root(ServerPlayer player) {
        // getCompound returns a new empty tag when the key is absent. Storing that same instance
        // right after means later writes through it land in the persisted data. The same pattern
        // is used for the analysis root below.
        CompoundTag persisted = player.getPersistentData().getCompound("PlayerPersisted");
        if (!player.getPersistentData().contains("PlayerPersisted")) {
            player.getPersistentData().put("PlayerPersisted", persisted); // matérialise pour survivre au mort
        }
        CompoundTag root = persisted.getCompound(ROOT);
        if (!persisted.contains(ROOT)) {
            persisted.put(ROOT, root);
        }
        // Runs on every access. After the first conversion the flat skill key is gone, so later
        // calls return at once.
        migrate(root);
        return root;
    }

    /** Reprise de l'ancien format (une analyse à crédit entier) : la convertit en un créneau. */
    private static void migrate(CompoundTag root) {
        if (!root.contains(SKILL)) {
            return;
        }
        String skill = root.getString(SKILL);
        int left = root.getInt(LEFT);
        int total = root.getInt(TOTAL);
        root.remove(SKILL);
        root.remove(LEFT);
        root.remove(TOTAL);
        // Old data with an empty id or non-positive counts is discarded instead of becoming a
        // slot.
        if (skill.isEmpty() || left <= 0 || total <= 0) {
            return;
        }
        CompoundTag slot = new CompoundTag();
        slot.putString(SKILL, skill);
        slot.putInt(LEFT, left);
        slot.putInt(TOTAL, total);
        // A share of 100 yields 100 × 100 = UNIT residue per tick, which is exactly one analysis
        // tick per server tick.
        slot.putInt(SHARE, 100);
        slot.putInt(RESIDUE, 0);
        ListTag slots = new ListTag();
        slots.add(slot);
        root.put(SLOTS, slots);
        LOGGER.info("[greatsage] analyse reprise de l'ancien format : {}", skill);
    }

    /**
     * Returns the live list held by the root, so callers that add or remove entries change the
     * persisted data directly.
     */
    private static ListTag slots(ServerPlayer player) {
        CompoundTag root = root(player);
        ListTag slots = root.getList(SLOTS, Tag.TAG_COMPOUND);
        if (!root.contains(SLOTS)) {
            root.put(SLOTS, slots);
        }
        return slots;
    }

    // ===== requêtes =====

    /** skill → fraction 0..1 de progression (0,5 = moitié). */
    public static LinkedHashMap<String, Double> progressBySkill(ServerPlayer player) {
        LinkedHashMap<String, Double> out = new LinkedHashMap<>();
        ListTag slots = slots(player);
        for (int i = 0; i < slots.size(); i++) {
            CompoundTag slot = slots.getCompound(i);
            int left = slot.getInt(LEFT);
            int total = slot.getInt(TOTAL);
            if (left > 0 && total > 0) {
                out.put(slot.getString(SKILL), 1.0D - ((double) left / total));
            }
        }
        return out;
    }

    /** Set des skill ids actuellement en analyse. */
    public static Set<String> analysedSkills(ServerPlayer player) {
        Set<String> out = new LinkedHashSet<>();
        ListTag slots = slots(player);
        for (int i = 0; i < slots.size(); i++) {
            CompoundTag slot = slots.getCompound(i);
            if (slot.getInt(LEFT) > 0) {
                out.add(slot.getString(SKILL));
            }
        }
        return out;
    }

    @Nullable
    public static ResourceLocation analysedSkill(ServerPlayer player) {
        ListTag slots = slots(player);
        for (int i = 0; i < slots.size(); i++) {
            CompoundTag slot = slots.getCompound(i);
            if (slot.getInt(LEFT) > 0) {
                return ResourceLocation.tryParse(slot.getString(SKILL));
            }
        }
        return null;
    }

    /**
     * Reports only the first running slot, and 0 when nothing is running.
     */
    public static double progress(ServerPlayer player) {
        ListTag slots = slots(player);
        for (int i = 0; i < slots.size(); i++) {
            CompoundTag slot = slots.getCompound(i);
            int left = slot.getInt(LEFT);
            int total = slot.getInt(TOTAL);
            if (left > 0 && total > 0) {
                return 1.0D - ((double) left / total);
            }
        }
        return 0.0D;
    }

    // ===== lancer / annuler =====

    /** Message bloquant : barre d'action et réplique de voix. */
    private static void refuse(ServerPlayer player, Component message, String voiceKey) {
        // The true flag shows the message on the action bar. sync then sends the current slots
        // along with the voice key.
        player.displayClientMessage(message, true);
        sync(player, voiceKey);
    }

    /** Lance l'analyse d'un skill possédé, de rang autorisé, par id. */
    public static void start(ServerPlayer player, String rawId) {
        // All refusals come before the magicule deduction further down, so a refused start costs
        // nothing.
        if (!GreatSageGameRules.tools(player)) {
            return;
        }
        ResourceLocation id = ResourceLocation.tryParse(rawId.trim());
        if (id == null) {
            refuse(player, Component.translatable("greatsage.analysis.unknown"), "voice.kaiseki_fuka");
            return;
        }
        // Allows one slot per skill. The id compared here is the normalized string of the parsed
        // location, which is also what gets stored.
        if (analysedSkills(player).contains(id.toString())) {
            refuse(player, Component.translatable("greatsage.analysis.busy"), "voice.kaiseki_chuu");
            return;
        }
        // Only slots with ticks left count against the capacity given by SageProgress.slots.
        int running = analysedSkills(player).size();
        int capacity = SageProgress.slots(player);
        if (running >= capacity) {
            player.displayClientMessage(Component.translatable("greatsage.analysis.noSlot", capacity), true);
            sync(player, "voice.heiretsu_jougen");
            return;
        }
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(id).orElse(null);
        if (instance == null) {
            refuse(player, Component.translatable("greatsage.analysis.notOwned"), "voice.hoyuu_nashi");
            return;
        }
        if (instance.isMastered(player)) {
            refuse(player, Component.translatable("greatsage.analysis.alreadyMastered"), "voice.shutoku_zumi");
            return;
        }
        if (!(instance.getSkill() instanceof Skill skill) || skill.getType() == null) {
            refuse(player, Component.translatable("greatsage.analysis.unknown"), "voice.kaiseki_fuka");
            return;
        }
        // This lowercased type name drives the resistance rule, the rank check and the tier
        // translation key.
        String tier = skill.getType().getSerializedName().toLowerCase(Locale.ROOT);
        // A resistance with negative mastery is refused. Any other type with negative mastery is
        // accepted as a latent acquisition below.
        if ("resistance".equals(tier) && instance.getMastery() < 0.0D) {
            refuse(player, Component.translatable("greatsage.analysis.noResistance"), "voice.mishutoku");
            return;
        }
        if (!SageProgress.rankAllowed(player, tier)) {
            player.displayClientMessage(Component.translatable("greatsage.analysis.rankLocked",
                    Component.translatable("greatsage.tier." + tier)), true);
            sync(player, "voice.kengen_nashi");
            return;
        }
        if (instance.isTemporarySkill() || instance.shouldRemove()) {
            refuse(player, Component.translatable("greatsage.analysis.temporary"), "voice.ichijiteki");
            return;
        }
        // Latent analyses take longer. For example, a duration of 1200 with a time factor of 3
        // becomes 3600 ticks.
        boolean latent = !"resistance".equals(tier) && instance.getMastery() < 0.0D;
        int ticks = duration(instance);
        if (latent) {
            ticks *= GreatSageCommonConfig.LATENT_TIME_FACTOR.get();
        }
        // duration returns 0 for classes configured as forbidden, and 0 stays 0 after multiplying,
        // so those are refused here.
        if (ticks <= 0) {
            refuse(player, Component.translatable("greatsage.analysis.forbidden"), "voice.kinshi");
            return;
        }
        // Magicule possédé requis : base × (1 + bonus si acquisition latente), déduit au lancement. 0 = gratuit.
        double cost = skill.getAcquiringMagiculeCost(instance);
        // For example, a base cost of 1000 with an extra of 0.5 becomes 1500.
        if (latent) {
            cost *= 1.0D + GreatSageCommonConfig.LATENT_MAGICULE_EXTRA.get();
        }
        IExistence existence = TensuraStorages.getExistenceFrom(player);
        if (cost > 0.0D) {
            // The whole cost must be held and is taken up front. Nothing is charged when the cost
            // is zero or negative.
            if (existence.getMagicule() < cost) {
                refuse(player, Component.translatable("greatsage.analysis.noMagicule", Math.round(cost)), "voice.maso_fusoku");
                return;
            }
            existence.setMagicule(existence.getMagicule() - cost);
        }
        CompoundTag slot = new CompoundTag();
        slot.putString(SKILL, id.toString());
        slot.putInt(LEFT, ticks);
        slot.putInt(TOTAL, ticks);
        // The placeholder 0 is replaced by even, which also resets every existing slot's share.
        // Starting an analysis therefore discards any shares the player set by hand.
        slot.putInt(SHARE, 0);
        slot.putInt(RESIDUE, 0);
        slot.putDouble(COST, Math.max(0.0D, cost)); // mémorisé : en partie remboursable si l'acquisition échoue
        slots(player).add(slot);
        even(player);
        if (latent) {
            player.displayClientMessage(Component.translatable("greatsage.analysis.latent"), true);
        }
        sync(player, "voice.kaiseki_kaishi");
    }

    /** Annule toutes les analyses. */
    public static void cancel(ServerPlayer player) {
        // An empty id matches every slot.
        cancel(player, "");
    }

    /** Annule l'analyse d'un skill (id), ou toutes si l'id est vide. Le budget est redistribué entre les restants. */
    public static void cancel(ServerPlayer player, String rawId) {
        ListTag slots = slots(player);
        // A null or blank id cancels everything. The loop runs backwards so that removing an entry
        // does not shift the entries still to be visited. The magicule paid at start is not
        // returned.
        String id = rawId == null ? "" : rawId.trim();
        boolean removed = false;
        for (int i = slots.size() - 1; i >= 0; i--) {
            if (id.isEmpty() || slots.getCompound(i).getString(SKILL).equals(id)) {
                slots.remove(i);
                removed = true;
            }
        }
        // With no match there is no rebalance and no sync.
        if (!removed) {
            return;
        }
        even(player);
        sync(player, "voice.kaiseki_chuudan");
    }

    /** Part réglée par le joueur pour un skill, bornée au budget. Les autres parts sont réduites
     *  pour rester sous le budget. */
    public static void setShare(ServerPlayer player, String rawId, int wanted) {
        // The id is compared exactly, without the trimming that cancel applies. The chosen share
        // is clamped to the range 0 to budget.
        ListTag slots = slots(player);
        if (slots.isEmpty()) {
            return;
        }
        int budget = SageProgress.budget(player);
        int share = Math.max(0, Math.min(budget, wanted));
        int index = -1;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.getCompound(i).getString(SKILL).equals(rawId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        slots.getCompound(index).putInt(SHARE, share);
        // The excess is taken from the other slot with the largest share, repeated until it
        // reaches zero. For example, with budget 100 and shares 34/33/33, setting the first to 80
        // gives excess 46. The second slot, which wins the tie by coming first, drops from 33 to
        // 0, then the third drops from 33 to 20, giving 80/0/20.
        int excess = total(slots) - budget;
        while (excess > 0) {
            int richest = -1;
            int most = 0;
            for (int i = 0; i < slots.size(); i++) {
                if (i == index) {
                    continue;
                }
                int value = slots.getCompound(i).getInt(SHARE);
                if (value > most) {
                    most = value;
                    richest = i;
                }
            }
            // When no other slot has a positive share, the chosen slot itself absorbs the rest,
            // floored at 0. A total under the budget is left as is, since shares are never raised
            // here.
            if (richest < 0) {
                slots.getCompound(index).putInt(SHARE, Math.max(0, share - excess));
                break;
            }
            int take = Math.min(excess, most);
            slots.getCompound(richest).putInt(SHARE, most - take);
            excess -= take;
        }
        sync(player, "");
    }

    /**
     * Sums the shares of every slot, running or not.
     */
    private static int total(ListTag slots) {
        int sum = 0;
        for (int i = 0; i < slots.size(); i++) {
            sum += slots.getCompound(i).getInt(SHARE);
        }
        return sum;
    }

    /** Répartit le budget d'attention à parts égales, reste aux premiers. */
    private static void even(ServerPlayer player) {
        ListTag slots = slots(player);
        int count = slots.size();
        if (count == 0) {
            return;
        }
        int budget = SageProgress.budget(player);
        // For example, a budget of 100 over 3 slots gives base 33 and extra 1, so shares become
        // 34, 33, 33.
        int base = budget / count;
        int extra = budget % count;
        for (int i = 0; i < count; i++) {
            slots.getCompound(i).putInt(SHARE, base + (i < extra ? 1 : 0));
        }
    }

    private static int duration(ManasSkillInstance instance) {
        // Precedence runs from an exact id entry, to the class factor, to the base. For example,
        // base 1200 with a factor of 2 gives 2400. A factor of 0 or less gives 0, which start
        // refuses.
        int base = GreatSageCommonConfig.ANALYSIS_TICKS.get();
        if (!(instance.getSkill() instanceof Skill skill) || skill.getType() == null) {
            return base;
        }
        // 1. Une ligne exacte sur l'id du skill prime sur la classe parente.
        ResourceLocation id = skill.getRegistryName();
        if (id != null) {
            Integer exact = paired(GreatSageCommonConfig.ANALYSIS_SKILL_TIMES.get(), id.toString());
            if (exact != null) {
                // A negative exact entry is clamped to 0, which also means forbidden.
                return Math.max(0, exact);
            }
        }
        // 2. Sinon le coefficient de la classe parente.
        String tier = skill.getType().getSerializedName().toLowerCase(Locale.ROOT);
        Integer factor = paired(GreatSageCommonConfig.ANALYSIS_CLASS_FACTORS.get(), tier);
        if (factor == null) {
            return base;
        }
        return factor <= 0 ? 0 : base * factor; // 0 = interdit, sinon facteur × base
    }

    /** Cherche une ligne "cle=valeur" dans une liste de config (clé insensible à la casse). Null si absente/illisible. */
    @Nullable
    private static Integer paired(List<? extends String> entries, String key) {
        // Uses the first entry whose key before the first '=' matches. split > 0 skips entries
        // with no '=' or an empty key. An unreadable value on the matching entry returns null
        // without looking at later entries. For example, "unique = 3" with key "unique" gives 3.
        for (String entry : entries) {
            int split = entry.indexOf('=');
            if (split > 0 && entry.substring(0, split).trim().equalsIgnoreCase(key)) {
                try {
                    return Integer.parseInt(entry.substring(split + 1).trim());
                } catch (NumberFormatException malformed) {
                    LOGGER.warn("[greatsage] entree de configuration illisible : {}", entry);
                    return null;
                }
            }
        }
        return null;
    }

    // ===== tic serveur =====

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Player tick events fire on both logical sides, and only the server side advances
        // analyses.
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /**
     * Un tic : chaque créneau avance selon sa part, le reste étant conservé. Un créneau terminé
     * maîtrise le skill ou échoue selon la chance d'échec.
     */
    public static void tick(ServerPlayer player) {
        ListTag slots = slots(player);
        if (slots.isEmpty()) {
            return;
        }
        boolean changed = false;
        String finished = "";
        String dropped = "";
        // Runs backwards so slots can be removed while iterating.
        for (int i = slots.size() - 1; i >= 0; i--) {
            CompoundTag slot = slots.getCompound(i);
            int left = slot.getInt(LEFT);
            if (left <= 0) { // protection : ne devrait pas exister — jamais d'acquisition sur du vide
                LOGGER.warn("[greatsage] creneau sans duree pour {}, repris", player.getGameProfile().getName());
                slots.remove(i);
                changed = true;
                continue;
            }
            ResourceLocation id = ResourceLocation.tryParse(slot.getString(SKILL));
            // A slot whose skill the player no longer owns is removed silently, with no refund.
            ManasSkillInstance instance = id == null ? null
                    : SkillAPI.getSkillsFrom(player).getSkill(id).orElse(null);
            if (instance == null) {
                slots.remove(i);
                changed = true;
                continue;
            }
            if (instance.isTemporarySkill() || instance.shouldRemove()) {
                slots.remove(i);
                changed = true;
                player.displayClientMessage(Component.translatable("greatsage.analysis.temporary"), true);
                dropped = "voice.ichijiteki";
                continue;
            }
            // Each tick adds share × 100 to the residue, and each UNIT spent buys one tick of
            // progress. For example, share 34 adds 3400 per tick, so the third tick reaches 10200,
            // spends one tick and keeps 200. A share of 0 makes no progress. The loop stops at
            // left, so any surplus stays in the residue.
            int residue = slot.getInt(RESIDUE) + slot.getInt(SHARE) * 100;
            while (residue >= UNIT && left > 0) {
                residue -= UNIT;
                left--;
            }
            slot.putInt(RESIDUE, residue);
            slot.putInt(LEFT, left);
            // The slot is removed before the outcome is rolled against the chance from
            // SageProgress. The failure path receives the stored cost.
            if (left <= 0) {
                slots.remove(i);
                changed = true;
                if (player.getRandom().nextDouble() < SageProgress.failureChance(player)) {
                    fail(player, instance, slot.getDouble(COST));
                    dropped = "voice.kaiseki_shippai";
                } else {
                    master(player, instance);
                    // If several slots finish in one tick, only the last one handled, which is the
                    // lowest index, is reported.
                    finished = id.toString();
                }
            }
        }
        // Completion outranks removals and their voices. The budget is rebalanced, SageProgress is
        // told once, and the finished id is sent.
        if (!finished.isEmpty()) {
            even(player);
            SageProgress.analysisFinished(player);
            sync(player, "voice.kaiseki_kanryou", finished);
            return;
        }
        if (changed) {
            even(player);
            sync(player, dropped);
            return;
        }
        // With no change, the client is resynced every 20 ticks so the HUD progress moves without
        // sending a packet on every tick.
        if (player.tickCount % 20 == 0) {
            sync(player, "");
        }
    }

    /** Échec d'acquisition : coût perdu ; si le joueur récupère, la moitié est remboursée. */
    private static void fail(ServerPlayer player, ManasSkillInstance instance, double cost) {
        // Falls back to the raw skill id when the skill is not a Skill.
        Component name = instance.getSkill() instanceof Skill skill
                ? skill.getName() : Component.literal(String.valueOf(instance.getSkillId()));
        // For example, a cost of 1500 refunds 750. With 9800 held and a ceiling of 10000,
        // min(10550, 10000) gives 10000. The outer max keeps a reserve already above the ceiling
        // unchanged.
        if (cost > 0.0D && SageProgress.recovers(player)) {
            double refund = cost * 0.5D;
            IExistence existence = TensuraStorages.getExistenceFrom(player);
            double ceiling = EnergyHelper.getMaxMagicule(player);
            double now = existence.getMagicule();
            // Jamais sous la réserve actuelle : au pire le magicule déjà dépensé est absorbé, pas de perte en plus.
            existence.setMagicule(Math.max(now, Math.min(now + refund, ceiling)));
            player.displayClientMessage(Component.translatable("greatsage.analysis.failedRecovered", name, Math.round(refund)), true);
        } else {
            player.displayClientMessage(Component.translatable("greatsage.analysis.failed", name), true);
        }
    }

    /** Force le plafond de maîtrise, applique l'effet de maîtrise, rafraîchit le store. */
    private static void master(ServerPlayer player, ManasSkillInstance instance) {
        // Mastery is set before the callback. An exception from onSkillMastered is logged and
        // swallowed, so the store update still runs and the completion is not lost.
        instance.setMastery(instance.getMaxMastery());
        try {
            instance.onSkillMastered(player);
        } catch (RuntimeException failure) {
            LOGGER.warn("[greatsage] onSkillMastered a echoue pour {} : {}", instance.getSkillId(), failure.toString());
        }
        SkillAPI.getSkillsFrom(player).updateSkill(instance, true);
    }

    // ===== sync HUD =====

    public static void sync(ServerPlayer player, String voiceKey) {
        // Sends with no completed skill.
        sync(player, voiceKey, "");
    }

    /** Envoie tous les créneaux au client. Une clé de voix fait parler le Sage une réplique. */
    public static void sync(ServerPlayer player, String voiceKey, String completed) {
        // The four lists are parallel, so index i describes slot i. The success percent is
        // rounded, so a failure chance of 0.15 gives 85.
        ListTag slots = slots(player);
        List<String> ids = new ArrayList<>(slots.size());
        List<Integer> left = new ArrayList<>(slots.size());
        List<Integer> total = new ArrayList<>(slots.size());
        List<Integer> shares = new ArrayList<>(slots.size());
        for (int i = 0; i < slots.size(); i++) {
            CompoundTag slot = slots.getCompound(i);
            ids.add(slot.getString(SKILL));
            left.add(slot.getInt(LEFT));
            total.add(slot.getInt(TOTAL));
            shares.add(slot.getInt(SHARE));
        }
        PacketDistributor.sendToPlayer(player,
                new AnalysisSlotsPayload(ids, left, total, shares, SageProgress.slots(player),
                        SageProgress.budget(player), (int) Math.round((1.0D - SageProgress.failureChance(player)) * 100.0D),
                        voiceKey, completed));
    }
}
