/*
 * Stand-in for the APM SDK, which no registry serves. It keeps and logs what it is given and
 * reports nowhere.
 * The SDK session of this process: an id fixed when it is made.
 */
package com.aliyun.emas.apm;

import java.util.UUID;

public class ApmSession {
    private final String id;

    public ApmSession() {
        this(UUID.randomUUID().toString());
    }

    public ApmSession(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
