// Stand-in for NeoForge SPI's IModInfo: the description of a loaded mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
