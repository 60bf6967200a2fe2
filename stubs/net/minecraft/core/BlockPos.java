// Stand-in for Minecraft 1.21.1's BlockPos: only the members greatsage calls.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import net.minecraft.util.Mth;

/** An immutable block position. */
public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** The block containing the point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    /** Every position in the box spanned by the two corners (inclusive), x fastest, then y, then z. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        int minX = Math.min(a.getX(), b.getX()), minY = Math.min(a.getY(), b.getY()), minZ = Math.min(a.getZ(), b.getZ());
        int maxX = Math.max(a.getX(), b.getX()), maxY = Math.max(a.getY(), b.getY()), maxZ = Math.max(a.getZ(), b.getZ());
        int sx = maxX - minX + 1, sy = maxY - minY + 1, sz = maxZ - minZ + 1;
        long total = (long) sx * sy * sz;
        // Each position here is a new immutable BlockPos. The game's iterator reuses one mutable
        // position, so callers that keep positions must call immutable().
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() { return index < total; }

            @Override
            public BlockPos next() {
                if (index >= total) throw new NoSuchElementException();
                long i = index++;
                int x = (int) (i % sx);
                int y = (int) (i / sx % sy);
                int z = (int) (i / sx / sy);
                return new BlockPos(minX + x, minY + y, minZ + z);
            }
        };
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(getX() + dx, getY() + dy, getZ() + dz);
    }

    public BlockPos below() { return offset(0, -1, 0); }

    public BlockPos below(int n) { return offset(0, -n, 0); }

    /** The neighbour across the given face. */
    public BlockPos relative(Direction face) {
        return switch (face) {
            case DOWN -> below();
            case UP -> offset(0, 1, 0);
            case NORTH -> offset(0, 0, -1);
            case SOUTH -> offset(0, 0, 1);
            case WEST -> offset(-1, 0, 0);
            case EAST -> offset(1, 0, 0);
        };
    }

    public BlockPos immutable() { return this; }

    /** Packs x (26 bits), z (26 bits) and y (12 bits) into one long, unique per position in the world's range. */
    public long asLong() {
        return ((long) getX() & 0x3FFFFFFL) << 38 | ((long) getZ() & 0x3FFFFFFL) << 12 | ((long) getY() & 0xFFFL);
    }

}
