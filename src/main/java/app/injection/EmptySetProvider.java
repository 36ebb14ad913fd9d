/*
 * Returns the same immutable empty set on every get call for injection.
 */
package app.injection;

import com.aliyun.emas.apm.inject.Provider;

import java.util.Collections;

public final class EmptySetProvider implements Provider {
    @Override
    public final Object get() {
        return Collections.EMPTY_SET;
    }
}
