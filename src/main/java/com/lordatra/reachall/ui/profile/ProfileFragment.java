/*
 * Profile screen that shows the signed-in user's RA and email, taken from MainActivity, and passes
 * logout clicks back to that activity. Views are inflated in onCreateView and looked up only after
 * the activity is created, so the lookups find them. Under any other host activity the texts stay
 * unset and logout does nothing.
 */
package com.lordatra.reachall.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordatra.reachall.MainActivity;
import com.lordatra.reachall.R;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "ProfileFragment";
    private TextView mTvName, mTvEmail, mTvLogout;


    private void logoutUser(){
        if(getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).logoutUser();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup goes through the activity's view tree, which holds this fragment's layout by
        // this point in the lifecycle.
        mTvName = getActivity().findViewById(R.id.tv_full_name);
        mTvEmail = getActivity().findViewById(R.id.tv_email_profile);
        mTvLogout = getActivity().findViewById(R.id.tv_logout_profile);

        if(getActivity() instanceof MainActivity){
            String studentRa = ((MainActivity) getActivity()).getUserRA();
            // The name field is filled with the RA value, not with a name.
            mTvName.setText(studentRa);
            String email = ((MainActivity) getActivity()).getUserEmail();
            mTvEmail.setText(email);
        }

        mTvLogout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_logout_profile){
            logoutUser();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_profile,null);
    }
}
