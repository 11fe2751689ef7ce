/*
 * Lists the supported live room brands, each with a fixed integer tag. fromTag maps 0, 1 or 2 back
 * to its constant and throws IllegalArgumentException for any other tag.
 */
package com.lorlavio.liveroom;

import androidx.annotation.NonNull;

public enum LiveRoomBrand {
    LORLAVIO(0),
    ACE_ACADEMY(1),
    PANDA_ENGLISH(2);

    private final int tag;

    LiveRoomBrand(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }

    @NonNull
    public static LiveRoomBrand fromTag(int tag) {
        switch (tag) {
            case 0:
                return LORLAVIO;
            case 1:
                return ACE_ACADEMY;
            case 2:
                return PANDA_ENGLISH;
            default:
                throw new IllegalArgumentException("Unsupported live room brand tag: " + tag);
        }
    }
}
