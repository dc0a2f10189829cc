/*
 * Tests that Advertisement walks a BLE advertising record as a chain of structures, each a length
 * byte counting its type byte and data, and collects the 16-byte UUIDs of type 0x07 structures.
 */
package com.melnovex.pooltempsensor.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class AdvertisementTest {
    private static byte[] uuidStructure(int count, int first) {
        byte[] structure = new byte[2 + 16 * count];
        // For two UUIDs starting at 100 the length byte is 33 and the array 34 bytes long, with
        // the second UUID starting at byte value 116.
        structure[0] = (byte) (1 + 16 * count);
        structure[1] = 0x07;
        for (int i = 2; i < structure.length; i++) {
            structure[i] = (byte) (first + i - 2);
        }
        return structure;
    }

    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] record = new byte[length];
        int at = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, record, at, part.length);
            at += part.length;
        }
        return record;
    }

    @Test
    public void findsTheUuidListAmongOtherStructuresSixteenBytesAUuid() {
        byte[] flags = {2, 0x01, 0x06};
        byte[] name = {5, 0x09, 'P', 'o', 'o', 'l'};
        List<List<Byte>> uuids = new Advertisement(concat(flags, name, uuidStructure(2, 100))).getCompleteList128BitServiceUuid();

        assertEquals(2, uuids.size());
        assertEquals(16, uuids.get(1).size());
        assertEquals(Byte.valueOf((byte) 100), uuids.get(0).get(0));
        assertEquals(Byte.valueOf((byte) 116), uuids.get(1).get(0));
    }

    @Test
    public void aZeroLengthEndsTheRecord() {
        // The 0 after the flags structure reads as a zero length, so the UUID structure behind it
        // is never reached.
        byte[] record = concat(new byte[]{2, 0x01, 0x06, 0}, uuidStructure(1, 0));

        assertEquals(0, new Advertisement(record).getCompleteList128BitServiceUuid().size());
        assertEquals(0, new Advertisement(new byte[0]).getCompleteList128BitServiceUuid().size());
    }
}
