package com.google.a.a.a.a.a;

/**
 * Stand-in for the obfuscated exception-printing helper (same job as a_2.b): prints the throwable.
 */
public final class ExceptionLogger {
    private ExceptionLogger() {
    }

    public static void log(Throwable t) {
        t.printStackTrace();
    }
}
