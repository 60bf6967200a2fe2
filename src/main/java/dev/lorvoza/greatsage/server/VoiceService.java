/*
 * Answers a player's spoken commands on the server and sends back what the client should play and
 * show. handle checks two game rules, lets answer dispatch the command string to one case, and
 * sends a VoiceReplyPayload that holds clip ids, a subtitle key and its written arguments. Each
 * case reads player, world, skill, race, storage or target state and builds its reply through the
 * chained Answer builder. Some cases also change state: they toggle or trigger skills, move items,
 * sort the inventory or start an analysis. An exception or an empty clip list is replaced by a
 * fixed fallback reply, so each call ends in one payload to the player.
 */
package dev.lorvoza.greatsage.server;

import dev.lorvoza.greatsage.GreatSageGameRules;
import dev.lorvoza.greatsage.network.VoiceReplyPayload;
import dev.lorvoza.greatsage.voice.NumberSpeech;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.ISpatialStorage;
import io.github.manasmods.tensura.menu.container.SpatialStorageContainer;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.chunk.ChunkStorage;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.PotionItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Répond aux commandes vocales du joueur : lit son état et renvoie les clips à jouer,
 * la clé du sous-titre et ses arguments.
 */
public final class VoiceService {

    /**
     * Shared by handle for the per-command info line and for the warning logged when a case
     * throws.
     */
    private static final Logger LOG = LoggerFactory.getLogger("greatsage/voice");

    /**
     * Radius in blocks by which the player's bounding box is inflated in nearby(). Every question
     * about what is around the player (strongest being, count, behind, followed, safe to sleep,
     * danger) sees only entities inside that box, so changing this value widens or narrows all of
     * them at once.
     */
    private static final double NEARBY = 24.0;

    private VoiceService() {
    }

    /**
     * Une réponse en construction : les clips à jouer, la clé du sous-titre et ses arguments.
     */
    private static final class Answer {
        /**
         * Ordered clip ids that the client plays back. handle treats an empty list as no answer
         * and replaces it with the no-information reply, so a case that adds only arguments still
         * ends in that fallback.
         */
        private final List<String> clips = new ArrayList<>();
        /**
         * Stays empty until text() is called. handle logs an empty key as having no subtitle, and
         * an empty key is sent as is.
         */
        private String subtitle = "";
        /**
         * Written subtitle arguments in the order they are added, so the call order inside each
         * case decides which placeholder a value fills. analysis_progress is the one place that
         * inserts at index 0, to put its joined line ahead of the per-entry percentages.
         */
        private final List<String> args = new ArrayList<>();

        /** Ajoute un clip tel quel. */
        Answer say(final String clip) {
            // Returns this so that cases can chain calls. The clip id is not checked here, so a
            // wrong id reaches the client unchanged.
            this.clips.add(clip);
            return this;
        }

        /**
         * Un cadre, le nombre parlé puis « desu » ; le nombre écrit va aux arguments.
         */
        Answer value(final String frame, final double number) {
            this.clips.add(frame);
            // The spoken form comes from NumberSpeech.of and the written form from
            // NumberSpeech.written. Voice and subtitle are therefore produced separately from the
            // same value, and the subtitle gets one argument per call.
            this.clips.addAll(NumberSpeech.of(number));
            this.clips.add("num.desu");
            this.args.add(NumberSpeech.written(number));
            return this;
        }

        /** Comme {@link #value}, mais en pourcentage arrondi. */
        Answer percent(final String frame, final double number) {
            this.clips.add(frame);
            this.clips.addAll(NumberSpeech.percent(number));
            this.clips.add("num.desu");
            // Math.round gives a long, so 37.6 is written as '38%'. Rounding of the spoken part is
            // left to NumberSpeech.percent.
            this.args.add(Math.round(number) + "%");
            return this;
        }

        /**
         * Un cadre, le clip du nom s'il existe, et le nom écrit en argument.
         */
        Answer named(final String frame, @Nullable final String clip, final String written) {
            this.clips.add(frame);
            // A null clip adds no name clip, but the frame still plays and the written name still
            // fills its argument, so the subtitle keeps its placeholder filled.
            if (clip != null) {
                this.clips.add(clip);
            }
            this.args.add(written);
            return this;
        }

        /** Un argument de plus, écrit mais non parlé. */
        Answer arg(final String written) {
            // Adds nothing to clips, so an answer built only from arg calls is still treated as
            // empty by handle.
            this.args.add(written);
            return this;
        }

        /** Le sous-titre, clé de langue comprise. */
        Answer text(final String key) {
            // Overwrites any earlier key, so the last call in a case wins.
            this.subtitle = key;
            return this;
        }
    }

    /**
     * Si l'une des deux règles échoue, la réponse est vide ; le refus ne s'affiche que si
     * {@code carries} échoue.
     */
    public static void handle(final ServerPlayer player, final String command, final String argument, final int targetId) {
        // If either rule fails, no case runs and nothing about the player is read or changed.
        if (!GreatSageGameRules.tools(player) || !GreatSageGameRules.carries(player)) {
            if (!GreatSageGameRules.carries(player)) {
                player.displayClientMessage(Component.translatable("greatsage.menu.denied"), true);
            }
            // An empty payload is sent rather than nothing, so a refused command still ends in one
            // packet to the player.
            PacketDistributor.sendToPlayer(player, new VoiceReplyPayload(List.of(), "", List.of()));
            return;
        }

        // Built fresh for every call; answer fills it in place instead of returning a value.
        final Answer out = new Answer();
        try {
            // Any Throwable from a case is caught, including errors raised inside skill, race or
            // storage libraries, so a failing lookup still produces a reply.
            answer(player, command, argument, targetId, out);
        } catch (final Throwable causa) {
            // La cause va au journal ; le joueur entend une erreur générique.
            LOG.warn("[greatsage] la commande {} a echoue : {}", command, causa.toString());
            // Clips and args are cleared so that partial output from the failed case is not mixed
            // into the error reply. The subtitle is overwritten by the text() call just below.
            out.clips.clear();
            out.args.clear();
            out.say("voice.hi").say("reply.machine_error").text("greatsage.voice.machine_error");
        }
        // Reached for an unknown command, because the default case adds nothing. It is also
        // reached when a case breaks out without adding a clip, for example strongest_skill when
        // the player owns no typed skill, or skill_mastery for a name that matches nothing.
        if (out.clips.isEmpty()) {
            out.say("voice.hi").say("reply.jouhou_nashi").text("greatsage.voice.jouhou_nashi");
        }

        LOG.info("[greatsage] commande {} -> {} {}", command, out.subtitle.isEmpty() ? "aucun sous-titre" : out.subtitle, out.args.isEmpty() ? "" : out.args);
        // List.copyOf hands the payload immutable snapshots of the builder's two lists.
        PacketDistributor.sendToPlayer(player, new VoiceReplyPayload(List.copyOf(out.clips), out.subtitle, List.copyOf(out.args)));
    }

    /**
     * argument carries the spoken free text, such as a skill, item or recipe name. targetId is the
     * entity id sent by the client, and any negative value means no target. Cases only append to
     * out; leaving it empty is allowed because handle covers that case.
     */
    private static void answer(final ServerPlayer player, final String command, final String argument, final int targetId, final Answer out) {
        switch (command) {
            // --- L'énergie ---------------------------------------------------------------

            case "my_ep", "my_power" -> out.say("voice.koku")
                    .value("reply.sonzaichi", EnergyHelper.getMaxEP(player))
                    .text("greatsage.voice.sonzaichi");

            // Current magicule reserve from the player's Existence storage, or 0 when there is
            // none.
            case "my_magicules" -> out.say("voice.koku")
                    .value("reply.masoryou", magicule(player))
                    .text("greatsage.voice.masoryou");

            case "magicule_check" -> {
                // Suffisant si la réserve dépasse le quart du maximum.
                final boolean assez = magicule(player) > maxMagicule(player) * 0.25;
                // With a maximum of 1000, a reserve of 251 answers sufficient, while exactly 250
                // does not, because the comparison is strict. maxMagicule never returns less than
                // 1, so a player with no maximum needs more than 0.25 to pass.
                out.say(assez ? "voice.ze" : "voice.hi")
                        .say(assez ? "reply.maso_juubun" : "reply.maso_fusoku")
                        .text(assez ? "greatsage.voice.maso_juubun" : "greatsage.voice.maso_fusoku");
            }

            // --- Toi-même ----------------------------------------------------------------

            case "my_health" -> out.say("voice.koku")
                    .value("reply.tairyoku", player.getHealth())
                    .text("greatsage.voice.tairyoku");

            case "injured" -> {
                // The 0.5 margin keeps a player who is almost at full health from counting as
                // injured. With a maximum of 20, health 19.6 is not injured and 19.4 is.
                final boolean blesse = player.getHealth() < player.getMaxHealth() - 0.5F;
                out.say(blesse ? "voice.ze" : "voice.hi")
                        .say(blesse ? "reply.fushou_ari" : "reply.futsuu")
                        .text(blesse ? "greatsage.voice.fushou_ari" : "greatsage.voice.futsuu");
            }

            case "my_race" -> {
                // Without a race the written name is '?' and no race clip plays, but the frame and
                // the trailing clip still do.
                final ResourceLocation race = raceId(player);
                out.say("voice.koku")
                        .named("reply.shuzoku", race == null ? null : "race." + race.getPath(),
                                race == null ? "?" : race.getPath())
                        .say("num.desu")
                        .text("greatsage.voice.shuzoku");
            }

            case "hungry" -> {
                // Vanilla food level runs from 0 to 20. Anything below 12 counts as hungry, so 11
                // answers yes and 12 answers no.
                final boolean affame = player.getFoodData().getFoodLevel() < 12;
                out.say(affame ? "voice.ze" : "voice.hi")
                        .say(affame ? "reply.kuufuku" : "reply.futsuu")
                        .text(affame ? "greatsage.voice.kuufuku" : "greatsage.voice.futsuu");
            }

            // yesNo supplies the shared yes or no clips and subtitle keys, so this case has no
            // wording of its own.
            case "burning" -> yesNo(out, player.isOnFire());

            // Air supply is counted in ticks and can go negative while drowning. It is clamped at
            // 0 and then divided by 20, so 300 ticks is spoken as 15 seconds.
            case "air" -> out.say("voice.koku")
                    .value("reply.sanso", Math.max(0, player.getAirSupply()) / 20.0)
                    .text("greatsage.voice.sanso");

            // The item name is only written, never spoken. label turns a plain translatable name
            // into '@key' and otherwise gives the resolved text.
            case "holding" -> out.say("voice.koku").say("reply.shoji").say("num.desu")
                    .arg(label(player.getMainHandItem().getHoverName()))
                    .text("greatsage.voice.shoji");

            case "durability", "tool_breaking" -> {
                final ItemStack main = player.getMainHandItem();
                // An item that takes no damage, including an empty hand, gets the not-applicable
                // reply for both commands.
                if (!main.isDamageableItem()) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                // Remaining uses are max damage minus damage taken. Critical means fewer than a
                // tenth of the maximum: with 250 maximum, 25 left is not critical and 24 is.
                final int reste = main.getMaxDamage() - main.getDamageValue();
                final boolean critique = reste < main.getMaxDamage() * 0.1;
                // durability always speaks the number. tool_breaking gives its warning only when
                // critical and otherwise falls back to the same number.
                if ("tool_breaking".equals(command) && critique) {
                    out.say("voice.koku").say("reply.taikyuu_genkai")
                            .text("greatsage.voice.taikyuu_genkai");
                } else {
                    out.say("voice.koku")
                            .value("reply.taikyuu", reste)
                            .text("greatsage.voice.taikyuu");
                }
            }

            case "armour" -> out.say("voice.koku")
                    .value("reply.bougyo", player.getArmorValue())
                    .text("greatsage.voice.bougyo");

            // Read from the vanilla death statistic in the player's server-side stats counter.
            case "deaths" -> out.say("voice.koku")
                    .value("reply.shibou_kaisuu", player.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS)))
                    .text("greatsage.voice.shibou_kaisuu");

            case "in_danger", "area_danger" -> {
                // Danger si l'être le plus fort alentour dépasse ton EP maximal.
                final LivingEntity plusFort = strongestNearby(player);
                // With no living entity in range there is no danger. Equal maximum EP also counts
                // as safe, because the comparison is strict.
                final boolean risque = plusFort != null
                        && EnergyHelper.getMaxEP(plusFort) > EnergyHelper.getMaxEP(player);
                out.say(risque ? "voice.koku" : "voice.hi")
                        .say(risque ? "reply.kiken_ari" : "reply.kiken_nashi")
                        .text(risque ? "greatsage.voice.kiken_ari" : "greatsage.voice.kiken_nashi");
            }

            // --- Tes capacités -----------------------------------------------------------

            case "skill_count" -> out.say("voice.koku")
                    .value("reply.hoyuu_suu", ownedSkills(player).size())
                    .text("greatsage.voice.hoyuu_suu");

            // Counts only owned Tensura skills, because ownedSkills keeps only Skill instances.
            case "mastered_count" -> out.say("voice.koku")
                    .value("reply.shuutoku_suu", ownedSkills(player).stream().filter(s -> s.isMastered(player)).count())
                    .text("greatsage.voice.shuutoku_suu");

            // Counts every Skill in the whole registry, owned or not. missing_skills repeats the
            // same loop.
            case "total_skills" -> {
                int total = 0;
                for (final ManasSkill skill : SkillAPI.getSkillRegistry()) {
                    if (skill instanceof Skill) {
                        total++;
                    }
                }
                out.say("voice.koku")
                        .value("reply.souhoyuu_suu", total)
                        .text("greatsage.voice.souhoyuu_suu");
            }

            case "missing_skills" -> {
                int total = 0;
                for (final ManasSkill skill : SkillAPI.getSkillRegistry()) {
                    if (skill instanceof Skill) {
                        total++;
                    }
                }
                // Registry total minus owned Tensura skills; for example, 300 registered and 42
                // owned gives 258.
                out.say("voice.koku")
                        .value("reply.mishutoku_suu", total - ownedSkills(player).size())
                        .text("greatsage.voice.mishutoku_suu");
            }

            // All three commands name the same highest-tier skill chosen by rarest. Only
            // rarest_skill changes the frame clip, and all three share one subtitle key.
            case "strongest_skill", "rarest_skill", "weakest_skill" -> {
                final ManasSkillInstance phare = rarest(player);
                if (phare == null) {
                    // No typed skill is owned: the break leaves out empty, so handle sends the
                    // no-information reply.
                    break;
                }
                final ResourceLocation sid = phare.getSkillId();
                out.say("voice.koku")
                        .named("rarest_skill".equals(command) ? "reply.kishou_skill" : "reply.saikyou_skill",
                                clipFor(sid), name(phare))
                        .say("num.desu")
                        .text("greatsage.voice.saikyou_skill");
            }

            case "closest_mastery" -> {
                ManasSkillInstance proche = null;
                double meilleur = -1;
                for (final ManasSkillInstance it : ownedSkills(player)) {
                    // Mastered skills and instances that are not a Skill are skipped, because only
                    // a Skill exposes a maximum mastery.
                    if (it.isMastered(player) || !(it.getSkill() instanceof Skill competence)) {
                        continue;
                    }
                    // The ratio is current over maximum mastery, and a non-positive maximum counts
                    // as 0 instead of dividing. Starting meilleur at -1 lets even a ratio of 0
                    // win. For example, 30 of 40 gives 0.75 and beats 10 of 20 at 0.5.
                    final double ratio = competence.getMaxMastery() <= 0 ? 0 : it.getMastery() / competence.getMaxMastery();
                    if (ratio > meilleur) {
                        meilleur = ratio;
                        proche = it;
                    }
                }
                if (proche == null) {
                    break;
                }
                out.say("voice.koku")
                        .named("reply.mousugu", clipFor(proche.getSkillId()), name(proche))
                        .text("greatsage.voice.mousugu");
            }

            case "have_skill", "skill_mastered" -> {
                final ManasSkillInstance trouvee = find(player, argument);
                // skill_mastered also needs isMastered. have_skill accepts any match from find,
                // which falls back to partial name matches.
                final boolean acquise = trouvee != null
                        && (!"skill_mastered".equals(command) || trouvee.isMastered(player));
                out.say(acquise ? "voice.ze" : "voice.hi")
                        .say(acquise ? "reply.shutoku_zumi" : "voice.mishutoku")
                        .arg(argument)
                        .text(acquise ? "greatsage.voice.shutoku_zumi" : "greatsage.voice.mishutoku");
            }

            case "skill_mastery" -> {
                final ManasSkillInstance trouvee = find(player, argument);
                // An unknown name adds nothing, which leaves handle's fallback. The percentage is
                // mastery × 100 / maximum, so 15 of 60 gives 25. The name argument is added before
                // percent's argument and therefore fills the first placeholder.
                if (trouvee != null && trouvee.getSkill() instanceof Skill competence) {
                    final double pourcent = competence.getMaxMastery() <= 0 ? 0 : trouvee.getMastery() * 100.0 / competence.getMaxMastery();
                    out.say("voice.koku")
                            .arg(nameLabel(trouvee))
                            .percent("reply.shuujukudo", pourcent)
                            .text("greatsage.voice.shuujukudo");
                }
            }

            case "skill_cost" -> {
                // lookup searches the whole registry, so this works for skills the player does not
                // own.
                final Skill competence = lookup(argument);
                if (competence == null) {
                    break;
                }
                final ManasSkillInstance possede = find(player, argument);
                // An owned skill reports its instance-specific cost; otherwise the cached cost is
                // used. A result of zero or below falls back to the default acquiring cost.
                double cout = possede != null ? competence.getAcquiringMagiculeCost(possede) : competence.getCachedAcquiringMpCost();
                if (cout <= 0) {
                    cout = competence.getDefaultAcquiringMagiculeCost();
                }
                out.say("voice.koku")
                        .arg(label(competence.getName()))
                        .value("reply.hitsuyou_maso", cout)
                        .text("greatsage.voice.hitsuyou_maso");
            }

            case "skill_source" -> {
                final Skill competence = lookup(argument);
                // Only the namespace of the registry id is written, which names the mod that
                // registered the skill.
                if (competence != null && competence.getRegistryName() != null) {
                    out.say("voice.koku").say("reply.shutten").say("num.desu")
                            .arg(competence.getRegistryName().getNamespace())
                            .text("greatsage.voice.shutten");
                }
            }

            // --- Analyse -----------------------------------------------------------------

            case "analyse" -> {
                final Skill competence = lookup(argument);
                if (competence != null && competence.getRegistryName() != null) {
                    // Only one analysis is started at a time: if analysedSkill reports one, the
                    // request is refused and nothing changes.
                    if (AnalysisManager.analysedSkill(player) != null) {
                        out.say("voice.hi").say("reply.jikkou_chuu").text("greatsage.voice.jikkou_chuu");
                    } else {
                        // The full registry id string is handed to AnalysisManager, not the spoken
                        // text.
                        AnalysisManager.start(player, competence.getRegistryName().toString());
                        out.say("voice.ryo").say("reply.kaiseki_kaishi")
                                .arg(label(competence.getName()))
                                .text("greatsage.voice.kaiseki_kaishi");
                    }
                }
            }

            case "analysis_stop" -> {
                // Cancels unconditionally and always confirms, even when nothing was running.
                AnalysisManager.cancel(player);
                out.say("voice.ryo").say("reply.kaiseki_chuudan").text("greatsage.voice.kaiseki_chuudan");
            }

            case "what_is_this", "target_race" -> {
                final LivingEntity cible = target(player, targetId);
                if (cible == null) {
                    out.say("voice.hi").say("reply.taishou_nashi").text("greatsage.voice.taishou_nashi");
                    break;
                }
                // The spoken clip comes from the race path, while the written argument is the
                // entity type's description. A target without a race therefore gets its type name
                // written and no name clip.
                final ResourceLocation race = raceId(cible);
                out.say("voice.koku")
                        .named("reply.taishou", race == null ? null : "race." + race.getPath(),
                                cible.getType().getDescription().getString())
                        .say("num.desu")
                        .text("greatsage.voice.taishou");
            }

            // withTarget writes the no-target reply itself, so these lambdas only run with a
            // resolved living entity.
            case "target_power" -> withTarget(player, targetId, out, cible -> out.say("voice.koku")
                    .value("reply.taishou_sonzaichi", EnergyHelper.getMaxEP(cible))
                    .text("greatsage.voice.taishou_sonzaichi"));

            case "target_health", "enemy_health" -> withTarget(player, targetId, out, cible -> out.say("voice.koku")
                    .value("reply.taishou_tairyoku", cible.getHealth())
                    .text("greatsage.voice.taishou_tairyoku"));

            // distanceTo gives the straight-line distance in blocks between the two entities'
            // positions.
            case "target_distance" -> withTarget(player, targetId, out, cible -> out.say("voice.koku")
                    .value("reply.kyori", player.distanceTo(cible))
                    .text("greatsage.voice.kyori"));

            case "target_hostile" -> withTarget(player, targetId, out, cible -> {
                // Hostility is decided only by whether the entity's class implements the Enemy
                // marker interface.
                final boolean hostile = cible instanceof Enemy;
                out.say(hostile ? "voice.ze" : "voice.hi")
                        .say(hostile ? "reply.tekisei_ari" : "reply.tekisei_nashi")
                        .text(hostile ? "greatsage.voice.tekisei_ari" : "greatsage.voice.tekisei_nashi");
            });

            // Below 15% of maximum health: with a maximum of 20, that means health under 3.
            case "about_to_die" -> withTarget(player, targetId, out,
                    cible -> yesNo(out, cible.getHealth() < cible.getMaxHealth() * 0.15F));

            case "compare_target", "can_i_win", "should_fight", "overleveled" -> withTarget(player, targetId, out, cible -> {
                final double mon = EnergyHelper.getMaxEP(player);
                final double sien = EnergyHelper.getMaxEP(cible);
                // Four commands share this answer. Winning needs own maximum EP to be at least the
                // target's, so a tie counts as a win.
                final boolean gagne = mon >= sien;
                out.say(gagne ? "voice.ze" : "voice.koku")
                        .say(gagne ? "reply.shouri_kanou" : "reply.tettai_suishou")
                        .text(gagne ? "greatsage.voice.shouri_kanou" : "greatsage.voice.tettai_suishou");
            });

            case "survival_odds" -> withTarget(player, targetId, out, cible -> {
                final double mon = EnergyHelper.getMaxEP(player);
                // The target's EP is floored at 1, so two zero-EP beings give 0% instead of a
                // division by zero.
                final double sien = Math.max(1, EnergyHelper.getMaxEP(cible));
                // Own share of the combined EP, capped at 99. With 300 against 100, 100 × 300 /
                // 400 gives 75.
                final double chances = Math.min(99.0, 100.0 * mon / (mon + sien));
                out.say("voice.koku")
                        .percent("voice.seizon_kakuritsu", chances)
                        .text("greatsage.voice.seizon_kakuritsu");
            });

            case "strongest_nearby", "pick_target" -> {
                // Without any living entity in range, the no-danger reply doubles as the empty
                // answer.
                final LivingEntity plusFort = strongestNearby(player);
                if (plusFort == null) {
                    out.say("voice.hi").say("reply.kiken_nashi").text("greatsage.voice.kiken_nashi");
                    break;
                }
                final ResourceLocation race = raceId(plusFort);
                out.say("voice.koku")
                        .named("reply.saikyou_taishou", race == null ? null : "race." + race.getPath(),
                                plusFort.getType().getDescription().getString())
                        .say("num.desu")
                        .text("greatsage.voice.saikyou_taishou");
            }

            // Counts every living entity in range, hostile or not, with the player excluded.
            case "enemy_count", "target_count" -> out.say("voice.koku")
                    .value("reply.taisuu", nearby(player).size())
                    .text("greatsage.voice.taisuu");

            case "behind_me" -> {
                // behind() only looks within 8 blocks, so a being further back in the nearby box
                // is not reported.
                final LivingEntity derriere = behind(player);
                out.say(derriere == null ? "voice.hi" : "voice.koku")
                        .say(derriere == null ? "reply.kiken_nashi" : "reply.haigo_keikoku")
                        .text(derriere == null ? "greatsage.voice.kiken_nashi" : "greatsage.voice.haigo_keikoku");
            }

            case "target_name" -> withTarget(player, targetId, out, cible -> {
                // Only custom names count. Without one, an empty argument is still added so the
                // subtitle keeps the same number of arguments.
                final boolean nomme = cible.hasCustomName();
                out.say("voice.koku")
                        .say(nomme ? "reply.meishou" : "reply.gaitou_nashi")
                        .arg(nomme ? cible.getName().getString() : "")
                        .text(nomme ? "greatsage.voice.meishou" : "greatsage.voice.gaitou_nashi");
            });

            // --- Où es-tu, et dans quel monde ----------------------------------------------

            case "coordinates" -> {
                // Les trois nombres se disent à la suite avec un seul « desu » ; le sous-titre
                // les écrit d'un coup.
                final BlockPos pos = player.blockPosition();
                out.say("voice.koku").say("reply.zahyou");
                out.clips.addAll(NumberSpeech.of(pos.getX()));
                out.clips.addAll(NumberSpeech.of(pos.getY()));
                out.clips.addAll(NumberSpeech.of(pos.getZ()));
                // At block (12, 64, -30) the clips speak the three numbers in turn and the single
                // written argument is '12 64 -30'.
                out.say("num.desu").arg(pos.getX() + " " + pos.getY() + " " + pos.getZ())
                        .text("greatsage.voice.zahyou");
            }

            // Y of the block the player stands in, as an integer.
            case "altitude" -> out.say("voice.koku")
                    .value("reply.koudo", player.blockPosition().getY())
                    .text("greatsage.voice.koudo");

            // The dimension path becomes a '@greatsage.word.dimension.' key, so the client
            // resolves the word.
            case "dimension" -> out.say("voice.koku").say("reply.jigen").say("num.desu")
                    .arg("@greatsage.word.dimension." + player.level().dimension().location().getPath())
                    .text("greatsage.voice.jigen");

            case "time" -> {
                // getDayTime keeps counting across days, so modulo 24000 gives the tick within the
                // current day. Below 12000 is day. The spoken value is tick / 1000, so tick 6000
                // reads 6.
                final long tick = player.level().getDayTime() % 24000L;
                out.say("voice.koku").say(tick < 12000L ? "reply.hiru" : "reply.yoru")
                        .value("reply.jikoku", tick / 1000.0)
                        .text("greatsage.voice.jikoku");
            }

            case "until_dawn" -> {
                final long tick = player.level().getDayTime() % 24000L;
                // Ticks until day tick 23000, wrapping to the next day once past it. At 18000 that
                // is 5000 ticks, spoken as 250 after dividing by 20; at 23500 it is 500 + 23000 =
                // 23500 ticks.
                final long attendre = tick < 23000L ? 23000L - tick : 24000L - tick + 23000L;
                out.say("voice.koku").value("reply.yoake_made", attendre / 20.0)
                        .text("greatsage.voice.yoake_made");
            }

            case "until_night" -> {
                final long tick = player.level().getDayTime() % 24000L;
                // Same wrap for tick 13000. At 12000 it is 1000 ticks, spoken as 50; at 14000 it
                // is 10000 + 13000 = 23000 ticks.
                final long attendre = tick < 13000L ? 13000L - tick : 24000L - tick + 13000L;
                out.say("voice.koku").value("reply.nichibotsu_made", attendre / 20.0)
                        .text("greatsage.voice.nichibotsu_made");
            }

            // The larger of sky and block light at the player's block, in the usual range of 0 to
            // 15.
            case "light_level" -> out.say("voice.koku")
                    .value("reply.meido", player.level().getMaxLocalRawBrightness(player.blockPosition()))
                    .text("greatsage.voice.meido");

            case "under_sky" -> {
                // Sky access is tested at the player's own block, so standing under a single block
                // already counts as underground.
                final boolean ciel = player.level().canSeeSky(player.blockPosition());
                out.say("voice.kai")
                        .say(ciel ? "reply.chijou" : "reply.chika").say("num.desu")
                        .text(ciel ? "greatsage.voice.chijou" : "greatsage.voice.chika");
            }

            // Only the horizontal facing is used. WEST and any other value share the default clip,
            // while the written key uses the direction's own name.
            case "facing" -> out.say("voice.koku").say("reply.houi").say(switch (player.getDirection()) {
                case NORTH -> "reply.hokubu";
                case SOUTH -> "reply.nanbu";
                case EAST -> "reply.toubu";
                default -> "reply.seibu";
            }).say("num.desu").arg("@greatsage.word." + player.getDirection().getName())
                    .text("greatsage.voice.houi");

            case "weather" -> {
                // isRaining is also true during a thunderstorm, so a storm is written as rain.
                final boolean pluie = player.level().isRaining();
                out.say("voice.koku").say("reply.tenkou").say("num.desu")
                        .arg(pluie ? "@greatsage.word.rain" : "@greatsage.word.clear")
                        .text("greatsage.voice.tenkou");
            }

            // Game time in ticks divided by 24000 gives days; 48000 ticks reads 2.
            case "world_age" -> out.say("voice.koku")
                    .value("reply.keika_jikan", player.level().getGameTime() / 24000.0)
                    .text("greatsage.voice.keika_jikan");

            // Magicule stored for the chunk the player stands in, or 0 when that chunk has no
            // storage.
            case "magicule_density" -> out.say("voice.koku")
                    .value("reply.maso_noudo", chunkMagicule(player))
                    .text("greatsage.voice.maso_noudo");

            // --- Bascule et usage des capacités ------------------------------------------

            case "toggle_skill", "skill_on", "skill_off" -> {
                // A missing skill writes the spoken name back as the argument, so the subtitle
                // shows what was asked for.
                final ManasSkillInstance skill = find(player, argument);
                if (skill == null) {
                    out.say("voice.hi").say("voice.mishutoku").arg(argument)
                            .text("greatsage.voice.mishutoku");
                    break;
                }
                // toggle_skill flips the current state, while skill_on and skill_off force one.
                // setToggled returns false both when the skill cannot toggle and when it is
                // already in the wanted state, so skill_on on an active skill gets the failure
                // reply.
                final boolean voulu = switch (command) {
                    case "skill_on" -> true;
                    case "skill_off" -> false;
                    default -> !skill.isToggled();
                };
                if (!setToggled(player, skill, voulu)) {
                    out.say("voice.hi").say("reply.jikkou_fuka")
                            .arg(nameLabel(skill))
                            .text("greatsage.voice.jikkou_fuka");
                    break;
                }
                out.say("voice.ryo").say("reply.jikkou_kanryou")
                        .arg(nameLabel(skill))
                        .text(voulu ? "greatsage.voice.toggle_on" : "greatsage.voice.toggle_off");
            }

            case "skill_use" -> {
                final ManasSkillInstance skill = find(player, argument);
                if (skill == null) {
                    out.say("voice.hi").say("voice.mishutoku").arg(argument)
                            .text("greatsage.voice.mishutoku");
                    break;
                }
                // trigger returns false on cooldown, when activation is refused, or when the skill
                // throws; all three give the same reply.
                if (!trigger(player, skill)) {
                    out.say("voice.hi").say("reply.jikkou_fuka").arg(nameLabel(skill))
                            .text("greatsage.voice.jikkou_fuka");
                    break;
                }
                out.say("voice.ryo").say("reply.jikkou").arg(nameLabel(skill))
                        .text("greatsage.voice.jikkou");
            }

            case "skill_state" -> {
                final ManasSkillInstance skill = find(player, argument);
                if (skill == null) {
                    out.say("voice.hi").say("voice.mishutoku").arg(argument)
                            .text("greatsage.voice.mishutoku");
                    break;
                }
                // The name argument is added before yesNo, so it fills the first placeholder of
                // the yes or no subtitle.
                out.arg(nameLabel(skill));
                yesNo(out, skill.isToggled());
            }

            case "battle_mode", "battle_mode_off" -> {
                final boolean entree = "battle_mode".equals(command);
                // The count returned by BattleMode.set is spoken, and the spoken argument is
                // passed to it unchanged.
                final int touches = BattleMode.set(player, entree, argument);
                out.say("voice.ryo")
                        .value(entree ? "reply.sentou_kaishi" : "reply.sentou_kaijo", touches)
                        .text(entree ? "greatsage.voice.battle_on" : "greatsage.voice.battle_off");
            }

            // Ce qui tourne s'interrompt d'abord : le mode combat, puis l'analyse.
            case "stop" -> {
                // Only the first running thing is stopped per command. An active battle mode ends
                // before any analysis is touched, so a second stop is needed to cancel an
                // analysis.
                if (BattleMode.active(player)) {
                    int touches = BattleMode.set(player, false, "");
                    out.say("voice.ryo").value("reply.sentou_kaijo", touches)
                            .text("greatsage.voice.battle_off");
                } else if (!AnalysisManager.analysedSkills(player).isEmpty()) {
                    AnalysisManager.cancel(player);
                    out.say("voice.ryo").say("reply.kaiseki_chuudan")
                            .text("greatsage.voice.kaiseki_chuudan");
                } else {
                    out.say("voice.ryo").say("reply.ryoukai").text("greatsage.voice.ryoukai");
                }
            }

            case "toggle_all_off" -> {
                int touches = 0;
                for (final ManasSkillInstance it : ownedSkills(player)) {
                    // Only skills actually switched off are counted. The reply reuses the
                    // battle-off frame and subtitle.
                    if (it.isToggled() && setToggled(player, it, false)) {
                        touches++;
                    }
                }
                out.say("voice.ryo").value("reply.sentou_kaijo", touches)
                        .text("greatsage.voice.battle_off");
            }

            case "list_skills", "list_unique", "list_ultimate", "list_resistance",
                    "list_intrinsic", "list_extra", "list_common" -> {

                // list_skills gets an empty tier, which matches every owned skill. The other
                // commands strip 'list_' to get a tier such as 'unique', which is compared with
                // the lower-case type from tierOf.
                final String tiers = command.equals("list_skills") ? "" : command.substring("list_".length());
                // Cinq noms au plus sont dits ; le compte écrit est complet.
                final List<ManasSkillInstance> filtrees = new ArrayList<>();
                for (final ManasSkillInstance it : ownedSkills(player)) {
                    if (tiers.isEmpty() || tiers.equals(tierOf(it))) {
                        filtrees.add(it);
                    }
                }
                if (filtrees.isEmpty()) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                out.say("voice.koku").say("reply.rekkyo");
                int lu = 0;
                final StringBuilder ecrit = new StringBuilder();
                for (final ManasSkillInstance it : filtrees) {
                    // The written name list stops at the same five as the spoken clips. Only the
                    // count argument covers the whole filtered list.
                    if (lu >= 5) {
                        break;
                    }
                    final String clip = clipFor(it.getSkillId());
                    if (clip != null) {
                        out.say(clip);
                    }
                    if (ecrit.length() > 0) {
                        ecrit.append(", ");
                    }
                    ecrit.append(name(it));
                    lu++;
                }
                // The count goes first and the names second, so seven unique skills give the
                // arguments '7' and five names.
                out.say("num.desu").arg(String.valueOf(filtrees.size())).arg(ecrit.toString())
                        .text("greatsage.voice.rekkyo");
            }

            // --- Évolution de race -------------------------------------------------------

            case "can_evolve", "next_evolution", "evolution_gap", "evolve_first" -> {
                // Only the first listed evolution is used by every command in this case.
                final List<?> suivantes = nextEvolutions(player);
                if (suivantes.isEmpty()) {
                    out.say("voice.hi").say("reply.shinka_fuka").text("greatsage.voice.shinka_fuka");
                    break;
                }
                final Object premiere = suivantes.get(0);
                final String nom = raceName(premiere);
                if ("next_evolution".equals(command)) {
                    out.say("voice.koku").say("reply.tsugi_no_shuzoku").say("num.desu")
                            .arg(nom)
                            .text("greatsage.voice.tsugi_no_shuzoku");
                } else {
                    // Progress is a fraction, and 1 or more means ready. Below that, 0.4 is spoken
                    // as 40 percent with the race name written first. evolve_first ignores the
                    // value and always gives the same recommendation.
                    final float gap = evolutionProgress(player, premiere);
                    if ("evolve_first".equals(command)) {
                        out.say("voice.kai").say("reply.suishou_shinka")
                                .text("greatsage.voice.suishou_shinka");
                    } else if (gap >= 1f) {
                        out.say("voice.ze").say("reply.shinka_kanou")
                                .text("greatsage.voice.shinka_kanou");
                    } else {
                        out.say("voice.koku")
                                .arg(nom)
                                .percent("reply.fusoku_ryou", gap * 100)
                                .text("greatsage.voice.evolution_gap");
                    }
                }
            }

            case "evolution_needs" -> {
                final List<?> suivantes = nextEvolutions(player);
                if (suivantes.isEmpty()) {
                    out.say("voice.hi").say("reply.shinka_fuka").text("greatsage.voice.shinka_fuka");
                    break;
                }
                // Only the first evolution's name is written.
                out.say("voice.koku").say("reply.shinka_jouken").say("num.desu")
                        .arg(raceName(suivantes.get(0)))
                        .text("greatsage.voice.shinka_jouken");
            }

            case "attack" -> out.say("voice.koku")
                    .value("reply.kougeki", player.getAttributeValue(Attributes.ATTACK_DAMAGE))
                    .text("greatsage.voice.kougeki");

            // The movement speed attribute times 100, so the vanilla base of 0.1 reads 10.
            case "speed" -> out.say("voice.koku")
                    .value("reply.sokudo", player.getAttributeValue(Attributes.MOVEMENT_SPEED) * 100.0)
                    .text("greatsage.voice.sokudo");

            // Both commands list every active effect by display name. They differ only in the
            // frame clip and share one subtitle key.
            case "poisoned", "effects" -> {
                final var effets = player.getActiveEffects();
                if (effets.isEmpty()) {
                    out.say("voice.hi").say("reply.futsuu").text("greatsage.voice.futsuu");
                    break;
                }
                // La liste s'écrit ; elle ne se dit pas à voix haute.
                final StringBuilder liste = new StringBuilder();
                for (final var effet : effets) {
                    if (liste.length() > 0) liste.append(", ");
                    liste.append(effet.getEffect().value().getDisplayName().getString());
                }
                out.say("voice.koku").say("effects".equals(command) ? "reply.joutai_ichiran" : "reply.joutai_ijou")
                        .say("num.desu").arg(liste.toString())
                        .text("greatsage.voice.joutai_ijou");
            }

            // --- Stockage spatial et inventaire --------------------------------------------

            case "stomach_list" -> {
                // butin holds the non-empty stacks of every readable storage, in storageSkills
                // order. At most six are written as 'count x name', while the first argument is
                // the full number of stacks.
                final List<ItemStack> butin = storedItems(player);
                if (butin.isEmpty()) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                final StringBuilder inventaire = new StringBuilder();
                int montre = 0;
                for (final ItemStack pile : butin) {
                    if (montre >= 6) break;
                    if (inventaire.length() > 0) inventaire.append(", ");
                    inventaire.append(pile.getCount()).append("x ").append(pile.getHoverName().getString());
                    montre++;
                }
                out.say("voice.koku").say("reply.rekkyo").say("num.desu")
                        .arg(String.valueOf(butin.size())).arg(inventaire.toString())
                        .text("greatsage.voice.rekkyo");
            }

            case "stomach_fill", "stomach_left" -> {
                // Used space is the number of non-empty stacks, not items, and capacity is the
                // total slot count across storages. With 10 of 48 slots filled, stomach_left
                // speaks 38, and both commands write 48.
                final int utilise = storedItems(player).size();
                final int capacite = storageSize(player);
                // Zero capacity means the player has no readable storage, which gives the
                // not-applicable reply.
                if (capacite <= 0) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                final boolean restant = "stomach_left".equals(command);
                out.say("voice.koku")
                        .value(restant ? "reply.zanryou" : "reply.youryou", restant ? capacite - utilise : utilise)
                        .arg(String.valueOf(capacite))
                        .text(restant ? "greatsage.voice.zanryou" : "greatsage.voice.youryou");
            }

            case "stomach_has", "item_count" -> {
                // Le stockage spatial puis l'inventaire ; le nom cherché passe avant la quantité.
                int trouves = 0;
                for (final ItemStack pile : storedItems(player)) {
                    // Stack sizes are summed, first from storage, then from the main inventory
                    // list. matches is loose, so 'iron' counts iron ingots and iron ore alike.
                    if (matches(pile, argument)) trouves += pile.getCount();
                }
                for (final ItemStack pile : player.getInventory().items) {
                    if (matches(pile, argument)) trouves += pile.getCount();
                }
                out.say("voice.koku").arg(argument)
                        .value("reply.suuryou", trouves)
                        .text("greatsage.voice.suuryou");
            }

            case "stomach_take" -> {
                // The returned string is the storage skill's name, written after the requested
                // item name.
                final String source = takeFromStorage(player, argument);
                if (source == null) {
                    out.say("voice.hi").say("reply.gaitou_nashi")
                            .text("greatsage.voice.gaitou_nashi");
                } else {
                    out.say("voice.ryo").say("reply.toridashi_kanryou").arg(argument).arg(source)
                            .text("greatsage.voice.toridashi_kanryou");
                }
            }

            case "stomach_store" -> {
                final ItemStack main = player.getMainHandItem();
                // Read before storeItem, which empties the main hand on success.
                final String nomMain = main.getHoverName().getString();
                // An empty hand skips storeItem and takes the failure branch.
                final String receptacle = main.isEmpty() ? null : storeItem(player, main);
                if (receptacle == null) {
                    out.say("voice.hi").say("reply.jikkou_fuka").arg(nomMain)
                            .text("greatsage.voice.jikkou_fuka");
                } else {
                    out.say("voice.ryo").say("reply.shuunou_kanryou").arg(nomMain).arg(receptacle)
                            .text("greatsage.voice.shuunou_kanryou");
                }
            }

            case "free_slots" -> {
                int vides = 0;
                // Main inventory list only, hotbar included, without armour or offhand.
                for (final ItemStack pile : player.getInventory().items) {
                    if (pile.isEmpty()) vides++;
                }
                out.say("voice.koku").value("reply.kuuseki", vides)
                        .text("greatsage.voice.kuuseki");
            }

            case "have_food" -> {
                // Le nom d'abord, le oui-non ensuite.
                ItemStack manger = null;
                for (final ItemStack pile : player.getInventory().items) {
                    // The first stack with a FOOD component is taken, in slot order. The name
                    // argument precedes yesNo so it fills the first placeholder.
                    if (!pile.isEmpty() && pile.has(DataComponents.FOOD)) {
                        manger = pile;
                        break;
                    }
                }
                out.arg(manger == null ? "" : manger.getHoverName().getString());
                yesNo(out, manger != null);
            }

            case "best_weapon", "best_pickaxe", "best_item", "better_tool" -> {
                // better_tool rates pickaxes exactly like best_pickaxe but uses another frame and
                // subtitle. best_item rates every stack by rarity.
                final ItemStack choix = bestTool(player, "better_tool".equals(command) ? "best_pickaxe" : command);
                if (choix == null) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                final boolean meilleur = "better_tool".equals(command);
                out.say(meilleur ? "voice.kai" : "voice.koku")
                        .say(meilleur ? "reply.kouhosha_ari" : "reply.saiteki").say("num.desu")
                        .arg(label(choix.getHoverName()))
                        .text(meilleur ? "greatsage.voice.kouhosha_ari" : "greatsage.voice.saiteki");
            }

            case "identify_item", "item_value" -> {
                final ItemStack main = player.getMainHandItem();
                if (main.isEmpty()) {
                    out.say("voice.hi").say("reply.taishou_nashi").text("greatsage.voice.taishou_nashi");
                    break;
                }
                if ("item_value".equals(command)) {
                    // Any rarity past the first enum constant counts as valuable.
                    final boolean rare = main.getRarity().ordinal() > 0;
                    out.say(rare ? "voice.ze" : "voice.hi")
                            .say(rare ? "reply.kachi_ari" : "reply.kachi_nashi")
                            .arg(label(main.getHoverName()))
                            .text(rare ? "greatsage.voice.kachi_ari" : "greatsage.voice.kachi_nashi");
                } else {
                    // Le nom et le nombre s'écrivent ; ils ne se disent pas.
                    out.say("voice.koku").say("reply.setsumei").say("num.desu")
                            .arg(label(main.getHoverName()))
                            .arg(String.valueOf(main.getCount()))
                            .text("greatsage.voice.setsumei_item");
                }
            }

            case "can_craft", "craft_needs" -> {
                final List<String> manquants = missingIngredients(player, argument);
                // null means no recipe result matched the name, while an empty list means every
                // ingredient was found.
                if (manquants == null) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                if (manquants.isEmpty()) {
                    out.say("voice.ze").say("reply.sakusei_kanou").arg(argument)
                            .text("greatsage.voice.sakusei_kanou");
                } else {
                    out.say("voice.hi").say("reply.fusoku_zairyou").say("num.desu")
                            .arg(String.join(", ", manquants))
                            .text("greatsage.voice.fusoku_zairyou");
                }
            }

            case "find_ore", "find_diamond", "find_iron", "find_gold", "find_magisteel", "find_lava", "find_water", "find_cave" -> {
                // Searches a cube of SEARCH_REACH around the player and returns the closest match,
                // or null.
                final BlockPos trouve = search(player, command);
                if (trouve == null) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                final String frame = switch (command) {
                    case "find_lava" -> "reply.netsugen_ari";
                    case "find_water" -> "reply.suigen_ari";
                    case "find_cave" -> "reply.kuudou_ari";
                    default -> "reply.koumyaku_ari";
                };
                // The distance is straight-line from the player's block. bearing writes the
                // dominant direction as a word key.
                out.say("voice.koku").say(frame)
                        .value("reply.kyori", Math.sqrt(player.blockPosition().distSqr(trouve)))
                        .arg(bearing(player, trouve))
                        .text("greatsage.voice.found_at");
            }

            case "protect" -> {
                // Active chaque barrière possédée, puis met un bouclier en main gauche s'il y en a un.
                int armures = 0;
                for (final ManasSkillInstance it : ownedSkills(player)) {
                    if (isBarrier(player, it) && setToggled(player, it, true)) {
                        armures++;
                    }
                }
                final boolean ecu = equipShield(player);
                // A shield already in the offhand counts as success. Barriers that were already on
                // are not counted, because setToggled returns false for them.
                if (armures == 0 && !ecu) {
                    out.say("voice.hi").say("reply.jikkou_fuka").arg("")
                            .text("greatsage.voice.protect_none");
                } else {
                    out.say("voice.ryo")
                            .value("reply.shugo_tenkai", armures)
                            .arg(ecu ? "@greatsage.word.yes" : "@greatsage.word.no")
                            .text("greatsage.voice.protect");
                }
            }

            case "heal" -> {
                // Le premier remède de l'inventaire sans effet nuisible.
                final int index = findRemedy(player);
                if (index < 0) {
                    out.say("voice.hi").say("reply.chiyu_shudan_nashi")
                            .text("greatsage.voice.heal_none");
                } else {
                    // consume uses the item through its normal finish-using path, so its effect
                    // applies and any leftover stays in the slot.
                    final String nom = consume(player, index);
                    out.say("voice.ryo").say("reply.chiyu").arg(nom)
                            .text("greatsage.voice.heal");
                }
            }

            case "find_village", "find_labyrinth" -> {
                out.say("voice.hi").say("reply.kanshou_kyohi")
                        .text("greatsage.voice.refuse_cheat");
            }

            case "is_demon_lord", "is_hero" -> {
                // Déduit du chemin de l'id de race.
                final ResourceLocation race = raceId(player);
                final String vu = race == null ? "" : race.getPath();
                // Both answers test substrings of the race id path, so any race whose path
                // contains the word answers yes.
                yesNo(out, "is_hero".equals(command) ? vu.contains("hero")
                        : vu.contains("demon_lord") || vu.contains("demonlord"));
            }

            case "last_learned" -> {
                // L'ordre d'apprentissage n'est pas connu : on répond avec la capacité de plus haut rang.
                final ManasSkillInstance phare = rarest(player);
                if (phare == null) {
                    break;
                }
                out.say("voice.kai")
                        .named("reply.chokuzen", clipFor(phare.getSkillId()), name(phare))
                        .text("greatsage.voice.chokuzen");
            }

            case "what_skill", "skill_effect" -> {
                // An unknown name adds nothing and leaves handle's fallback.
                final Skill competence = lookup(argument);
                if (competence == null) {
                    break;
                }
                // Nom et type seulement.
                out.say("voice.kai").say("reply.setsumei").say("num.desu")
                        .arg(label(competence.getName()))
                        .arg(competence.getType() == null ? "?" : competence.getType().getSerializedName())
                        .text("greatsage.voice.setsumei_skill");
            }

            case "can_learn" -> {
                final Skill competence = lookup(argument);
                if (competence == null) {
                    break;
                }
                // Possible tant qu'on ne la possède pas déjà.
                final boolean deja = find(player, argument) != null;
                out.say(deja ? "voice.hi" : "voice.kai")
                        .say(deja ? "reply.shutoku_fuka" : "reply.shutoku_kanou")
                        .arg(label(competence.getName()))
                        .text(deja ? "greatsage.voice.shutoku_fuka" : "greatsage.voice.shutoku_kanou");
            }

            case "unused_skills", "race_skills" -> {
                // Dormante = maîtrise nulle.
                final List<ManasSkillInstance> dormantes = new ArrayList<>();
                for (final ManasSkillInstance it : ownedSkills(player)) {
                    // Dormant means mastery at or below 0. Only the count and the first dormant
                    // skill's name are reported, and race_skills gives the same answer.
                    if (it.getMastery() <= 0) {
                        dormantes.add(it);
                    }
                }
                if (dormantes.isEmpty()) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                out.say("voice.kai").value("reply.rekkyo", dormantes.size())
                        .arg(nameLabel(dormantes.get(0)))
                        .text("greatsage.voice.idle_skills");
            }

            // --- Progression -------------------------------------------------------------
            case "growth_points" -> out.say("voice.kai")
                    .value("reply.pointo", SageProgress.points(player))
                    .text("greatsage.voice.pointo");

            case "growth_level" -> {
                final int dankai = SageProgress.level(player);
                out.say("voice.kai").value("reply.dankai", dankai);
                if (dankai >= SageProgress.MAX_LEVEL) {
                    // Au niveau maximal, pas de reste d'expérience à annoncer.
                    out.say("reply.gakushuu_kanryou").text("greatsage.voice.dankai_max");
                } else {
                    // L'expérience qui manque jusqu'au niveau suivant.
                    final int dankaiActuel = SageProgress.xpForLevel(dankai);
                    final int prochain = SageProgress.xpForLevel(dankai + 1);
                    // The remainder is the next threshold minus the current xp, with current xp
                    // floored at this level's threshold. With thresholds 100 and 250, 180 xp
                    // leaves 70, and 60 xp leaves 150.
                    final int nokori = prochain - Math.max(dankaiActuel, SageProgress.xp(player));
                    out.value("reply.nokori_keiken", nokori)
                            .text("greatsage.voice.dankai");
                }
            }

            case "analysis_progress", "analysis_target" -> {
                // A LinkedHashMap keeps insertion order, so the first key is the entry
                // analysis_target reports.
                final LinkedHashMap<String, Double> enCours = AnalysisManager.progressBySkill(player);
                if (enCours.isEmpty()) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                if ("analysis_target".equals(command)) {
                    // seulement la première de la liste.
                    final String tete = enCours.keySet().iterator().next();
                    out.say("voice.kai").say("reply.kaiseki_taishou").say("num.desu")
                            .arg(path(tete))
                            .text("greatsage.voice.kaiseki_taishou");
                } else {
                    // Chaque analyse est dite avec son pourcentage ; la ligne écrite complète
                    // passe en premier argument.
                    final StringBuilder fragments = new StringBuilder();
                    out.say("voice.kai");
                    for (final var it : enCours.entrySet()) {
                        final String nom = path(it.getKey());
                        if (fragments.length() > 0) fragments.append(" \u00b7 ");
                        // Values are fractions, so 0.42 is written as '42%'. Entries are joined
                        // with a middle dot.
                        fragments.append(nom).append(' ').append(Math.round(it.getValue() * 100)).append('%');
                        final ResourceLocation rid = ResourceLocation.tryParse(it.getKey());
                        // Each entry speaks its skill clip from the id path; an id that does not
                        // parse falls back to a generic clip.
                        out.say(rid == null ? "reply.kaiseki_taishou" : "skill." + rid.getPath());
                        out.percent("reply.shinchoku", it.getValue() * 100);
                    }
                    // percent() already appended one written percentage per entry, so inserting at
                    // index 0 puts the joined line ahead of them.
                    out.args.add(0, fragments.toString());
                    out.text("greatsage.voice.shinchoku_all");
                }
            }

            case "analyse_weakest", "analysis_advice", "skill_advice", "advice", "food_advice" -> {
                // La première capacité non maîtrisée, résistances exclues.
                final ManasSkillInstance candidate = ownedSkills(player).stream()
                        .filter(it -> !it.isMastered(player) && !"resistance".equals(tierOf(it)))
                        .findFirst().orElse(null);
                if (candidate == null) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                out.say("voice.kai")
                        .named("reply.suishou", clipFor(candidate.getSkillId()), name(candidate))
                        .text("greatsage.voice.suishou");
            }

            case "target_skills" -> withTarget(player, targetId, out, cible -> {
                final List<String> maitrisees = new ArrayList<>();
                // Reads the target's own learned skills and keeps only mastered Tensura skills.
                for (final ManasSkillInstance it : SkillAPI.getSkillsFrom(cible).getLearnedSkills()) {
                    if (it.getSkill() instanceof Skill competence && it.isMastered(cible)) {
                        maitrisees.add(competence.getName().getString());
                    }
                }
                if (maitrisees.isEmpty()) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    // return leaves only the lambda; withTarget and the switch end right after it.
                    return;
                }
                // Cinq noms écrits au plus ; le compte est complet.
                out.say("voice.kai").value("reply.rekkyo", maitrisees.size())
                        .arg(String.join(", ", maitrisees.subList(0, Math.min(5, maitrisees.size()))))
                        .text("greatsage.voice.rekkyo");
            });

            case "target_awakened" -> withTarget(player, targetId, out, cible -> {
                final ResourceLocation race = raceId(cible);
                // Awakened means the race path contains 'demon_lord'; a target without a race
                // answers no.
                yesNo(out, race != null && race.getPath().contains("demon_lord"));
            });

            case "one_shot" -> withTarget(player, targetId, out,
                    cible -> yesNo(out, EnergyHelper.getMaxEP(cible) > EnergyHelper.getMaxEP(player) * 3));

            case "winning" -> withTarget(player, targetId, out, cible -> {
                // Compares health fractions, not absolute health. 10 of 20 is 0.5 against 30 of 40
                // at 0.75, which gives the losing reply; a tie counts as winning.
                final boolean gagnant = player.getHealth() / player.getMaxHealth()
                        >= cible.getHealth() / cible.getMaxHealth();
                out.say(gagnant ? "voice.ze" : "voice.hi")
                        .say(gagnant ? "reply.yuui" : "reply.retsui")
                        .text(gagnant ? "greatsage.voice.yuui" : "greatsage.voice.retsui");
            });

            case "survival_time" -> withTarget(player, targetId, out, cible -> {
                // Estimation : la vie × 20, divisée par l'EP de la cible.
                final double duree = (player.getHealth() * 20.0) / Math.max(1, EnergyHelper.getMaxEP(cible));
                out.say("voice.koku").value("reply.seizon_jikan", duree)
                        .text("greatsage.voice.seizon_jikan");
            });

            // The target's attack damage attribute, spoken as is.
            case "incoming_damage" -> withTarget(player, targetId, out, cible -> out.say("voice.koku")
                    .value("reply.souteki_higai", cible.getAttributeValue(Attributes.ATTACK_DAMAGE))
                    .text("greatsage.voice.souteki_higai"));

            case "target_weakness" -> withTarget(player, targetId, out, cible -> out.say("voice.kai")
                    .say("reply.jakuten").say("num.desu")
                    .arg(cible.fireImmune() ? "@greatsage.word.not_fire" : "@greatsage.word.fire")
                    .text("greatsage.voice.jakuten"));

            case "can_predate", "predate_gain" -> withTarget(player, targetId, out, cible -> {
                // The target must have strictly less maximum EP than the player.
                final boolean proie = EnergyHelper.getMaxEP(cible) < EnergyHelper.getMaxEP(player);
                out.say(proie ? "voice.ze" : "voice.hi")
                        .say(proie ? "reply.hoshoku_kanou" : "reply.hoshoku_fuka")
                        .text(proie ? "greatsage.voice.hoshoku_kanou" : "greatsage.voice.hoshoku_fuka");
            });

            case "followed" -> {
                // Same test as behind_me, with its own warning clip and subtitle.
                final LivingEntity suiveur = behind(player);
                out.say(suiveur == null ? "voice.hi" : "voice.koku")
                        .say(suiveur == null ? "reply.kiken_nashi" : "reply.tsuiseki_ari")
                        .text(suiveur == null ? "greatsage.voice.kiken_nashi" : "greatsage.voice.tsuiseki_ari");
            }

            case "should_run" -> withTarget(player, targetId, out, cible -> {
                // Running is advised only when the target's maximum EP is strictly higher; equal
                // EP answers no need.
                final boolean fuir = EnergyHelper.getMaxEP(cible) > EnergyHelper.getMaxEP(player);
                out.say(fuir ? "voice.koku" : "voice.hi")
                        .say(fuir ? "reply.tettai_suishou" : "reply.hitsuyou_nashi")
                        .text(fuir ? "greatsage.voice.tettai_suishou" : "greatsage.voice.hitsuyou_nashi");
            });

            // The biome key becomes '@biome.namespace.path' for the client; a biome without a key
            // writes '?'.
            case "biome" -> out.say("voice.kai").say("reply.baiomu").say("num.desu")
                    .arg(player.level().getBiome(player.blockPosition()).unwrapKey()
                            .map(k -> "@biome." + k.location().getNamespace() + "." + k.location().getPath())
                            .orElse("?"))
                    .text("greatsage.voice.baiomu");

            case "will_storm" -> yesNo(out, player.level().isThundering());

            case "spawn_distance" -> {
                // The personal respawn point when one is set, otherwise the level's shared spawn.
                final BlockPos spawn = player.getRespawnPosition() != null
                        ? player.getRespawnPosition() : player.level().getSharedSpawnPos();
                out.say("voice.koku").value("reply.kyori", Math.sqrt(player.blockPosition().distSqr(spawn)))
                        .text("greatsage.voice.kyori");
            }

            case "drop_below", "fall_safe" -> {
                // Le vide sous les pieds, compté jusqu'à 32 blocs ; moins de 4, c'est sans danger.
                yesNo(out, airBelow(player, player.blockPosition().below()) < 4);
            }

            case "safe_to_sleep", "good_build_spot" -> {
                // Sûr = personne alentour et une lumière supérieure à 7.
                final boolean sur = strongestNearby(player) == null
                        && player.level().getMaxLocalRawBrightness(player.blockPosition()) > 7;
                out.say(sur ? "voice.ze" : "voice.hi")
                        .say(sur ? "reply.futsuu" : "reply.futekisetsu")
                        .text(sur ? "greatsage.voice.futsuu" : "greatsage.voice.futekisetsu");
            }

            case "equip_best" -> {
                // Zero means no better piece was found for any slot.
                final int changes = equipBestArmour(player);
                if (changes == 0) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                } else {
                    out.say("voice.ryo").value("reply.souchaku_kanryou", changes)
                            .text("greatsage.voice.souchaku_armour");
                }
            }

            // --- Tri de l'inventaire -----------------------------------------------------

            case "sort_inventory", "sort_by_type" -> tidy(player, out, Order.TYPE);

            // The three sort orders go through the same tidy routine and differ only in the
            // comparator.
            case "sort_by_name" -> tidy(player, out, Order.NAME);

            case "sort_by_count" -> tidy(player, out, Order.COUNT);

            case "drop_item" -> {
                final ItemStack main = player.getMainHandItem();
                if (main.isEmpty()) {
                    out.say("voice.hi").say("reply.taishou_nashi").text("greatsage.voice.taishou_nashi");
                    break;
                }
                final String nomMain = main.getHoverName().getString();
                // A copy is dropped and the hand is then cleared, so the dropped item does not
                // share the stack object that was in the hand.
                player.drop(main.copy(), false);
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                out.say("voice.ryo").say("reply.haiki_kanryou").arg(nomMain)
                        .text("greatsage.voice.haiki_kanryou");
            }

            // Fixed refusal: nothing is repaired and the empty argument keeps the subtitle shape.
            case "repair" -> {
                out.say("voice.hi").say("reply.jikkou_fuka").arg("")
                        .text("greatsage.voice.repair_none");
            }

            // Fixed not-applicable reply; nothing is looked up.
            case "lost_items" -> {
                out.say("voice.hi").say("reply.gaitou_nashi")
                        .text("greatsage.voice.gaitou_nashi");
            }

            case "eat" -> {
                // La première nourriture sans effet nuisible.
                int slot = -1;
                for (int i = 0; i < player.getInventory().items.size(); i++) {
                    final ItemStack pile = player.getInventory().items.get(i);
                    // harmful only inspects potion contents, so most food passes. The first
                    // passing stack in slot order is eaten.
                    if (!pile.isEmpty() && pile.has(DataComponents.FOOD) && !harmful(pile)) {
                        slot = i;
                        break;
                    }
                }
                if (slot < 0) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                final String nom = consume(player, slot);
                // Reuses the heal subtitle with the eaten item's name.
                out.say("voice.ryo").say("reply.jikkou").arg(nom).text("greatsage.voice.heal");
            }

            case "craft" -> {
                // Ne fabrique rien : vérifie seulement les ingrédients.
                final List<String> manque = missingIngredients(player, argument);
                if (manque == null) {
                    out.say("voice.hi").say("reply.gaitou_nashi").text("greatsage.voice.gaitou_nashi");
                    break;
                }
                if (!manque.isEmpty()) {
                    out.say("voice.hi").say("reply.zairyou_fusoku").say("num.desu")
                            .arg(String.join(", ", manque))
                            .text("greatsage.voice.fusoku_zairyou");
                    break;
                }
                out.say("voice.ze").say("reply.sakusei_kanou").arg(argument)
                        .text("greatsage.voice.sakusei_kanou");
            }

            case "what_killed_me" -> {
                // The message id of the last damage source is written unchanged. No source gives
                // an empty id, and an empty id gives the no-information reply.
                final String mort = player.getLastDamageSource() == null
                        ? "" : player.getLastDamageSource().getMsgId();
                if (mort.isEmpty()) {
                    out.say("voice.hi").say("reply.jouhou_nashi").text("greatsage.voice.jouhou_nashi");
                    break;
                }
                out.say("voice.kai").say("reply.shiin").say("num.desu").arg(mort)
                        .text("greatsage.voice.shiin");
            }

            // An unknown command adds nothing, which leads to handle's no-information reply.
            default -> { }
        }
    }

    // --- Outils ----------------------------------------------------------------------

    /**
     * Bascule la capacité si elle le permet et n'est pas déjà dans l'état voulu, puis la synchronise.
     */
    private static boolean setToggled(final ServerPlayer player, final ManasSkillInstance skill, final boolean active) {
        // Nothing changes when the skill cannot toggle or is already in the wanted state. Callers
        // count only true results, so skills that were already in that state are never counted.
        if (!skill.canBeToggled(player) || skill.isToggled() == active) {
            return false;
        }
        // The flag is set before the on or off hook runs, so the hook sees the new state;
        // updateSkill comes last, after both.
        skill.setToggled(active);
        if (active) {
            skill.onToggleOn(player);
        } else {
            skill.onToggleOff(player);
        }
        SkillAPI.getSkillsFrom(player).updateSkill(skill, true);
        return true;
    }

    /** Un appui puis un relâchement, si la capacité est prête. */
    private static boolean trigger(final ServerPlayer player, final ManasSkillInstance skill) {
        try {
            // Cooldown and activation are checked for mode 0 only. Press then release with zero
            // arguments is a single tap, and any throw from the skill is reported as failure.
            if (skill.onCoolDown(0) || !skill.canActivateSkill(player, 0)) {
                return false;
            }
            skill.onPressed(player, 0, 0);
            skill.onRelease(player, 0, 0, 0);
            SkillAPI.getSkillsFrom(player).updateSkill(skill, true);
            return true;
        } catch (final Throwable trace) {
            return false;
        }
    }

    /**
     * Le type de la capacité en minuscules (unique, ultimate…), ou vide.
     */
    static String tierOf(final ManasSkillInstance skill) {
        // Also used as the tier filter for list commands and to exclude resistances in the advice
        // commands.
        return skill.getSkill() instanceof Skill competence && competence.getType() != null
                ? competence.getType().getSerializedName().toLowerCase(Locale.ROOT) : "";
    }

    // --- Évolution de race ----------------------------------------------------------------

    @SuppressWarnings("unchecked")
    static List<?> nextEvolutions(final ServerPlayer player) {
        // A missing race or any runtime failure yields an empty list, which every caller treats as
        // unable to evolve.
        try {
            final ManasRaceInstance instance = RaceAPI.getRaceFrom(player).getRace().orElse(null);
            if (instance == null || instance.getRace() == null) {
                return List.of();
            }
            return instance.getRace().getNextEvolutions(instance, player);
        } catch (final RuntimeException absent) {
            return List.of();
        }
    }

    static float evolutionProgress(final ServerPlayer player, final Object race) {
        // race comes from nextEvolutions as an Object. If it is not a ManasRace the cast throws a
        // ClassCastException, a RuntimeException, so the catch turns it into 0.
        try {
            final ManasRaceInstance instance = RaceAPI.getRaceFrom(player).getRace().orElse(null);
            if (instance == null || instance.getRace() == null) {
                return 0.0F;
            }
            return instance.getRace().getEvolutionProgress(instance, player, (ManasRace) race);
        } catch (final RuntimeException absent) {
            return 0.0F;
        }
    }

    private static String raceName(final Object race) {
        // Falls back to the object's string form when it is not a ManasRace.
        return race instanceof ManasRace espece ? espece.getName().getString() : String.valueOf(race);
    }

    // --- Stockage spatial ------------------------------------------------------------

    private static List<SpatialStorageContainer> storages(final ServerPlayer player) {
        // One container per storage skill, in storageSkills order. A null container or one that
        // throws is skipped, so sizes and contents reflect only readable storages.
        final List<SpatialStorageContainer> out = new ArrayList<>();
        for (final ManasSkillInstance skill : storageSkills(player)) {
            if (skill.getSkill() instanceof ISpatialStorage technique) {
                try {
                    final SpatialStorageContainer box = technique.getSpatialStorage(skill, player.registryAccess());
                    if (box != null) {
                        out.add(box);
                    }
                } catch (final RuntimeException broken) {
                    // Un stockage illisible est simplement sauté.
                }
            }
        }
        return out;
    }

    /**
     * Tes capacités de stockage : Grande Sagesse, Raphael et Ciel sont écartées ; Predator et
     * Gluttony passent en premier, les autres ensuite.
     */
    private static List<ManasSkillInstance> storageSkills(final ServerPlayer player) {
        // Two lists keep the priority: the two favoured names go to out, the rest to autres, which
        // is appended last. Order within each list follows the learned-skill list.
        final List<ManasSkillInstance> out = new ArrayList<>();
        final List<ManasSkillInstance> autres = new ArrayList<>();
        for (final ManasSkillInstance it : ownedSkills(player)) {
            if (!(it.getSkill() instanceof ISpatialStorage)) {
                continue;
            }
            final String nom = plain(name(it));
            // Names are compared in their plain lower-case form, so any skill whose displayed name
            // contains one of the three excluded words is never used as storage.
            if (nom.contains("great sage") || nom.contains("raphael") || nom.contains("ciel")) {
                continue;
            }
            if (nom.contains("predator") || nom.contains("gluttony")) {
                out.add(it);
            } else {
                autres.add(it);
            }
        }
        out.addAll(autres);
        return out;
    }

    static List<ItemStack> storedItems(final ServerPlayer player) {
        final List<ItemStack> out = new ArrayList<>();
        // Empty slots are skipped, so the list size counts occupied slots across all storages.
        for (final SpatialStorageContainer box : storages(player)) {
            for (int slot = 0; slot < box.getContainerSize(); slot++) {
                final ItemStack pile = box.getItem(slot);
                if (!pile.isEmpty()) {
                    out.add(pile);
                }
            }
        }
        return out;
    }

    static int storageSize(final ServerPlayer player) {
        int out = 0;
        for (final SpatialStorageContainer box : storages(player)) {
            // Sum of slot counts of readable storages; 0 when the player has none.
            out += box.getContainerSize();
        }
        return out;
    }

    /**
     * Retire la première pile qui correspond au nom dit et la donne au joueur (au sol si le sac est plein).
     *
     * @return le nom de la capacité de stockage, ou {@code null} si rien n'a été pris
     */
    @Nullable
    private static String takeFromStorage(final ServerPlayer player, final String spoken) {
        // Stops at the first matching stack across all storages in priority order.
        for (final ManasSkillInstance skill : storageSkills(player)) {
            if (!(skill.getSkill() instanceof ISpatialStorage technique)) {
                continue;
            }
            try {
                final SpatialStorageContainer box = technique.getSpatialStorage(skill, player.registryAccess());
                if (box == null) {
                    continue;
                }
                for (int slot = 0; slot < box.getContainerSize(); slot++) {
                    final ItemStack pile = box.getItem(slot);
                    if (pile.isEmpty() || !matches(pile, spoken)) {
                        continue;
                    }
                    // The whole stack in the slot is removed, whatever its count.
                    final ItemStack pris = box.removeItemNoUpdate(slot);
                    // The container is saved back through the skill before the item is handed out
                    // and the skill is updated.
                    technique.saveContainer(skill, player, box);
                    // add returns false when the stack does not fully fit, and the rest is dropped
                    // at the player's feet.
                    if (!player.getInventory().add(pris)) {
                        player.drop(pris, false);
                    }
                    SkillAPI.getSkillsFrom(player).updateSkill(skill, true);
                    return name(skill);
                }
            } catch (final RuntimeException broken) {
                // Stockage illisible : on passe au suivant.
            }
        }
        return null;
    }

    /**
     * Range la pile dans le premier stockage qui l'accepte et vide la main principale.
     *
     * @return le nom de la capacité de stockage, ou {@code null}
     */
    @Nullable
    private static String storeItem(final ServerPlayer player, final ItemStack stack) {
        // Storages are tried in priority order until one accepts the stack.
        for (final ManasSkillInstance skill : storageSkills(player)) {
            if (!(skill.getSkill() instanceof ISpatialStorage technique)) {
                continue;
            }
            try {
                // A copy is offered, so a refusing storage leaves the hand stack untouched; the
                // hand is cleared only after a storage accepts.
                if (!technique.addItemToSpatialStorage(skill, player, stack.copy())) {
                    continue;
                }
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                SkillAPI.getSkillsFrom(player).updateSkill(skill, true);
                return name(skill);
            } catch (final RuntimeException broken) {
                // Stockage illisible : on passe au suivant.
            }
        }
        return null;
    }

    /** Correspondance souple sur le nom affiché : égal, ou l'un contient l'autre. */
    private static boolean matches(final ItemStack stack, final String spoken) {
        // A blank request never matches, since every name would contain it. A request that is
        // empty after plain(), such as punctuation only, is also rejected.
        if (stack.isEmpty() || spoken.isBlank()) {
            return false;
        }
        final String nom = plain(stack.getHoverName().getString());
        final String dit = plain(spoken);
        // Matching works both ways: 'diamond' matches 'Diamond Sword', and 'diamond sword please'
        // matches it too.
        return !dit.isEmpty() && (nom.equals(dit) || nom.contains(dit) || dit.contains(nom));
    }

    /**
     * La meilleure arme ou pioche par durabilité, sinon le meilleur objet par rareté ;
     * {@code null} si rien ne convient.
     */
    @Nullable
    static ItemStack bestTool(final ServerPlayer player, final String kind) {
        // A score of 0 never beats the starting 0, so items of the wrong kind are never picked.
        // Weapons and pickaxes score 1 + max damage, other items 1 + rarity ordinal, and ties keep
        // the earlier slot.
        ItemStack meilleur = null;
        double puissance = 0;
        for (final ItemStack pile : player.getInventory().items) {
            if (pile.isEmpty()) {
                continue;
            }
            final double note;
            if ("best_weapon".equals(kind)) {
                note = pile.getItem() instanceof SwordItem || pile.getItem() instanceof AxeItem
                        ? 1 + pile.getMaxDamage() : 0;
            } else if ("best_pickaxe".equals(kind)) {
                note = pile.getItem() instanceof PickaxeItem ? 1 + pile.getMaxDamage() : 0;
            } else {
                note = 1 + pile.getRarity().ordinal();
            }
            if (note > puissance) {
                puissance = note;
                meilleur = pile;
            }
        }
        return meilleur;
    }

    /**
     * Les ingrédients absents de l'inventaire pour la première recette dont le résultat
     * correspond ; {@code null} si aucune recette ne correspond.
     */
    @Nullable
    private static List<String> missingIngredients(final ServerPlayer player, final String spoken) {
        // Without a server there is no recipe manager, so null is returned and callers give the
        // not-applicable reply.
        if (player.getServer() == null) {
            return null;
        }
        // Returns from the first recipe whose result matches, in the recipe manager's iteration
        // order.
        for (final RecipeHolder<?> formule : player.getServer().getRecipeManager().getRecipes()) {
            final ItemStack sortie;
            try {
                // A recipe whose result cannot be computed is skipped instead of failing the whole
                // command.
                sortie = formule.value().getResultItem(player.registryAccess());
            } catch (final RuntimeException crash) {
                continue;
            }
            if (!matches(sortie, spoken)) {
                continue;
            }
            final List<String> manque = new ArrayList<>();
            for (final Ingredient requis : formule.value().getIngredients()) {
                // Empty ingredients stand for unused grid cells and are ignored.
                if (requis.isEmpty()) {
                    continue;
                }
                // Each ingredient needs only one matching stack, and counts are not compared: a
                // recipe needing two planks reports nothing missing when one plank is held.
                boolean la = false;
                for (final ItemStack pile : player.getInventory().items) {
                    if (!pile.isEmpty() && requis.test(pile)) {
                        la = true;
                        break;
                    }
                }
                if (!la) {
                    final ItemStack[] variantes = requis.getItems();
                    // The missing ingredient is named by its first accepted item, or '?' when it
                    // lists none.
                    manque.add(variantes.length == 0 ? "?" : variantes[0].getHoverName().getString());
                }
            }
            return manque;
        }
        return null;
    }

    /** Air blocks counted down from the position. The counting stops at 32 blocks, so a deep void costs at most 32 lookups. */
    static int airBelow(final ServerPlayer player, final BlockPos from) {
        // Returns 0 when the start block is not air; an open shaft reports at most 32.
        int vide = 0;
        BlockPos regard = from;
        while (vide < 32 && player.level().getBlockState(regard).isAir()) {
            vide++;
            regard = regard.below();
        }
        return vide;
    }

    /** Demi-côté du cube fouillé autour du joueur. */
    private static final int SEARCH_REACH = 16;

    /**
     * Scans every block from -16 to +16 on each axis, 33³ = 35,937 positions, keeping the closest
     * by squared distance. betweenClosed yields a reused mutable position, so the winner is kept
     * through immutable().
     */
    @Nullable
    static BlockPos search(final ServerPlayer player, final String kind) {
        final BlockPos ici = player.blockPosition();
        BlockPos meilleur = null;
        double plusProche = Double.MAX_VALUE;
        for (final BlockPos pos : BlockPos.betweenClosed(
                ici.offset(-SEARCH_REACH, -SEARCH_REACH, -SEARCH_REACH),
                ici.offset(SEARCH_REACH, SEARCH_REACH, SEARCH_REACH))) {
            if (!wanted(player, pos, kind)) {
                continue;
            }
            final double distance = ici.distSqr(pos);
            if (distance < plusProche) {
                plusProche = distance;
                meilleur = pos.immutable();
            }
        }
        return meilleur;
    }

    /**
     * find_ore and any unknown kind use the default ore tags. find_magisteel matches text in the
     * block's description id. find_cave wants air with no sky access more than two blocks below
     * the player's feet.
     */
    static boolean wanted(final ServerPlayer player, final BlockPos pos, final String kind) {
        final BlockState bloc = player.level().getBlockState(pos);
        return switch (kind) {
            case "find_diamond" -> bloc.is(BlockTags.DIAMOND_ORES);
            case "find_iron" -> bloc.is(BlockTags.IRON_ORES);
            case "find_gold" -> bloc.is(BlockTags.GOLD_ORES);
            case "find_lava" -> bloc.getFluidState().is(FluidTags.LAVA);
            case "find_water" -> bloc.getFluidState().is(FluidTags.WATER);
            case "find_cave" -> bloc.isAir() && !player.level().canSeeSky(pos)
                    && pos.getY() < player.blockPosition().getY() - 2;
            case "find_magisteel" -> bloc.getBlock().getDescriptionId().toLowerCase(Locale.ROOT).contains("magisteel");
            default -> bloc.is(BlockTags.DIAMOND_ORES)
                    || bloc.is(BlockTags.EMERALD_ORES)
                    || bloc.is(BlockTags.GOLD_ORES)
                    || bloc.is(BlockTags.IRON_ORES);
        };
    }

    /** La direction horizontale dominante, ou dessus/dessous si l'écart vertical l'emporte. */
    private static String bearing(final ServerPlayer player, final BlockPos pos) {
        // Equal east and south offsets fall to north or south. Vertical wins only when strictly
        // larger than both horizontal offsets: east 5, south -3, up -8 gives below, while up -4
        // gives east.
        final BlockPos ici = player.blockPosition();
        final int east = pos.getX() - ici.getX();
        final int south = pos.getZ() - ici.getZ();
        final int up = pos.getY() - ici.getY();
        final String horizontal = Math.abs(east) > Math.abs(south) ? (east > 0 ? "east" : "west")
                : (south > 0 ? "south" : "north");
        if (Math.abs(up) > Math.max(Math.abs(east), Math.abs(south))) {
            return up > 0 ? "@greatsage.word.above" : "@greatsage.word.below";
        }
        return "@greatsage.word." + horizontal;
    }

    /**
     * Only potion contents are inspected; one non-beneficial effect makes the stack harmful, and a
     * stack without that component never is.
     */
    private static boolean harmful(final ItemStack potion) {
        final var contenu = potion.get(DataComponents.POTION_CONTENTS);
        if (contenu == null) {
            return false;
        }
        for (final var effet : contenu.getAllEffects()) {
            if (!effet.getEffect().value().isBeneficial()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Une capacité basculable dont le nom évoque une défense.
     */
    private static boolean isBarrier(final ServerPlayer player, final ManasSkillInstance skill) {
        // The raw lower-cased name is used, so 'defen' catches both defense and defence spellings.
        if (skill.getSkill() == null || !skill.canBeToggled(player)) {
            return false;
        }
        final String label = skill.getSkill().getName().getString().toLowerCase(Locale.ROOT);
        return label.contains("barrier") || label.contains("shield") || label.contains("armour")
                || label.contains("armor") || label.contains("guard") || label.contains("protection")
                || label.contains("defen");
    }

    /**
     * Met un bouclier de l'inventaire en main gauche ; l'objet remplacé retourne au sac, ou
     * tombe au sol s'il est plein. Vrai si un bouclier y est déjà ou vient d'y être mis.
     */
    private static boolean equipShield(final ServerPlayer player) {
        // A shield already in the offhand succeeds without touching the inventory.
        if (player.getOffhandItem().getItem() instanceof ShieldItem) {
            return true;
        }
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            final ItemStack bouclier = player.getInventory().items.get(slot);
            if (!(bouclier.getItem() instanceof ShieldItem)) {
                continue;
            }
            // The shield's slot is emptied before the old offhand item is added back, so that slot
            // is free for it.
            player.getInventory().items.set(slot, ItemStack.EMPTY);
            final ItemStack vire = player.getOffhandItem();
            player.setItemInHand(InteractionHand.OFF_HAND, bouclier);
            if (!vire.isEmpty() && !player.getInventory().add(vire)) {
                player.drop(vire, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Le premier objet sans effet nuisible qui est une potion bénéfique ou dont le nom évoque
     * un soin ; -1 sinon.
     */
    private static int findRemedy(final ServerPlayer player) {
        // Slots are scanned in order. A beneficial potion wins at once; otherwise the plain name
        // is checked for healing words, so a non-potion item with 'potion' in its name also
        // qualifies.
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            final ItemStack pile = player.getInventory().items.get(i);
            if (pile.isEmpty() || harmful(pile)) {
                continue;
            }
            if (pile.getItem() instanceof PotionItem && beneficial(pile)) {
                return i;
            }
            final String label = plain(pile.getHoverName().getString());
            if (label.contains("heal") || label.contains("potion") || label.contains("elixir")
                    || label.contains("recovery") || label.contains("cure") || label.contains("remedy")
                    || label.contains("medicine")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True as soon as one effect is beneficial, even if others are not; harmful is checked first
     * by callers.
     */
    private static boolean beneficial(final ItemStack potion) {
        final var contenu = potion.get(DataComponents.POTION_CONTENTS);
        if (contenu == null) {
            return false;
        }
        for (final var effet : contenu.getAllEffects()) {
            if (effet.getEffect().value().isBeneficial()) {
                return true;
            }
        }
        return false;
    }

    /** Consomme la pile ; ce qu'il en reste (une bouteille par exemple) reprend sa place. */
    private static String consume(final ServerPlayer player, final int slot) {
        // The name is read before use, because finishUsingItem can shrink the stack to empty.
        final ItemStack pile = player.getInventory().items.get(slot);
        final String nom = pile.getHoverName().getString();
        final ItemStack restant = pile.finishUsingItem(player.level(), player);
        player.getInventory().items.set(slot, restant == null ? ItemStack.EMPTY : restant);
        return nom;
    }

    // --- Tri de l'inventaire -----------------------------------------------------------

    private enum Order { NAME, COUNT, TYPE }

    /** Trie l'inventaire principal hors barre d'accès rapide, en regroupant les piles. */
    private static void tidy(final ServerPlayer player, final Answer out, final Order order) {
        // Hotbar slots 0 to 8 are left alone. Copies of the other stacks are merged, sorted and
        // written back from slot 9, and the trailing slots are emptied; merging never adds stacks,
        // so the result always fits.
        final Inventory sac = player.getInventory();
        final List<ItemStack> affaires = new ArrayList<>();
        for (int slot = Inventory.SELECTION_SIZE; slot < sac.items.size(); slot++) {
            final ItemStack pile = sac.items.get(slot);
            if (!pile.isEmpty()) {
                affaires.add(pile.copy());
            }
        }
        if (affaires.isEmpty()) {
            out.say("voice.hi").say("reply.taishou_nashi").text("greatsage.voice.taishou_nashi");
            return;
        }
        final List<ItemStack> rangees = stacked(affaires);
        rangees.sort(ordering(order));
        for (int slot = Inventory.SELECTION_SIZE; slot < sac.items.size(); slot++) {
            final int rang = slot - Inventory.SELECTION_SIZE;
            sac.items.set(slot, rang < rangees.size() ? rangees.get(rang) : ItemStack.EMPTY);
        }
        // setChanged marks the inventory dirty, and broadcastChanges sends the new slot contents
        // through the open menu.
        sac.setChanged();
        player.containerMenu.broadcastChanges();
        out.say("voice.ryo")
                .value("reply.seiri_kanryou", rangees.size())
                .text("greatsage.voice.seiri_kanryou");
    }

    /** Complète les piles existantes avant d'en ouvrir de nouvelles. */
    private static List<ItemStack> stacked(final List<ItemStack> issues) {
        // A greedy merge: each incoming stack tops up earlier stacks of the same item and
        // components until they are full, and any remainder becomes a new stack. With a limit of
        // 64, 40 and 40 become 64 and 16. The inputs are mutated, which is why tidy passes copies.
        final List<ItemStack> piles = new ArrayList<>();
        for (final ItemStack neuve : issues) {
            for (final ItemStack pile : piles) {
                if (pile.getCount() >= pile.getMaxStackSize()
                        || !ItemStack.isSameItemSameComponents(pile, neuve)) {
                    continue;
                }
                final int reste = Math.min(pile.getMaxStackSize() - pile.getCount(), neuve.getCount());
                pile.grow(reste);
                neuve.shrink(reste);
                if (neuve.isEmpty()) {
                    break;
                }
            }
            if (!neuve.isEmpty()) {
                piles.add(neuve);
            }
        }
        return piles;
    }

    /**
     * The name key is the plain form, so case and punctuation do not affect the order.
     */
    private static Comparator<ItemStack> ordering(final Order order) {
        final Comparator<ItemStack> parNom = Comparator.comparing(pile -> plain(pile.getHoverName().getString()));
        return switch (order) {
            case NAME -> parNom;
            // le plus nombreux d'abord, puis le nom pour départager
            case COUNT -> Comparator.comparingInt(ItemStack::getCount).reversed().thenComparing(parNom);
            // TYPE groups by family, then by registry id within a family, then by name.
            case TYPE -> Comparator.comparingInt(VoiceService::family)
                    .thenComparing(VoiceService::registryKey)
                    .thenComparing(parNom);
        };
    }

    /** L'ordre des familles : armure, armes, outils, nourriture, blocs, le reste. */
    private static int family(final ItemStack pile) {
        // Checks run in this order, so an item that fits several kinds gets the first family that
        // matches.
        final Item objet = pile.getItem();
        if (objet instanceof ArmorItem) {
            return 0;
        }
        if (objet instanceof SwordItem || objet instanceof BowItem
                || objet instanceof CrossbowItem) {
            return 1;
        }
        if (objet instanceof DiggerItem) {
            return 2;
        }
        if (pile.has(DataComponents.FOOD)) {
            return 3;
        }
        if (objet instanceof BlockItem) {
            return 4;
        }
        return 5;
    }

    /** L'id de registre de l'objet, ou vide. */
    private static String registryKey(final ItemStack pile) {
        // Used only as a sort key; an unknown item sorts with the empty string.
        final ResourceLocation declare = BuiltInRegistries.ITEM.getKey(pile.getItem());
        return declare == null ? "" : declare.toString();
    }

    /** Pour chaque emplacement d'armure, la meilleure pièce de l'inventaire remplace celle portée. */
    private static int equipBestArmour(final ServerPlayer player) {
        // Only the humanoid armour slots are visited. A candidate must beat the worn piece
        // strictly, so equal armour is never swapped.
        int changes = 0;
        for (final EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            final ItemStack portee = player.getItemBySlot(slot);
            // Defense 6 with toughness 2 scores 602 and beats defense 6 with toughness 0 at 600.
            double mieux = armourValue(portee, slot);
            int gagnant = -1;
            for (int i = 0; i < player.getInventory().items.size(); i++) {
                final double valeur = armourValue(player.getInventory().items.get(i), slot);
                if (valeur > mieux) {
                    mieux = valeur;
                    gagnant = i;
                }
            }
            if (gagnant < 0) {
                continue;
            }
            // The winner's slot is emptied before the old piece is added back, so the swap has at
            // least that slot free.
            final ItemStack nouvelle = player.getInventory().items.get(gagnant);
            // L'ancienne pièce retourne au sac, ou tombe au sol s'il est plein.
            player.getInventory().items.set(gagnant, ItemStack.EMPTY);
            player.setItemSlot(slot, nouvelle);
            if (!portee.isEmpty() && !player.getInventory().add(portee)) {
                player.drop(portee, false);
            }
            changes++;
        }
        return changes;
    }

    private static double armourValue(final ItemStack pile, final EquipmentSlot slot) {
        // Anything that is not armour for this exact slot scores 0 and can never beat the starting
        // value.
        if (pile.isEmpty() || !(pile.getItem() instanceof ArmorItem armure) || armure.getEquipmentSlot() != slot) {
            return 0;
        }
        // La défense d'abord, la robustesse départage.
        return armure.getDefense() * 100.0 + armure.getToughness();
    }

    /**
     * Callback run by withTarget once a living target has been resolved.
     */
    private interface TargetAction {
        void run(LivingEntity target);
    }

    /**
     * Lets the target cases share a single no-target reply.
     */
    private static void withTarget(final ServerPlayer player, final int targetId, final Answer out, final TargetAction action) {
        final LivingEntity cible = target(player, targetId);
        if (cible == null) {
            out.say("voice.hi").say("reply.taishou_nashi").text("greatsage.voice.taishou_nashi");
            return;
        }
        action.run(cible);
    }

    /**
     * Each call adds two clips and sets the subtitle, so any argument must be added before it.
     */
    private static void yesNo(final Answer out, final boolean ze) {
        out.say(ze ? "voice.ze" : "voice.hi")
                .say(ze ? "reply.ze" : "reply.hi")
                .text(ze ? "greatsage.voice.ze" : "greatsage.voice.hi");
    }

    /** Seul l'id envoyé par le client compte. */
    @Nullable
    private static LivingEntity target(final ServerPlayer player, final int targetId) {
        // Negative ids are rejected before any lookup; an id that resolves to nothing or to a
        // non-living entity gives null.
        if (targetId >= 0 && player.level().getEntity(targetId) instanceof final LivingEntity etre) {
            return etre;
        }
        return null;
    }

    static double maxMagicule(final ServerPlayer player) {
        // Floored at 1, so magicule_check never compares against a zero maximum.
        return Math.max(1, EnergyHelper.getMaxMagicule(player));
    }

    static double chunkMagicule(final ServerPlayer player) {
        // A chunk without storage reads as 0.
        final ChunkStorage sphere = TensuraStorages.getChunkFrom(player.level().getChunkAt(player.blockPosition()));
        return sphere == null ? 0 : sphere.getMagicule();
    }

    static List<LivingEntity> nearby(final ServerPlayer player) {
        // The inflated box is square, not spherical, so a being about 30 blocks away diagonally
        // can still count. The player and dead entities are excluded.
        final AABB zone = player.getBoundingBox().inflate(NEARBY);
        final List<LivingEntity> out = new ArrayList<>();
        for (final LivingEntity etre : player.level().getEntitiesOfClass(LivingEntity.class, zone)) {
            if (etre != player && etre.isAlive()) {
                out.add(etre);
            }
        }
        return out;
    }

    @Nullable
    static LivingEntity strongestNearby(final ServerPlayer player) {
        // The highest maximum EP among nearby beings, or null when there are none.
        return nearby(player).stream().max(Comparator.comparingDouble(EnergyHelper::getMaxEP)).orElse(null);
    }

    /** Le premier être à moins de 8 blocs situé derrière le regard. */
    @Nullable
    static LivingEntity behind(final ServerPlayer player) {
        // The first being within 8 blocks in nearby order is returned, not the closest. A dot
        // product below -0.2 means more than about 101.5 degrees from the look direction.
        final Vec3 visee = player.getLookAngle();
        for (final LivingEntity etre : nearby(player)) {
            if (player.distanceTo(etre) > 8.0F) {
                continue;
            }
            final Vec3 vers = etre.position().subtract(player.position()).normalize();
            if (visee.dot(vers) < -0.2) {
                return etre;
            }
        }
        return null;
    }

    private static double magicule(final ServerPlayer player) {
        // Missing Existence storage reads as 0.
        final IExistence sphere = TensuraStorages.getExistenceFrom(player);
        return sphere == null ? 0 : sphere.getMagicule();
    }

    /** L'id de registre de la race, ou {@code null}. */
    @Nullable
    private static ResourceLocation raceId(final LivingEntity etre) {
        // No race instance yields null; callers then skip the race clip or treat the answer as no.
        return RaceAPI.getRaceFrom(etre).getRace().map(instance -> instance.getRace().getRegistryName()).orElse(null);
    }

    /** Les capacités Tensura apprises par le joueur. */
    static List<ManasSkillInstance> ownedSkills(final ServerPlayer player) {
        final List<ManasSkillInstance> out = new ArrayList<>();
        // Builds a new list on every call, and several cases call it more than once.
        for (final ManasSkillInstance it : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (it.getSkill() instanceof Skill) {
                out.add(it);
            }
        }
        return out;
    }

    /**
     * La capacité de plus haut rang selon {@code Skill.getType()} ; à égalité, la première trouvée.
     */
    @Nullable
    private static ManasSkillInstance rarest(final ServerPlayer player) {
        // Weights run from ultimate at 5 down to 0. The strict comparison keeps the first skill of
        // a tier, and starting at -1 lets a weight-0 skill be chosen.
        ManasSkillInstance out = null;
        int meilleure = -1;
        for (final ManasSkillInstance it : ownedSkills(player)) {
            if (!(it.getSkill() instanceof Skill competence) || competence.getType() == null) {
                continue;
            }
            final int poids = switch (competence.getType().getSerializedName().toLowerCase(Locale.ROOT)) {
                case "ultimate" -> 5;
                case "unique" -> 4;
                case "extra" -> 3;
                case "common" -> 2;
                case "intrinsic" -> 1;
                default -> 0; // resistance et le reste
            };
            if (poids > meilleure) {
                meilleure = poids;
                out = it;
            }
        }
        return out;
    }

    /** Minuscules, sans ponctuation, espaces resserrés. */
    private static String plain(final String label) {
        // Letters outside a to z after lower-casing, accented ones included, become spaces:
        // 'Fire-Ball!' becomes 'fire ball'.
        return label.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9 ]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * The exact pass runs over all owned skills first, so an exact name beats an earlier partial
     * match.
     */
    @Nullable
    private static ManasSkillInstance find(final ServerPlayer player, final String spoken) {
        final String dit = plain(spoken);
        if (dit.isEmpty()) {
            return null;
        }
        for (final ManasSkillInstance it : ownedSkills(player)) {
            if (plain(name(it)).equals(dit)) {
                return it;
            }
        }
        // Sinon, un nom qui contient l'autre.
        for (final ManasSkillInstance it : ownedSkills(player)) {
            final String label = plain(name(it));
            if (label.contains(dit) || dit.contains(label)) {
                return it;
            }
        }
        return null;
    }

    /**
     * Unlike find, the fallback only accepts names that contain the request, never the reverse.
     */
    @Nullable
    private static Skill lookup(final String spoken) {
        final String dit = plain(spoken);
        // An empty request matches nothing, as in find(), because "contains" would match every skill.
        if (dit.isEmpty()) {
            return null;
        }
        Skill devine = null;
        for (final ManasSkill entree : SkillAPI.getSkillRegistry()) {
            if (!(entree instanceof final Skill competence)) {
                continue;
            }
            final String label = plain(competence.getName().getString());
            if (label.equals(dit)) {
                return competence;
            }
            // Without an exact name match, the first registry entry whose name contains the
            // request is returned.
            if (devine == null && label.contains(dit)) {
                devine = competence;
            }
        }
        return devine;
    }

    /**
     * Unparseable ids are returned unchanged, and the namespace is dropped otherwise.
     */
    private static String path(final String id) {
        final ResourceLocation ressource = ResourceLocation.tryParse(id);
        return ressource == null ? id : ressource.getPath();
    }

    private static String name(final ManasSkillInstance skill) {
        return skill.getSkill() instanceof Skill competence ? competence.getName().getString() : String.valueOf(skill.getSkillId());
    }

    /**
     * Comme {@link #label} pour le nom de la capacité, sinon son id.
     */
    private static String nameLabel(final ManasSkillInstance skill) {
        // A skill that is not a Skill falls back to its id string.
        return skill.getSkill() instanceof final Skill competence ? label(competence.getName()) : String.valueOf(skill.getSkillId());
    }

    /**
     * Une clé de traduction simple, sans arguments ni frères, devient « @clé » ; sinon le texte.
     */
    private static String label(final Component nom) {
        // Anything with arguments, siblings or non-translatable contents is resolved to text here
        // instead of on the client.
        if (!(nom.getContents() instanceof final TranslatableContents cle)
                || cle.getArgs().length != 0 || !nom.getSiblings().isEmpty()) {
            return nom.getString();
        }
        return "@" + cle.getKey();
    }

    /**
     * Only the id path is used, so two skills with the same path in different namespaces share a
     * clip.
     */
    @Nullable
    private static String clipFor(@Nullable final ResourceLocation skillId) {
        return skillId == null ? null : "skill." + skillId.getPath();
    }
}
