package com.lorlavio.liveroom.utils;

import java.util.Random;
import java.util.UUID;

public class RandomUtils {

    private static final Random RANDOM = new Random();

    /**
     * A random number with exactly that many digits (1 to 9), e.g. 8 gives 10000000 to 99999999.
     */
    public static int getRandom(int digits) {
        int min = 1;
        for (int i = 1; i < digits; i++) {
            min *= 10;
        }
        return min + RANDOM.nextInt(min * 9);
    }

    /**
     * A new id for an outgoing signal.
     */
    public static String getSignalId() {
        return UUID.randomUUID().toString();
    }
}
