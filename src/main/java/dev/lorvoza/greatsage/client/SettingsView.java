/*
 * Builds a flat list of config entries, draws them as scaled label/value rows, and edits them on
 * click. Each Entry pairs a key and kind with the config handle itself, a step or option list, and
 * the spec to save. rebuild fills the list; render records the view and content heights that pan,
 * scrollable and scrollFraction rely on, so scrolling follows the last drawn frame. click maps the
 * cursor to a row using the same panY and ROW as render, changes the value according to its kind,
 * and saves that entry's spec.
 */
package dev.lorvoza.greatsage.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.lorvoza.greatsage.GreatSageCommonConfig;
import dev.lorvoza.greatsage.GreatSageConfig;
import dev.lorvoza.greatsage.client.voice.VoiceLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * An in-place settings editor: one flat, scrollable list of config entries, edited with
 * clicks. A left click toggles a flag, steps a number up or cycles a choice forward; a
 * right click steps down or cycles backward (clamped to the spec range). Every change
 * saves its spec.
 */
final class SettingsView {

    /**
     * SCALE shrinks label and value text only; ROW is the unscaled row height, shared by render
     * culling and click hit-testing.
     */
    private static final float SCALE = 0.75F;
    private static final float ROW = 17.0F;

    /**
     * LIST rows are drawn dimmed and never highlighted, and click returns false for them without
     * saving.
     */
    private enum Kind { FLAG, NUMBER, CHOICE, LIST }

    /**
     * value is the config handle, cast back to its concrete type by kind; options is set only for
     * CHOICE and step only for NUMBER.
     */
    private record Entry(String key, Kind kind, Object value, @Nullable List<String> options, double step,
            ModConfigSpec spec) {
    }

    private final List<Entry> all = new ArrayList<>();

    /**
     * Scroll offset, always between -maxPan() and 0; zero means the first row sits at the top.
     */
    private float panY;
    /**
     * Both heights are written by render, so before the first frame maxPan() is 0 and pan keeps
     * panY at 0.
     */
    private float contentHeight;
    private float viewHeight;

    /** Rebuilds the entry list from the loaded config and scrolls back to the top. */
    void rebuild() {
        // Cleared first so repeated rebuilds don't duplicate rows.
        all.clear();
        flag("enableVoice", GreatSageConfig.ENABLE_VOICE);
        flag("enableOverlay", GreatSageConfig.ENABLE_OVERLAY);
        flag("enableSfx", GreatSageConfig.ENABLE_SFX);
        flag("enableTips", GreatSageConfig.ENABLE_TIPS);
        flag("compactSkillAnnounce", GreatSageConfig.COMPACT_SKILLS);
        list("compactTiers", GreatSageConfig.COMPACT_TIERS);
        flag("showWithHiddenHud", GreatSageConfig.SHOW_WITH_HIDDEN_HUD);
        flag("voiceWithoutNameClip", GreatSageConfig.VOICE_WITHOUT_NAME_CLIP);
        number("volume", GreatSageConfig.VOLUME, 0.1);
        number("darkenStrength", GreatSageConfig.DARKEN_STRENGTH, 0.05);
        number("assessWarnRatio", GreatSageConfig.ASSESS_WARN_RATIO, 1.0);
        // Rows after this one shift by one depending on whether a local server is running, so code
        // must not rely on fixed row indices.
        if (Minecraft.getInstance().hasSingleplayerServer()) {
            // Common-config value: only offered while the world is hosted locally.
            shared("analysisFailChance", GreatSageCommonConfig.ANALYSIS_FAIL_CHANCE, 0.05);
        }
        choice("voiceInput", GreatSageConfig.VOICE_INPUT, List.of("off", "wake", "pushToTalk"));
        choice("voiceLanguage", GreatSageConfig.VOICE_LANGUAGE, List.of("en", "fr", "es"));
        flag("voiceFeedback", GreatSageConfig.VOICE_FEEDBACK);
        // The step arrives as a double; click truncates it to an int before adding, so 500.0 steps
        // by 500.
        integer("repeatGuardMs", GreatSageConfig.REPEAT_GUARD_MS, 500.0);
        flag("voiceAutoDownload", GreatSageConfig.VOICE_AUTO_DOWNLOAD);
        number("voiceConfidence", GreatSageConfig.VOICE_CONFIDENCE, 0.05);
        integer("listenWindowTicks", GreatSageConfig.LISTEN_WINDOW_TICKS, 20.0);
        integer("batchWindowTicks", GreatSageConfig.BATCH_WINDOW_TICKS, 1.0);
        integer("maxQueued", GreatSageConfig.MAX_QUEUED, 1.0);
        integer("ceremonyHoldTicks", GreatSageConfig.CEREMONY_HOLD_TICKS, 10.0);
        list("battleSkills", GreatSageConfig.BATTLE_SKILLS);
        list("announcedTiers", GreatSageConfig.ANNOUNCED_TIERS);
        list("skillBlacklist", GreatSageConfig.SKILL_BLACKLIST);
        // Reset because the old offset may exceed the new maxPan.
        panY = 0F;
    }

    private void flag(String key, ModConfigSpec.BooleanValue value) {
        all.add(new Entry(key, Kind.FLAG, value, null, 0, GreatSageConfig.SPEC));
    }

    private void number(String key, ModConfigSpec.DoubleValue value, double step) {
        all.add(new Entry(key, Kind.NUMBER, value, null, step, GreatSageConfig.SPEC));
    }

    /** A number backed by the common config, saved to that spec. */
    private void shared(String key, ModConfigSpec.DoubleValue value, double step) {
        all.add(new Entry(key, Kind.NUMBER, value, null, step, GreatSageCommonConfig.SPEC));
    }

    /**
     * Stored as NUMBER like doubles; click tells them apart by whether get() returns an Integer or
     * a Double.
     */
    private void integer(String key, ModConfigSpec.IntValue value, double step) {
        all.add(new Entry(key, Kind.NUMBER, value, null, step, GreatSageConfig.SPEC));
    }

    private void choice(String key, ModConfigSpec.ConfigValue<String> value, List<String> options) {
        all.add(new Entry(key, Kind.CHOICE, value, options, 0, GreatSageConfig.SPEC));
    }

    private void list(String key, ModConfigSpec.ConfigValue<List<? extends String>> value) {
        all.add(new Entry(key, Kind.LIST, value, null, 0, GreatSageConfig.SPEC));
    }

    boolean isEmpty() {
        return all.isEmpty();
    }

    void pan(double dy) {
        // Example: 30 rows give contentHeight 510; with viewHeight 300, maxPan is 210, so panY
        // -200 panned by -30 clamps to -210.
        panY = Mth.clamp((float) (panY + dy), -maxPan(), 0F);
    }

    private float maxPan() {
        return Math.max(0F, contentHeight - viewHeight);
    }

    boolean scrollable() {
        // An overflow of 1 px or less doesn't count as scrollable.
        return maxPan() > 1F;
    }

    float scrollFraction() {
        // Maps panY to 0 at the top and 1 at the bottom; panY -105 with maxPan 210 gives 0.5.
        return maxPan() <= 0F ? 0F : -panY / maxPan();
    }

    private static String shown(Entry entry) {
        // Every handle added by the helpers is a ConfigValue, so this cast holds for all kinds.
        Object raw = ((ModConfigSpec.ConfigValue<?>) entry.value()).get();
        // Checked before the generic cases so the language shows a label rather than its raw code;
        // an unknown code shows the "ask" text.
        if ("voiceLanguage".equals(entry.key())) {
            String code = String.valueOf(raw);
            return VoiceLanguage.known(code)
                    ? VoiceLanguage.byCode(code).label()
                    : Component.translatable("greatsage.voice.language.ask").getString();
        }
        if (raw instanceof Boolean flag) {
            return Component.translatable(flag ? "greatsage.settings.on" : "greatsage.settings.off").getString();
        }
        // Integer values skip this and fall through to String.valueOf.
        if (raw instanceof Double number) {
            return String.format(Locale.ROOT, "%.2f", number);
        }
        if (raw instanceof List<?> values) {
            return values.isEmpty() ? Component.translatable("greatsage.settings.empty").getString()
                    : values.size() + " " + Component.translatable("greatsage.settings.entries").getString();
        }
        return String.valueOf(raw);
    }

    void render(GuiGraphics graphics, Font font, float left, float top, float width, float height, float alpha,
            double mouseX, double mouseY) {
        viewHeight = height;
        contentHeight = all.size() * ROW;
        // Heights were already recorded above, so scrolling stays correct even when a nearly
        // transparent frame draws nothing.
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        if (a < 8) {
            return;
        }
        for (int i = 0; i < all.size(); i++) {
            Entry entry = all.get(i);
            float y = top + panY + i * ROW;
            // A row covers y to y + ROW, so rows starting up to one ROW above top are still partly
            // visible and drawn.
            if (y < top - ROW || y > top + height) {
                continue;
            }
            boolean hover = mouseX >= left && mouseX <= left + width && mouseY >= y && mouseY <= y + ROW;
            row(graphics, font, entry, left, y, width, a, hover);
        }
    }

    private void row(GuiGraphics graphics, Font font, Entry entry, float left, float y, float width, int a,
            boolean hover) {
        boolean editable = entry.kind() != Kind.LIST;
        if (hover && editable) {
            graphics.fill(Math.round(left), Math.round(y), Math.round(left + width),
                    Math.round(y + ROW - 2), (Math.round(a * 0.22F) << 24) | 0x1a3a2a);
        }
        PoseStack pose = graphics.pose();
        String label = Component.translatable("greatsage.settings." + entry.key()).getString();
        pose.pushPose();
        pose.translate(left + 6, y + 2, 0);
        pose.scale(SCALE, SCALE, 1F);
        graphics.drawString(font, label, 0, 0,
                (a << 24) | (editable ? 0xdffcec : 0x7fa593), true);
        pose.popPose();
        String value = shown(entry);
        pose.pushPose();
        pose.translate(left + width - 6, y + 2, 0);
        pose.scale(SCALE, SCALE, 1F);
        // A negative x of the text width right-aligns the value against the translated right edge.
        graphics.drawString(font, value, -font.width(value), 0,
                (a << 24) | (editable ? 0xffffff : 0x6f8c7e), true);
        pose.popPose();
        if (hover && editable) {
            // The hint tells how this kind of entry responds to clicks.
            String hint = Component.translatable("greatsage.settings.hint."
                    + entry.kind().name().toLowerCase(Locale.ROOT)).getString();
            pose.pushPose();
            pose.translate(left + width - 6, y + 9.5F, 0);
            pose.scale(0.6F, 0.6F, 1.0F);
            graphics.drawString(font, hint, -font.width(hint),
                    0, (Math.round(a * 0.6F) << 24) | 0x7fa593, false);
            pose.popPose();
        }
    }

    /** Edits the entry under the cursor; returns whether one was hit. Left clicks step the
     *  value up / toggle / cycle forward; right clicks step it down / cycle backward. Every
     *  change saves the spec right away. */
    boolean click(double mouseX, double mouseY, float left, float top, float width, float height, boolean secondary) {
        // Clicks outside the panel change nothing and save nothing.
        if (mouseX < left || mouseX > left + width || mouseY < top || mouseY > top + height) {
            return false;
        }
        // Converts to content coordinates: with top 40, panY -34 and mouseY 60, (60 - 40 + 34) /
        // 17 = 3.17, which truncates to row 3.
        int index = (int) ((mouseY - top - panY) / ROW);
        if (index < 0 || index >= all.size()) {
            return false;
        }
        Entry e = all.get(index);
        switch (e.kind()) {
            case FLAG -> {
                var value = (ModConfigSpec.BooleanValue) e.value();
                value.set(!value.get());
            }
            case NUMBER -> {
                Object raw = ((ModConfigSpec.ConfigValue<?>) e.value()).get();
                double delta = secondary ? -e.step() : e.step();
                if (raw instanceof Integer current) {
                    var value = (ModConfigSpec.IntValue) e.value();
                    // Example: repeatGuardMs at 1000 with a right click gives 500, kept only if
                    // the spec's range test accepts it.
                    int next = current + (int) delta;
                    // A step outside the spec's range keeps the current value.
                    value.set(value.getSpec().test(next) ? next : value.get());
                } else if (raw instanceof Double current) {
                    var value = (ModConfigSpec.DoubleValue) e.value();
                    // Rounding to hundredths stops floating-point drift from piling up over many
                    // clicks, for example 0.7 + 0.1 is stored as 0.8.
                    double next = Math.round((current + delta) * 100.0) / 100.0;
                    value.set(value.getSpec().test(next) ? next : value.get());
                }
            }
            case CHOICE -> {
                var value = (ModConfigSpec.ConfigValue<String>) e.value();
                List<String> options = e.options();
                if (options != null && !options.isEmpty()) {
                    // A value missing from options gives -1: a left click then picks the first
                    // option and a right click the last.
                    int at = options.indexOf(value.get());
                    // With three options, going back from index 0 wraps to 2, and going forward
                    // from 2 wraps to 0.
                    int next = secondary
                            ? (at <= 0 ? options.size() - 1 : at - 1)
                            : (at + 1) % options.size();
                    value.set(options.get(next));
                }
            }
            case LIST -> {
                return false; // lists are not editable here
            }
            default -> {
            }
        }
        // Saves only the spec of the edited entry, so analysisFailChance writes the common config
        // and all other rows write the client config.
        e.spec().save();
        return true;
    }

}
