package com.google.a.a.a.a.a;

import java.io.PrintWriter;

/**
 * Stand-in for the obfuscated exception-printing helper the build tools put into the app
 * (throwable printing); it prints to the standard error stream or the given writer.
 */
public final class a_2 {
    private a_2() {
    }

    public static void b(Throwable t) {
        t.printStackTrace();
    }

    public static void a(Throwable t, PrintWriter pw) {
        t.printStackTrace(pw);
    }
}
