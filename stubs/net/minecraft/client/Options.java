// Stand-in for Minecraft 1.21.1's Options: only the members greatsage uses.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
    public String languageCode = "en_us";
    /** All key mappings; RegisterKeyMappingsEvent appends to it. */
    public KeyMapping[] keyMappings = new KeyMapping[0];
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);

    public OptionInstance<Integer> fov() { return fov; }
}
