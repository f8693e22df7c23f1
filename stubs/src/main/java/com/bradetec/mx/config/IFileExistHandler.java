/* Stand-in for the domain management client API (not the vendor's code): asked whether an export may replace
 * an existing local file. */
package com.bradetec.mx.config;

import java.io.File;

public interface IFileExistHandler
{
    int CANCEL = 0;
    int NO = 1;
    int YES = 2;
    int YES_TO_ALL = 3;

    /** @param more true when more files follow; @return CANCEL, NO, YES or YES_TO_ALL */
    int fileExists(File file, boolean more);
}
