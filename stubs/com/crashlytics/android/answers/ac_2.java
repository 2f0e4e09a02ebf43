package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' SessionEvent: a_2 is its builder (one event of a type),
 * b_2 the event types.
 */
final class ac_2 {

    private ac_2() {
    }

    static final class a_2 {
        final b_2 type;

        a_2(b_2 type) {
            this.type = type;
        }
    }

    enum b_2 {
        START, RESUME, PAUSE, STOP
    }
}
