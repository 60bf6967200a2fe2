// Stand-in for Minecraft 1.21.1's DeltaTracker: frame timing handed to HUD layers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0F);
    DeltaTracker ONE = new DefaultValue(1F);

    float getGameTimeDeltaTicks();

    float getGameTimeDeltaPartialTick(boolean runsNormally);

    float getRealtimeDeltaTicks();

    /** A tracker answering one fixed value (the host passes the frame's partial tick). */
    record DefaultValue(float value) implements DeltaTracker {
        @Override
        public float getGameTimeDeltaTicks() { return value; }

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }

        @Override
        public float getRealtimeDeltaTicks() { return value; }
    }
}
