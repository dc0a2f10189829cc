package com.melnovex.pooltempsensor.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a BLE scan record: a run of AD structures, each a length byte, a type byte and
 * length - 1 data bytes. A zero length or the end of the record ends the run.
 */
public class Advertisement {
    private static final int COMPLETE_LIST_128_BIT_SERVICE_UUIDS = 0x07;
    private static final int UUID_128_BIT_LENGTH = 16;

    private final List<List<Byte>> completeList128BitServiceUuid = new ArrayList<>();

    public Advertisement(byte[] scanRecord) {
        int i = 0;
        // A structure needs its length and type bytes. A zero length is padding and ends the
        // record.
        while (i + 1 < scanRecord.length && scanRecord[i] != 0) {
            // Clamped so a length that runs past the record stops at its end: length 0x11 at i = 0
            // ends at 18.
            int end = Math.min(i + 1 + (scanRecord[i] & 0xFF), scanRecord.length);
            if ((scanRecord[i + 1] & 0xFF) == COMPLETE_LIST_128_BIT_SERVICE_UUIDS) {
                //  One entry of 16 bytes, in the order they were sent, for each UUID
                for (int j = i + 2; j + UUID_128_BIT_LENGTH <= end; j += UUID_128_BIT_LENGTH) {
                    List<Byte> uuid = new ArrayList<>();
                    for (int k = j; k < j + UUID_128_BIT_LENGTH; k++) {
                        uuid.add(scanRecord[k]);
                    }
                    completeList128BitServiceUuid.add(uuid);
                }
            }
            i = end;
        }
    }

    public List<List<Byte>> getCompleteList128BitServiceUuid() {
        return completeList128BitServiceUuid;
    }
}
