/*
 * Lets the user pick an organisation from a spinner and accept the terms before going on to the
 * intro screens. Each onResume fetches the list through RetrofitApiRequest, appends a built-in
 * "Reach for All" entry, fills the spinner with the names plus a trailing hint item and hides the
 * progress layout. Picking a real entry stores its name and matching app id in PreferenceManager.
 * The sign-in button is enabled only while a university is chosen and the terms toggle is checked.
 * mIsSpinnerClosed tracks whether the drop-down is open so the spinner background can be restored
 * when it is dismissed without a choice.
 */
package com.lordatra.reachall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lordatra.reachall.R;
import com.lordatra.reachall.adapters.SpinnerAdapterUniversity;
import com.lordatra.reachall.events.LordatraFirebaseAnalyticsManager;
import com.lordatra.reachall.events.EventType;
import com.lordatra.reachall.network.RetrofitApiRequest;
import com.lordatra.reachall.network.UniversityAllModel;
import com.lordatra.reachall.network.UniversityModel;
import com.lordatra.reachall.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Spinner mSpinner;
    private List<String> mSpinnerValue;
    private TextView mTVSigninButton;
    private ToggleButton mToggleBtn;
    private String mSelectedUniversity;
    private LinearLayout mProgressLayout;
    /**
     * False while the drop-down is showing: getDropDownView sets it false as rows are drawn, and
     * the selection callbacks or regaining window focus set it back to true.
     */
    private boolean mIsSpinnerClosed = true;
    /**
     * Filled only by the fetch in onResume, and getUniversityAppId reads it, so a lookup depends
     * on that fetch having completed.
     */
    private List<UniversityModel> mUniversityModelList;

    private static String TAG = "LoginActivity";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();  /** Removes Action Bar from top*/
        }

        // A user already marked logged in is sent on to IntroScreen.
        if (PreferenceManager.getInstance().getBoolean(PreferenceManager.KEY_USER_LOGGEDIN, false)) {
            showIntroScreens();
        }

        /** This layout is shown until the university list is ready for UI*/
        mProgressLayout = findViewById(R.id.ll_login_progress);
        showProgressBar();
        //Setting event for this PAGE VIEW
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "login_Screen");
        LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.PAGE_VIEW, bundle);

        mSpinner = findViewById(R.id.spinner_university);
        mTVSigninButton = findViewById(R.id.tv_signin);
        mToggleBtn = findViewById(R.id.tb_t_and_c);

        // Sign-in stays disabled until enableSigninButton finds both a selected university and a
        // checked toggle.
        mTVSigninButton.setEnabled(false);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!mIsSpinnerClosed) {
                    mIsSpinnerClosed = true;
                }

                // mSpinnerValue.size() is the hint's index, since the hint is added after all
                // names; e.g. three fetched names plus the default entry put the hint at 4, and
                // selecting it stores nothing and leaves the button as it is.
                if (position != mSpinnerValue.size()) {
                    mSpinner.setBackground(getDrawable(R.drawable.spinner_style));
                    mSelectedUniversity = mSpinner.getSelectedItem().toString();
                    Log.d(TAG, "Selected university: " + mSelectedUniversity);
                    PreferenceManager.getInstance().setString(PreferenceManager.KEY_USER_SELECTED_ORG, mSelectedUniversity);
                    // The app id is matched by name ignoring case; if no entry matches, an empty
                    // string is stored.
                    PreferenceManager.getInstance().setString(PreferenceManager.KEY_PARENT_APP_ID, getUniversityAppId(mSelectedUniversity));

                    enableSigninButton();

                    Bundle bundle = new Bundle();
                    bundle.putString("type", "spinner");
                    bundle.putString("univ_selected", mSelectedUniversity);
                    LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK, bundle);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (!mIsSpinnerClosed) {
                    mIsSpinnerClosed = true;
                }

                mSpinner.setBackground(getDrawable(R.drawable.spinner_unselected));
            }
        });

        // Returns false so the spinner still handles the touch and opens its list; only the
        // background changes on finger-up.
        mSpinner.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSpinner.setBackground(getDrawable(R.drawable.spinner_touched));
                }
                return false;
            }
        });

        mTVSigninButton.setOnClickListener(this);
        mToggleBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched on every resume, and the adapter and selection are rebuilt each time
        // a non-null response arrives. A null response or null list leaves the progress layout
        // showing.
        RetrofitApiRequest.getInstance().getUniversityList(new RetrofitApiRequest.UniversityListCallback() {
            @Override
            public void onResponse(UniversityAllModel response) {
                if (response != null && response.universities != null) {
                    mUniversityModelList = response.universities;
                    UniversityModel defaultUniversity = new UniversityModel();
                    defaultUniversity.name = "Reach for All";
                    defaultUniversity.appId = "com.lordatra.reach4all";
                    defaultUniversity.status = "active";
                    // The default entry is appended after the fetched universities, so it sits
                    // just before the hint in the spinner.
                    mUniversityModelList.add(defaultUniversity);

                    mSpinnerValue = new ArrayList<>();
                    for (UniversityModel universityModel : mUniversityModelList) {
                        mSpinnerValue.add(universityModel.name);
                    }
                    SpinnerAdapterUniversity spinnerAdapterUniversity = new SpinnerAdapterUniversity(LoginActivity.this, 0) {
                        @Override
                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                            // Drop-down rows are built only while the list is open, which is how
                            // mIsSpinnerClosed learns that it has opened.
                            if (mIsSpinnerClosed) {
                                mIsSpinnerClosed = false;
                            }
                            return super.getDropDownView(position, convertView, parent);
                        }
                    };

                    spinnerAdapterUniversity.addAll(mSpinnerValue);
                    spinnerAdapterUniversity.add(getString(R.string.sigin_spinner_hint));
                    mSpinner.setAdapter(spinnerAdapterUniversity);
                    // An organisation chosen before is selected again when the list is fetched on a
                    // later resume; otherwise the selection is set to getCount(), the hint's index,
                    // since the adapter's count leaves the hint out of view.
                    int chosen = mSpinnerValue.indexOf(mSelectedUniversity);
                    mSpinner.setSelection(chosen >= 0 ? chosen : spinnerAdapterUniversity.getCount());

                    // hideProgressBar is posted to the UI thread so the view change does not
                    // depend on which thread runs this callback.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !mIsSpinnerClosed) {
            mIsSpinnerClosed = true;
            if (mSpinner != null) {
                if (TextUtils.isEmpty(mSelectedUniversity)) {
                    mSpinner.setBackground(getDrawable(R.drawable.spinner_unselected));
                } else {
                    mSpinner.setBackground(getDrawable(R.drawable.spinner_style));
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_signin: {
                Log.d(TAG, "university login");
                // Tapping sign-in with no university does nothing.
                if (!TextUtils.isEmpty(mSelectedUniversity)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("univ_selected", mSelectedUniversity);
                    LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.UNIVERSITY_SELECTED, bundle);
                    LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.LOGIN, bundle);

                    showIntroScreens();
                }

                break;
            }
            case R.id.tb_t_and_c: {
                Log.d(TAG, "togggle btn");
                Bundle bundle = new Bundle();
                bundle.putString("type", "toggel_btn");
                // Concatenating with "" turns the boolean into the text "true" or "false".
                bundle.putString("is_checked", mToggleBtn.isChecked() + "");
                LordatraFirebaseAnalyticsManager.getInstance().trackEvent(EventType.CLICK,bundle);
                // Checking the toggle enables sign-in only if a university is also chosen;
                // unchecking it disables sign-in.
                if (mToggleBtn.isChecked()) {
                    enableSigninButton();
                } else {
                    disableSigninButton();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Disables the signin button when user hasnt selected anything
     */
    private void disableSigninButton() {
        if (!mToggleBtn.isChecked() || TextUtils.isEmpty(mSelectedUniversity)) {
            mTVSigninButton.setEnabled(false);
            mTVSigninButton.setBackground(getDrawable(R.drawable.border_signin_button));
        }
    }

    /**
     * Enables the signin button when user has selected both terms and services and spinner
     */
    private void enableSigninButton() {
        if (mToggleBtn.isChecked() && !TextUtils.isEmpty(mSelectedUniversity)) {
            mTVSigninButton.setEnabled(true);
            mTVSigninButton.setBackground(getDrawable(R.drawable.border_signin_clickable));
        }
    }

    private void showIntroScreens() {
        // The logged-in flag is set before leaving, so onCreate sends the user straight to the
        // intro on the next launch.
        PreferenceManager.getInstance().setBoolean(PreferenceManager.KEY_USER_LOGGEDIN, true);
        Intent intent = new Intent(LoginActivity.this, IntroScreen.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns the app id of the first entry whose name equals the argument ignoring case, or ""
     * when none does; both mUniversityModelList and selectedUniversity must be non-null.
     */
    private String getUniversityAppId(final String selectedUniversity) {
        String appId = "";
        for (UniversityModel universityModel : mUniversityModelList) {
            if (selectedUniversity.equalsIgnoreCase(universityModel.name)) {
                appId = universityModel.appId;
                break;
            }
        }
        return appId;
    }

    private void showProgressBar() {
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        mProgressLayout.setVisibility(View.GONE);
    }
}
