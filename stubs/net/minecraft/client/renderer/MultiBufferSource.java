// Stand-in for Minecraft 1.21.1's MultiBufferSource: handed to entity renderers; nothing is drawn.
package net.minecraft.client.renderer;

/**
 * There is no getBuffer here, unlike vanilla.
 */
public interface MultiBufferSource {
}
