/*
 * Declares a yes-or-no test that a caller applies to a received Intent.
 */
package com.lordatra.smi.state;

import android.content.Intent;

public interface NetworkChangeFilter {
    boolean accept(Intent intent);
}
