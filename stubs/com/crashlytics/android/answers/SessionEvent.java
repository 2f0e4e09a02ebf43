package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics Answers' SessionEvent: Builder makes one event of a type, Type lists
 * the event types.
 */
final class SessionEvent {

    private SessionEvent() {
    }

    static final class Builder {
        final Type type;

        Builder(Type type) {
            this.type = type;
        }
    }

    enum Type {
        START, RESUME, PAUSE, STOP
    }
}
