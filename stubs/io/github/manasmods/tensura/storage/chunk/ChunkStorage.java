// Stand-in for Tensura's ChunkStorage: the ambient magicule held by one chunk.
package io.github.manasmods.tensura.storage.chunk;

public class ChunkStorage {
    private double magicule;

    public ChunkStorage(double magicule) {
        this.magicule = magicule;
    }

    public double getMagicule() {
        return magicule;
    }

    public void setMagicule(double magicule) {
        this.magicule = Math.max(0.0, magicule);
    }
}
