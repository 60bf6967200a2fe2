// Stand-in for Minecraft 1.21.1's NativeImage: only the members greatsage calls.
package com.mojang.blaze3d.platform;

/** An in-memory image: pixels are kept in an int array (ABGR as vanilla stores them). */
public class NativeImage implements AutoCloseable {
    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }

    private final Format format;
    private final int width;
    private final int height;
    private int[] pixels;

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public NativeImage(int width, int height, boolean useCalloc) {
        this(Format.RGBA, width, height, useCalloc);
    }

    public Format format() { return format; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        }
        return y * width + x;
    }

    /**
     * Unlike vanilla, which throws for images not in RGBA format, this stub reads and writes
     * pixels of any format.
     */
    public void setPixelRGBA(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    public int getPixelRGBA(int x, int y) { return pixels[index(x, y)]; }

    @Override
    public void close() { pixels = null; }
}
