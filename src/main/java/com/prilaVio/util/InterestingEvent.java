package com.prilaVio.util;

/* callback for event notification */

public interface InterestingEvent {
    /**
     * Takes no arguments, so implementers must fetch any state they need.
     */
    void interestingEvent();
}
