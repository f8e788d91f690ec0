/*
 * Passes caught exceptions either to ACRA as silent reports or to the plain stack-trace printout.
 */
package com.norvivo.freshap;

import org.acra.ACRA;

public class ACRAhandle {
    public static void e(Exception ex)
    {
        ACRA.getErrorReporter().handleSilentException(ex);
    }
    public static void printStackTrace(Exception ex)
    {
        ex.printStackTrace();
    }
}
