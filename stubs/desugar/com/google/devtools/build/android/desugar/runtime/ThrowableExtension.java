// Stand-in for the desugar runtime's ThrowableExtension (a build-tool class no library serves):
// prints the stack trace.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
