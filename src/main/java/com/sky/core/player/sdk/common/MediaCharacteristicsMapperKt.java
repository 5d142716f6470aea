/*
 * Turns an integer bit field of track role flags into a set of media characteristics. Each single
 * bit from 1 to 16384 is tested in turn and, when set, its matching characteristic is added to one
 * shared set. Bits above 16384 are ignored.
 */
package com.sky.core.player.sdk.common;

import java.util.EnumSet;

public abstract class MediaCharacteristicsMapperKt {
    public static final EnumSet<MediaCharacteristic> toMediaCharacteristics(int roleFlags) {
        // The helper adds to this set in place. A roleFlags value of zero adds nothing, so the
        // result is then just what none() returned.
        EnumSet result = MediaCharacteristic.Companion.none();
        // Example: roleFlags 130 is 128 + 2, so only ALTERNATE and SUBTITLE pass their tests.
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 1, MediaCharacteristic.MAIN);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 2, MediaCharacteristic.ALTERNATE);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 4, MediaCharacteristic.SUPPLEMENTARY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 8, MediaCharacteristic.COMMENTARY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 16, MediaCharacteristic.DUB);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 32, MediaCharacteristic.EMERGENCY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 64, MediaCharacteristic.CAPTION);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 128, MediaCharacteristic.SUBTITLE);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 256, MediaCharacteristic.SIGN);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 512, MediaCharacteristic.DESCRIBES_VIDEO);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 1024, MediaCharacteristic.DESCRIBES_MUSIC_AND_SOUND);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 2048, MediaCharacteristic.ENHANCED_DIALOG_INTELLIGIBILITY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 4096, MediaCharacteristic.TRANSCRIBES_DIALOG);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 8192, MediaCharacteristic.EASY_TO_READ);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, 16384, MediaCharacteristic.TRICK_PLAY);
        return result;
    }

    private static final void toMediaCharacteristics$mapRoleFlag(int roleFlags, EnumSet<MediaCharacteristic> set, int mask, MediaCharacteristic characteristic) {
        // The test compares against the whole mask, so a mask with several bits would need all of
        // them set. Every mask used here has exactly one bit, so this works as a plain bit test.
        if ((roleFlags & mask) == mask) {
            set.add(characteristic);
        }
    }
}
