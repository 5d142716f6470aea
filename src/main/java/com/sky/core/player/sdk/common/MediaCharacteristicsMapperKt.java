/*
 * Turns an integer bit field of track role flags into a set of media characteristics. Each single
 * bit from 1 to 16384 is tested in turn and, when set, its matching characteristic is added to one
 * shared set. Bits above 16384 are ignored.
 */
package com.sky.core.player.sdk.common;

import androidx.media3.common.C;

import java.util.EnumSet;

public abstract class MediaCharacteristicsMapperKt {
    public static final EnumSet<MediaCharacteristic> toMediaCharacteristics(int roleFlags) {
        // The helper adds to this set in place. A roleFlags value of zero adds nothing, so the
        // result is then just what none() returned.
        EnumSet result = MediaCharacteristic.Companion.none();
        // Example: roleFlags 130 is 128 + 2, so only ALTERNATE and SUBTITLE pass their tests.
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_MAIN, MediaCharacteristic.MAIN);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_ALTERNATE, MediaCharacteristic.ALTERNATE);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_SUPPLEMENTARY, MediaCharacteristic.SUPPLEMENTARY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_COMMENTARY, MediaCharacteristic.COMMENTARY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_DUB, MediaCharacteristic.DUB);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_EMERGENCY, MediaCharacteristic.EMERGENCY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_CAPTION, MediaCharacteristic.CAPTION);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_SUBTITLE, MediaCharacteristic.SUBTITLE);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_SIGN, MediaCharacteristic.SIGN);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_DESCRIBES_VIDEO, MediaCharacteristic.DESCRIBES_VIDEO);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_DESCRIBES_MUSIC_AND_SOUND, MediaCharacteristic.DESCRIBES_MUSIC_AND_SOUND);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_ENHANCED_DIALOG_INTELLIGIBILITY, MediaCharacteristic.ENHANCED_DIALOG_INTELLIGIBILITY);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_TRANSCRIBES_DIALOG, MediaCharacteristic.TRANSCRIBES_DIALOG);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_EASY_TO_READ, MediaCharacteristic.EASY_TO_READ);
        toMediaCharacteristics$mapRoleFlag(roleFlags, result, C.ROLE_FLAG_TRICK_PLAY, MediaCharacteristic.TRICK_PLAY);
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
