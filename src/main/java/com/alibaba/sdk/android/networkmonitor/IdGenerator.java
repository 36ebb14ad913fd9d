/*
 * Builds request ids from a per-process random prefix, the wall-clock millisecond time, a rolling
 * counter and five random characters.
 */
package com.alibaba.sdk.android.networkmonitor;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class IdGenerator {
    /**
     * Chosen once when the class loads, so every id in a process shares it.
     */
    public static String prefix = randomString(8);
    public static AtomicInteger counter = new AtomicInteger(1000);

    public static String randomString(int count) {
        Random random = new Random();
        char[] codes = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        int codesLen = codes.length;
        StringBuilder randomStr = new StringBuilder();
        for (int i = 0; i < count; i++) {
            randomStr.append(codes[random.nextInt(codesLen)]);
        }

        return randomStr.toString();
    }

    public static String nextId() {
        return buildId(prefix, System.currentTimeMillis(), nextCount());
    }

    public static String buildId(String prefix, long time, int index) {
        StringBuilder builder = new StringBuilder(32);
        // With a 13-digit millisecond time, the id is 8+13+4+5 = 30 chars, which fits the initial
        // capacity of 32.
        builder.append(prefix).append(time).append(index).append(randomString(5));
        return builder.toString();
    }

    /**
     * The CAS loop keeps results in 1000..9001: 9000 steps to 9001, and 9001 wraps to 1000, so the
     * count is always four digits.
     */
    public static int nextCount() {
        int current;
        int next;
        do {
            current = counter.get();
            next = current > 9000 ? 1000 : current + 1;
        } while (!counter.compareAndSet(current, next));
        return next;
    }
}
