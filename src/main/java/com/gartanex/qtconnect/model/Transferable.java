/*
 * Contract for a stoppable, cancellable transfer that reports its status code and progress, with
 * three shared status values.
 */
package com.gartanex.qtconnect.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Transferable {
    public static final int STATUS_DELETED = 517;
    public static final int STATUS_FAILED = 514;
    public static final int STATUS_TRANSFERRING = 516;

    int getStatus();

    int getProgress();

    void stop();

    void cancel();

    /**
     * SOURCE retention drops this annotation at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrasferableStatus {
    }
}
