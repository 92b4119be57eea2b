/*
 * Checks DataStorage and the static hex helpers directly, with no activity. It covers swapping the
 * stored ears, test results stored as whole levels, and hex parsing and formatting in the fragment
 * helpers.
 */
package com.brisato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stored data and the hex rules that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * JUnit makes a new instance per test method, so each test builds its own storage on the
     * Robolectric application.
     */
    private final DataStorage storage = new DataStorage(RuntimeEnvironment.getApplication());

    @Test
    public void swappingStoredEarsMovesTheirUuidsAlong() {
        storage.setLeftEarData("00:11:22:33:44:01");
        storage.setLeftEarWriteUUID("w-left");
        // With only the left side set, the swap moves the address and write UUID to the right and
        // leaves the left side empty.
        storage.exchangeEarData();
        assertFalse(storage.hasLeftData());
        assertFalse(storage.hasLeftEarWriteUUID());
        assertEquals("00:11:22:33:44:01", storage.getRightEarData());
        assertEquals("w-left", storage.getRightEarWriteUUID());

        storage.setLeftEarData("00:11:22:33:44:02");
        storage.setLeftEarReadUUID("r-left");
        // Both sides are swapped together. The earlier right data and write UUID come back to the
        // left, the left read UUID moves right, and each side lacks what the other never had.
        storage.exchangeEarData();
        assertEquals("00:11:22:33:44:01", storage.getLeftEarData());
        assertEquals("w-left", storage.getLeftEarWriteUUID());
        assertNull(storage.getLeftEarReadUUID());
        assertEquals("00:11:22:33:44:02", storage.getRightEarData());
        assertEquals("r-left", storage.getRightEarReadUUID());
        assertFalse(storage.hasRightEarWriteUUID());
    }

    @Test
    public void testResultsAreStoredAsWholeLevels() {
        storage.setTestData(new float[]{0, 6.9f, 2, 3, 4, 5, 6, 1, 0, 6});
        // 6.9 is stored as 6, cut down to a whole level, not rounded.
        assertArrayEquals(new float[]{0, 6, 2, 3, 4, 5, 6, 1, 0, 6}, storage.getTestData(), 0);
        storage.removeTestData();
        assertFalse(storage.hasTestData());
    }

    @Test
    public void hexIsReadInPairsAndTheSearchBoxTakesEitherCase() {
        assertArrayEquals(new byte[]{0x1A, (byte) 0xF0}, DeviceInformations.hexStringToByte("1AF0"));
        // An odd-length string loses its last digit: "357" gives only 0x35.
        assertArrayEquals(new byte[]{0x35}, DeviceInformations.hexStringToByte("357"));
        // Lower- and upper-case digits both parse.
        assertArrayEquals(new byte[]{0x2a, (byte) 0xbc}, SearchingFragment.hexStringToByte("2aBc"));
        // Output is lower case with two digits per byte, so 0x0A keeps its leading zero.
        assertEquals("0af0", SearchingFragment.bytesToHexString(new byte[]{0x0A, (byte) 0xF0}));
        // An empty array gives null, not an empty string.
        assertNull(FreqFragment.bytesToHexString(new byte[0]));
    }
}
