/*
 * Plays a fixed, timed client-side sequence. start() rebuilds a script of cards and resets the
 * shared static state, then render() is called each frame and finds which card the elapsed time
 * falls in. A card's duration is the length of its voice clips plus gaps and a tail, never below a
 * set minimum, and the whole timeline is walked again every frame. speak() voices each card on its
 * first frame, and draw() picks a scene painter by card kind and then puts the subtitle on top.
 * Once elapsed time passes the last card, running is cleared so anything polling active() can
 * close.
 */
package dev.lorvoza.greatsage.client;

import dev.lorvoza.greatsage.SoundManifest;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/**
 * The Raphael evolution sequence: a script of timed cards, each voicing its clips and
 * drawing its own scene, played back against the clock until the last card runs out.
 */
final class RaphaelEvolution {

	/**
	 * Silence in milliseconds between consecutive clips of one card; statement and grid cards also
	 * use it as the fade-in span of the arch band.
	 */
	private static final float GAP = 300f;
	/**
	 * Padding in milliseconds added after a card's speech before the next card may begin.
	 */
	private static final float TAIL = 600f;

	private enum Kind {
		STATEMENT, REFUSAL, GRID, TALLY, LEDGER, MACHINE, SHATTER, BREAK, GOLDEN
	}

	private record Card(Kind kind, String kanji, String latin, List<String> clips, float minimum) {
		/**
		 * Sums the clip durations, adds one GAP between each pair of clips and then TAIL, and
		 * keeps the larger of that and the minimum. For example, clips of 1500 and 2000 ms give
		 * 3500 + 300 + 600 = 4400, which a minimum of 5200 overrides.
		 */
		float length() {
			float speech = 0f;
			for (String clip : clips) {
				speech += SoundManifest.durationMs(clip);
			}
			// Math.max keeps the gap count at zero instead of -1 when a card has no clips.
			speech += GAP * Math.max(0, clips.size() - 1);

			return Math.max(minimum, speech + TAIL);
		}
	}

	/**
	 * Shared, mutable playback order; render() indexes into it, so it must be filled by build()
	 * before running is set.
	 */
	private static final List<Card> SCRIPT = new ArrayList<>();

	/**
	 * Clock reading from Util.getMillis() at start; all card timing is measured from it.
	 */
	private static long startedAt;
	private static boolean running;

	/**
	 * Index of the last card already voiced; -1 after start() so card 0 still speaks.
	 */
	private static int spoken;
	private static int failures;
	/**
	 * Time of the last counted refusal; a refusal within 900 ms of it is not counted and plays no
	 * fail sound.
	 */
	private static long failureAt;
	/**
	 * One-shot flags for the shatter and skill sounds, reset by start() so a replay sounds them
	 * again.
	 */
	private static boolean glassed;
	private static boolean slammed;
	/**
	 * Milliseconds into the shatter card at which the seal breaks and its sound plays.
	 */
	private static final float SHATTER_AT = 2600f;

	private RaphaelEvolution() {
	}

	private static Card card(Kind kind, String kanji, String latin, float minimum, String... clips) {
		return new Card(kind, kanji, latin, List.of(clips), minimum);
	}

	/**
	 * Clearing first keeps repeated starts from appending a second copy of the script; the order
	 * of the adds is the playback order.
	 */
	private static void build() {
		SCRIPT.clear();
		SCRIPT.add(card(Kind.STATEMENT, "jouken", "jouken", 2200, "raphael.jouken"));
		SCRIPT.add(card(Kind.STATEMENT, "shinsei", "shinsei", 2600, "raphael.shinsei"));
		SCRIPT.add(card(Kind.STATEMENT, "juri", "juri", 2200, "raphael.juri"));
		SCRIPT.add(card(Kind.STATEMENT, "chousen", "chousen", 2400, "raphael.chousen"));
		// Three attempts, each refused, then the tally.
		for (int i = 0; i < 3; i++) {
			// The first attempt uses the jikkou clip and the later two use saido, while the kanji
			// stays the same.
			SCRIPT.add(card(Kind.STATEMENT, "jikkou", "jikkou", 1600, i == 0 ? "raphael.jikkou" : "raphael.saido"));
			SCRIPT.add(card(Kind.REFUSAL, "shippai", "shippai", 1800, "raphael.shippai"));
		}
		SCRIPT.add(card(Kind.TALLY, "shikou_kaisuu", "shikou_kaisuu", 4600,
				"raphael.gen_in_fumei", "raphael.shikou_kaisuu", "raphael.subete_shippai"));
		// The parallel grid attempts and their refusals.
		SCRIPT.add(card(Kind.GRID, "heiretsu_kaishi", "heiretsu_kaishi", 2600, "raphael.heiretsu_kaishi"));
		SCRIPT.add(card(Kind.REFUSAL, "juu", "juu", 2200, "raphael.juu"));
		SCRIPT.add(card(Kind.GRID, "kakuchou", "kakuchou", 2800, "raphael.kakuchou"));
		SCRIPT.add(card(Kind.GRID, "bunki", "bunki", 2400, "raphael.bunki"));
		SCRIPT.add(card(Kind.REFUSAL, "zenmetsu", "zenmetsu", 2400, "raphael.zenmetsu"));
		SCRIPT.add(card(Kind.GRID, "shukushou", "shukushou", 2600, "raphael.shukushou"));
		SCRIPT.add(card(Kind.REFUSAL, "shippai", "shippai", 1800, "raphael.shippai"));
		// The price ledger.
		SCRIPT.add(card(Kind.STATEMENT, "enzan_dewa_nai", "enzan_dewa_nai", 3200, "raphael.enzan_dewa_nai"));
		SCRIPT.add(card(Kind.LEDGER, "daika_santei", "daika_santei", 5200, "raphael.daika_santei", "raphael.fusoku"));
		SCRIPT.add(card(Kind.STATEMENT, "gaitou", "gaitou", 2400, "raphael.gaitou"));
		// The seal breaks.
		SCRIPT.add(card(Kind.SHATTER, "gisei", "gisei", 7400, "raphael.gisei"));
		// Machine, breakthrough and the golden closing cards.
		SCRIPT.add(card(Kind.MACHINE, "saishuu_shikou", "saishuu_shikou", 4400, "raphael.saishuu_shikou"));
		SCRIPT.add(card(Kind.BREAK, "gentei_toppa", "gentei_toppa", 5200, "raphael.gentei_toppa"));
		SCRIPT.add(card(Kind.GOLDEN, "saikouchiku", "saikouchiku", 3600, "raphael.saikouchiku"));
		SCRIPT.add(card(Kind.GOLDEN, "shinka_shimashita", "shinka_shimashita", 3800, "raphael.shinka_shimashita"));
		SCRIPT.add(card(Kind.GOLDEN, "chie_no_ou", "chie_no_ou", 3600, "raphael.chie_no_ou"));
		SCRIPT.add(card(Kind.GOLDEN, "seikou", "seikou", 3800, "raphael.seikou"));
	}

	/**
	 * build() must run before running is set so render() never sees a stale or half-built script.
	 */
	static void start() {
		build();
		startedAt = Util.getMillis();
		running = true;
		spoken = -1;
		failures = 0;
		failureAt = 0L;
		glassed = false;
		slammed = false;
	}

	/**
	 * Currently runs exactly the same reset as start().
	 */
	static void preview() {
		start();
	}

	static void complete() {
		// Nothing to do; the sequence ends on its own once the script runs out.
	}

	static boolean active() {
		return running;
	}

	/**
	 * Walks the cards, subtracting each length from the elapsed time until it fits inside one. If
	 * the first two lengths were 2200 and 2600, t = 3000 lands in card 1 with local = 800.
	 */
	static void render(GuiGraphics g, int w, int h) {
		// Stopping on an empty script also clears running, so the screen closes instead of showing
		// nothing.
		if (!running || SCRIPT.isEmpty()) {
			running = false;
			return;
		}
		float t = Util.getMillis() - startedAt;
		int index = -1;
		float local = t;
		for (int i = 0; i < SCRIPT.size(); i++) {
			float len = SCRIPT.get(i).length();
			if (local < len) {
				index = i;
				break;
			}
			local -= len;
		}
		if (index < 0) {
			// Past the last card: the sequence is over.
			running = false;
			return;
		}
		Card card = SCRIPT.get(index);
		speak(index, card);
		draw(g, w, h, card, index, local);
	}

	/**
	 * Because spoken only grows, each card speaks at most once per run; a card skipped entirely
	 * between two frames is never voiced.
	 */
	private static void speak(int index, Card card) {
		if (spoken >= index || card.clips().isEmpty()) {
			return;
		}
		spoken = index;
		SageDialogue.reply(card.clips(), Component.translatable("greatsage.raphael." + card.latin()));
		if (card.kind() == Kind.REFUSAL) {
			long now = Util.getMillis();
			// Debounces refusal cards that start within 900 ms of the last counted one.
			if (now - failureAt > 900L) {
				failureAt = now;
				failures++;
				SageDialogue.play("sfx.fail");
			}
		}
	}

	/**
	 * t is elapsed seconds for ongoing animation, local is milliseconds into this card, and scale
	 * is relative to a 720-pixel height, so h = 1080 gives 1.5.
	 */
	private static void draw(GuiGraphics g, int w, int h, Card card, int index, float local) {
		float t = (Util.getMillis() - startedAt) / 1000f;
		float scale = h / 720f;
		switch (card.kind()) {
			case REFUSAL -> refusal(g, w, h, scale, card, t, local);
			case GRID -> parallel(g, w, h, scale, card, t, local);
			case TALLY -> tally(g, w, h, scale, card, t, local);
			case LEDGER -> ledger(g, w, h, scale, card, t, local);
			case MACHINE -> machine(g, w, h, scale, card, t, local);
			case SHATTER -> shatter(g, w, h, local);
			case BREAK -> breakage(g, w, h);
			case GOLDEN -> golden(g, w, h, scale, card, t, local);
			// Covers STATEMENT, which has no painter of its own.
			default -> statement(g, w, h, scale, card, t, local);
		}
		subtitle(g, w, h, card);
	}

	/** Plain card: the background field, the arch band and the kanji. */
	private static void statement(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		RaphaelFx.field(g, w, h, t, false, 0, 1f);
		RaphaelFx.archBand(g, w, h, Mth.clamp(local / GAP, 0f, 1f));
		kanji(g, w, h, scale, card, 0xF4F0E4, 0f);
	}

	/** Grid columns and rows used for a card's kanji. */
	private static int[] layout(String kanji) {
		return switch (kanji) {
			case "heiretsu_kaishi", "shukushou", "juu" -> new int[]{5, 2};
			case "kakuchou", "bunki", "zenmetsu" -> new int[]{10, 10};
			default -> new int[]{1, 1};
		};
	}

	/** Refusal: the failed grid, with the kanji split in two and shaking apart. */
	private static void refusal(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		int[] cell = layout(card.kanji());
		RaphaelFx.grid(g, w, h, cell[0], cell[1], t, true, local, "zenmetsu".equals(card.kanji()));
		// A sine shake that decays to zero over the first 240 ms; at local = 120 the amplitude is
		// 3 pixels.
		float shake = local < 240f ? Mth.sin(local * 0.75f) * 6f * (1f - local / 240f) : 0f;
		String text = kanjiOf(card);
		// Rounds up, so five characters split into 3 and 2.
		int cut = (text.length() + 1) / 2;
		// Multi-column grids get the smaller text.
		float size = (cell[0] > 1 ? 4.0f : 5.4f) * scale;
		SceneFont.draw(g, mincho(text.substring(0, cut)), w * 0.23f + shake, h * 0.46f, size, 0x120608, 1f);
		SceneFont.draw(g, mincho(text.substring(cut)), w * 0.77f - shake, h * 0.46f, size, 0x120608, 1f);
		flash(g, w, h, local, 0xFFE8E8);
	}

	/** Grid card: the same operation laid out in parallel across the cells. */
	private static void parallel(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		int[] cell = layout(card.kanji());
		RaphaelFx.grid(g, w, h, cell[0], cell[1], t, false, local, "bunki".equals(card.kanji()));
		RaphaelFx.archBand(g, w, h, Mth.clamp(local / GAP, 0f, 1f) * 0.55f);
		kanji(g, w, h, scale * 0.75f, card, 0xF4F0E4, 0f);
	}

	/** The attempt counter climbing over a darkened field. */
	private static void tally(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		RaphaelFx.field(g, w, h, t, false, 0, 1f);
		g.fill(0, 0, w, h, 0x99000000);
		// Progress through the card from 0 to 1, which drives the counter below.
		float k = Mth.clamp(local / card.length(), 0f, 1f);
		// Grows exponentially from 10^0.4, truncated to 2, up to 10^4.3, truncated to 19952, at
		// the card's end.
		long shown = (long) Math.pow(10, 0.4 + k * 3.9);
		SceneFont.drawPlain(g, String.format(Locale.ROOT, "%,d", shown), w / 2f, h * 0.40f, 4.4f * scale,
				0xF4F0E4, 1f);
		kanji(g, w, h, scale * 0.55f, card, 0xF4F0E4, h * 0.14f);
	}

	/** Ledger: the player's skills scanned and priced. */
	private static void ledger(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		RaphaelFx.field(g, w, h, t, false, 0, 1f);
		g.fill(0, 0, w, h, 0xBB020610);
		// The scan fills the first 70% of the card; after that the last argument switches to 1 for
		// the finished state.
		float span = card.length() * 0.7f;
		RaphaelFx.scanBox(g, w, h, priced(), local, span, local > span ? 1f : 0f);
		kanji(g, w, h, scale * 0.55f, card, 0xF4F0E4, -h * 0.26f);
	}

	/** The world machine assembling under the kanji. */
	private static void machine(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		RaphaelFx.worldMachine(g, w, h, t, Mth.clamp(local / card.length(), 0f, 1f));
		kanji(g, w, h, scale * 0.62f, card, 0xF4F0E4, -h * 0.30f);
	}

	/** The degenerate grant's seal, breaking at SHATTER_AT. */
	private static void shatter(GuiGraphics g, int w, int h, float local) {
		// glassed limits the shatter sound to one play per run.
		if (!glassed && local >= SHATTER_AT) {
			glassed = true;
			SageDialogue.play("sfx.shatter");
		}
		RaphaelFx.shatterSeal(g, w, h, Component.translatable("greatsage.grant.degenerate").getString(), local,
				SHATTER_AT);
	}

	/** Hands the screen to the capstone breakthrough effect. */
	private static void breakage(GuiGraphics g, int w, int h) {
		// The guard keeps later frames from restarting a breakthrough that is already running.
		if (!CapstoneBreak.active()) {
			CapstoneBreak.breakthrough(w / 2f, h / 2f, w, h);
		}
		CapstoneBreak.render(g, w, h);
	}

	/** The golden closing cards; each kanji gets its own beat. */
	private static void golden(GuiGraphics g, int w, int h, float scale, Card card, float t, float local) {
		float len = card.length();
		float core = Math.min(w, h) * 0.26f;
		float cy = h * 0.46f;
		switch (card.kanji()) {
			// Sunlight fades in over 700 ms, while its second ramp runs from 800 ms to the card's
			// end.
			case "saikouchiku" -> RaphaelFx.sunlight(g, w, h, t,
					Mth.clamp(local / 700f, 0f, 1f), Mth.clamp((local - 800f) / (len - 800f), 0f, 1f));
			case "shinka_shimashita" -> {
				RaphaelFx.sunlight(g, w, h, t, 1f, 1f);
				RaphaelFx.raphaelCore(g, w / 2f, cy, core, t,
						Mth.clamp(local / 400f, 0f, 1f), Mth.clamp(local / (len * 0.8f), 0f, 1f));
			}
			case "chie_no_ou" -> {
				// The skill sound fires once, 260 ms in, when the slam begins; the slam reaches 1
				// after another 420 ms, at 680 ms.
				if (!slammed && local >= 260f) {
					slammed = true;
					SageDialogue.play("sfx.skill");
				}
				float slam = Mth.clamp((local - 260f) / 420f, 0f, 1f);
				RaphaelFx.goldSeal(g, w, h, t, Mth.clamp(local / 320f, 0f, 1f), slam, false);
				RaphaelFx.raphaelCore(g, w / 2f, cy, core, t, 1f);
				title(g, w, h, scale, slam);
			}
			// seikou is drawn in its settled, fully revealed state.
			default -> {
				RaphaelFx.goldSeal(g, w, h, t, 1f, 1f, false);
				RaphaelFx.raphaelCore(g, w / 2f, cy, core, t, 1f);
				title(g, w, h, scale, 1f);
			}
		}
		// Drawn last so the flash covers the whole scene.
		flash(g, w, h, local, 0xFFF4D8);
	}

	private static void title(GuiGraphics g, int w, int h, float scale, float k) {
		// At zero the title is skipped, so on chie_no_ou it appears only once the slam starts.
		if (k <= 0f) {
			return;
		}
		SceneFont.drawPlain(g, Component.translatable("greatsage.raphael.ultimate").getString(), w / 2f, h * 0.775f,
				1.15f * scale, 0x3A1A02, k);
		SceneFont.draw(g, Component.translatable("greatsage.raphael.name").withStyle(s -> s.withBold(true)),
				w / 2f, h * 0.855f, 2.35f * scale, 0x241000, k);
	}

	/** The moment's kanji as a large mincho title behind the speech. */
	private static void kanji(GuiGraphics g, int w, int h, float scale, Card card, int color, float offset) {
		String text = kanjiOf(card);
		if (text.isEmpty()) {
			return;
		}
		// Shrinks with length but caps at 6: four characters give 8.5, capped to 6, and ten give
		// 3.4, before scale.
		float size = Math.min(6.0f, 34.0f / Math.max(2, text.length())) * scale;
		SceneFont.draw(g, mincho(text), w / 2f, h * 0.46f + offset, size, color, 1f);
	}

	private static String kanjiOf(Card card) {
		return Component.translatable("greatsage.kanji.r." + card.kanji()).getString();
	}

	private static Component mincho(String text) {
		return Component.literal(text).withStyle(s -> s.withFont(SceneFont.MINCHO));
	}

	private static void flash(GuiGraphics g, int w, int h, float local, int color) {
		if (local > 110f) {
			return;
		}
		// Alpha fades from 210 to 0 over 110 ms; at local = 55 it is 105. Only the low 24 bits of
		// color are kept.
		int a = Math.round((1f - local / 110f) * 210f);
		g.fill(0, 0, w, h, (a << 24) | (color & 0xFFFFFF));
	}

	private static void subtitle(GuiGraphics g, int w, int h, Card card) {
		Font font = Minecraft.getInstance().font;
		Component text = Component.translatable("greatsage.raphael." + card.latin());
		float y = h * 0.90f;
		// Wraps to at most 470 pixels, or 120 less than the width, whichever is smaller.
		List<FormattedCharSequence> lines = font.split(text, Math.min(470, w - 120));
		// Shifts the block up by 12 per extra line so the last line always sits at 90% of the
		// height.
		y -= Math.max(0, lines.size() - 1) * 12f;
		for (FormattedCharSequence line : lines) {
			g.drawCenteredString(font, line, w / 2, Math.round(y), 0xFFF4F0E4);
			y += 12f;
		}
	}

	/** Up to eight of the player's learned skill names, then the degenerate grant. */
	private static List<String> priced() {
		// Skips any skill whose id path is degenerate, takes at most eight, and always appends the
		// degenerate grant last. With no player, that grant is the only entry.
		List<String> out = new ArrayList<>();
		LocalPlayer player = Minecraft.getInstance().player;
		if (player != null) {
			for (ManasSkillInstance instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
				ResourceLocation id = instance.getSkillId();
				if (id != null && !"degenerate".equals(id.getPath())) {
					out.add(instance.getSkill().getName().getString());
					if (out.size() >= 8) {
						break;
					}
				}
			}
		}
		out.add(Component.translatable("greatsage.grant.degenerate").getString());
		return out;
	}
}
