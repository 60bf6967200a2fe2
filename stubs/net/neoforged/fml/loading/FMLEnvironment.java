// Stand-in for NeoForge FML's FMLEnvironment: only the members greatsage calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** Physical side; the host may set it before constructing the mod (default CLIENT). */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
