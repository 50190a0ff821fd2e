/*
 * Base fragment that locks the host activity to portrait in onCreate and offers a back-press hook
 * returning false, which the alert fragments here override to return true.
 */
package com.lordatra.freezone.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class LordatraBaseFragment extends Fragment {

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is read in onCreate, so this needs the fragment to be attached by then.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
