/*
 * Checks that packed block positions and chunk keys decode to the same signed values, and that
 * directions turn and reverse along the world's axes.
 */
package net.valreren.bettershipwrecks.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class McRulesTest {

    @Test
    void packedPositionsKeepTheirSigns() {
        // Includes the extremes of each packed field: -33554432 and 33554431 bound a 26-bit x or
        // z, and -2048 is the lowest 12-bit y.
        int[][] positions = {{-1, -1, -1}, {-33554432, -2048, 33554431}, {1000, 40, -2000}, {-7, 319, 5}};
        for (int[] p : positions) {
            long packed = BlockPos.asLong(p[0], p[1], p[2]);
            assertEquals(p[0], BlockPos.getX(packed));
            assertEquals(p[1], BlockPos.getY(packed));
            assertEquals(p[2], BlockPos.getZ(packed));
            assertEquals(new BlockPos(p[0], p[1], p[2]), BlockPos.of(packed));
        }
        // x and z sit in different bit ranges, so swapping them changes the packed value.
        assertNotEquals(BlockPos.asLong(1, 0, 0), BlockPos.asLong(0, 0, 1));
        // Offsets 1, 2 and 3 give 1 + 4 + 9 = 14.
        assertEquals(14.0, new BlockPos(1, 2, 3).distSqr(new BlockPos(0, 0, 0)));
    }

    @Test
    void chunkKeysAreSignedInverses() {
        for (int[] c : new int[][]{{0, 0}, {-1, 1}, {1, -1}, {-1875000, 1875000}}) {
            long key = BlockPos.chunkKey(c[0], c[1]);
            assertEquals(c[0], BlockPos.chunkX(key));
            assertEquals(c[1], BlockPos.chunkZ(key));
        }
        // The mask keeps chunk x = -1 in the low 32 bits only, giving 0x00000000FFFFFFFF, while
        // chunk z = -1 gives 0xFFFFFFFF00000000.
        assertNotEquals(BlockPos.chunkKey(-1, 0), BlockPos.chunkKey(0, -1));
    }

    @Test
    void directionsTurnAndStepAsTheWorld() {
        assertEquals(Direction.WEST, Direction.NORTH.getCounterClockWise());
        assertEquals(Direction.SOUTH, Direction.WEST.getCounterClockWise());
        assertEquals(Direction.EAST, Direction.SOUTH.getCounterClockWise());
        assertEquals(Direction.NORTH, Direction.EAST.getCounterClockWise());
        for (Direction d : Direction.values()) {
            assertEquals(-d.getStepX(), d.getOpposite().getStepX());
            assertEquals(-d.getStepZ(), d.getOpposite().getStepZ());
        }
        assertEquals(-1, Direction.NORTH.getStepZ());
        assertEquals(1, Direction.EAST.getStepX());
        assertEquals(Direction.Axis.Y, Direction.UP.getAxis());
    }
}
