/*
 * Static helpers over one shared Random seeded from uptime when the class loads, plus UUID-based
 * strings. Every call except randomString draws from and advances that single generator.
 */
package com.galvirix.qmzsmarket.Utils;

import android.os.SystemClock;

import java.util.Random;
import java.util.UUID;

/**
 * Description: random number util
 */
public final class RandomUtil {

    private static final Random sRandom = new Random(SystemClock.uptimeMillis());

    private RandomUtil() {
    }

    public static String randomString() {
        // UUID.randomUUID is independent of sRandom and gives the 36-character hyphenated form.
        return UUID.randomUUID().toString();
    }

    public static long randomLong() {
        return sRandom.nextLong();
    }

    public static long randomPositiveLong() {
        return Math.abs(randomLong());
    }

    public static int randomInt() {
        return sRandom.nextInt();
    }

    public static int randomInt(int max) {
        // Returns a value in [0, max); nextInt throws IllegalArgumentException when max is zero or
        // negative.
        return sRandom.nextInt(max);
    }

    /**
     * For example, a raw value of -5 becomes 2147483643 after masking.
     */
    public static int randomPositiveInt() {
        // Clearing the sign bit keeps Integer.MIN_VALUE from staying negative, as Math.abs would.
        return randomInt() & Integer.MAX_VALUE;
    }

    public static boolean randomBoolean() {
        return sRandom.nextBoolean();
    }

    public static float randomFloat() {
        return sRandom.nextFloat();
    }

    public static double randomDouble() {
        return sRandom.nextDouble();
    }
}
