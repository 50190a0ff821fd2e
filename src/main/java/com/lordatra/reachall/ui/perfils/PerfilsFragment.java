/*
 * Shows the perfils screen by inflating its layout and attaches a PerfilsViewModel once the host
 * activity exists. The model holds no state yet, so the view and the model do not interact.
 */
package com.lordatra.reachall.ui.perfils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lordatra.reachall.R;

public class PerfilsFragment extends Fragment {

    private PerfilsViewModel mViewModel;

    public static PerfilsFragment newInstance() {
        return new PerfilsFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The model is scoped to this fragment, so the same instance comes back across
        // configuration changes until the fragment is destroyed.
        mViewModel = ViewModelProviders.of(this).get(PerfilsViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.perfils_fragment, container, false);
    }
}
