// Stand-in for Minecraft 1.21.1's Window: a fixed-size window, no native window behind it.
package com.mojang.blaze3d.platform;

public class Window {
    private int guiScaledWidth;
    private int guiScaledHeight;
    private double guiScale;

    public Window(int guiScaledWidth, int guiScaledHeight, double guiScale) {
        setGuiScaled(guiScaledWidth, guiScaledHeight, guiScale);
    }

    /** Host-facing: resize the (virtual) window. */
    public void setGuiScaled(int width, int height, double scale) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
        this.guiScale = scale;
    }

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    public double getGuiScale() { return guiScale; }

    public int getWidth() { return (int) Math.round(guiScaledWidth * guiScale); }

    public int getHeight() { return (int) Math.round(guiScaledHeight * guiScale); }
}
