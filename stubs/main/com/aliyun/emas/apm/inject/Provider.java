/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * A value the SDK asks its host for when it needs it.
 */
package com.aliyun.emas.apm.inject;

public interface Provider<T> {
    T get();
}
