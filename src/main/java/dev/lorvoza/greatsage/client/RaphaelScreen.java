package dev.lorvoza.greatsage.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Raphael evolution screen - fullscreen, input swallowed, no way out until
 * {@link RaphaelEvolution} stops running, which closes this on its own. {@link #open} hands
 * its work to the client thread.
 */
public final class RaphaelScreen extends Screen {

	public RaphaelScreen() {
		super(Component.translatable("greatsage.raphael.title"));
	}

	static void open(boolean preview) {
		Minecraft minecraft = Minecraft.getInstance();
		// The sequence start and setScreen run on the client thread, whatever thread called open.
		minecraft.execute(() -> {
			if (preview) {
				RaphaelEvolution.preview();
			} else {
				RaphaelEvolution.start();
			}
			// The sequence is started before the screen is set, so the first render already sees
			// it as active.
			minecraft.setScreen(new RaphaelScreen());
		});
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean shouldCloseOnEsc() {
		return false;
	}

	/** No default background; render paints the screen black itself. */
	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Clearing to black is required because renderBackground draws nothing.
		graphics.fill(0, 0, width, height, 0xFF000000);
		RaphaelEvolution.render(graphics, width, height);
		// The screen closes itself once the sequence reports it is no longer running; that is the
		// only way out.
		if (!RaphaelEvolution.active()) {
			onClose();
		}
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Returning true consumes every key, so none reaches other handlers.
		return true;
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Clicks are consumed the same way.
		return true;
	}

}
