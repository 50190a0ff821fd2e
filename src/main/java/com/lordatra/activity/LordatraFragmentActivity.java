package com.lordatra.activity;

import androidx.fragment.app.FragmentActivity;

import com.lordatra.smi.ContextProvider;

/**
 * Same active-state tracking as LordatraActivity, for hosts that need fragment support.
 */
public class LordatraFragmentActivity extends FragmentActivity {
    @Override
    public void onPause() {
        super.onPause();
        ContextProvider.getInstance().setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        ContextProvider.getInstance().setActive(true);
    }
}
