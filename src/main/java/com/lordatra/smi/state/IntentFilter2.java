package com.lordatra.smi.state;

import android.content.Intent;

public interface IntentFilter2 {
    boolean accept(Intent intent);
}
