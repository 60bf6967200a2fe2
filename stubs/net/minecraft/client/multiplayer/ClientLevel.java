// Stand-in for Minecraft 1.21.1's ClientLevel: the client's copy of the world (the host mirrors state into it).
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Host-facing: an empty client-side overworld. */
    public ClientLevel() {
        super(true);
    }
}
