// Stand-in for Minecraft 1.21.1's SynchedEntityData: only the members greatsage calls.
package net.minecraft.network.syncher;

/** Entity synced data; the mod defines none, so this only carries its holder. */
public class SynchedEntityData {
    private final Object holder;

    private SynchedEntityData(Object holder) {
        this.holder = holder;
    }

    /** Passed to Entity.defineSynchedData while the entity is constructed. */
    public static class Builder {
        private final Object holder;

        public Builder(Object holder) {
            this.holder = holder;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(holder);
        }
    }
}
