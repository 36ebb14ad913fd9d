/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * Sampling draw: a rate of 1 or more always hits, 0 or less (or NaN) never does.
 */
package com.aliyun.emas.apm.util;

import java.util.concurrent.ThreadLocalRandom;

public final class SampleUtils {
    public static final SampleUtils INSTANCE = new SampleUtils();

    private SampleUtils() {
    }

    public boolean hitSample(double rate) {
        if (rate >= 1D) {
            return true;
        }
        if (!(rate > 0D)) {
            return false;
        }
        return ThreadLocalRandom.current().nextDouble() < rate;
    }
}
