package com.lordatra.freezone.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.adapters.AppCardItemAdapter;
import com.lordatra.freezone.adapters.FAQItemAdapter;
import com.lordatra.freezone.event.EventTracker;
import com.lordatra.freezone.interfaces.AppListListener;
import com.lordatra.freezone.interfaces.DialogButtonListener;
import com.lordatra.freezone.interfaces.IEventCallback;
import com.lordatra.freezone.interfaces.SmiResultCallback;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQDescription;
import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.receiver.NetworkChangeReceiver;
import com.lordatra.freezone.viewmodel.AppListViewModel;
import com.lordatra.freezone.viewmodel.FAQViewModel;
import com.lordatra.smi.R;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.handler.StatusStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Free Zone catalog: the assets of one category as cards, with the FAQ below them. A tapped
 * asset is opened over sponsored data, a web asset in LordatraWebActivity.
 */
public final class LordatraFragment extends LordatraBaseFragment implements AppListListener {
    private IEventCallback eventListener;
    private AppCardItemAdapter appAdapter;
    private RecyclerView faqView;
    private final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    private String userId;
    private String category;
    private String orgAppId;
    private boolean webPageOpen;

    public final void setEventListener(IEventCallback listener) {
        this.eventListener = listener;
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_lordatra_catalog, container, false);
        Bundle bundle = getArguments();
        userId = bundle.getString("UserId");
        category = bundle.getString("category");
        orgAppId = bundle.getString("orgAppId");
        // The engine must know the browser package and the catalog key before any fetch.
        final FreeZoneEngine engine = FreeZoneEngine.getInstance();
        engine.setBrowserPackage(orgAppId);
        if (bundle.getString("deepLink") != null) {
            engine.setTargetLink(bundle.getString("deepLink"));
        }

        RecyclerView appView = rootView.findViewById(R.id.rv_app_list);
        appView.setLayoutManager(new LinearLayoutManager(getContext()));
        appAdapter = new AppCardItemAdapter(getContext(), this);
        appView.setAdapter(appAdapter);
        faqView = rootView.findViewById(R.id.rv_faq_list);
        faqView.setLayoutManager(new LinearLayoutManager(getContext()));

        List<AppModel> keptList = engine.getAppList();
        showApps(keptList);
        // A deep link or a list lost with the last run is fetched even when the day's fetch is done.
        if (FreeZoneEngine.isAppFetchDue() || bundle.getString("deepLink") != null || keptList == null || keptList.isEmpty()) {
            AppListViewModel appListViewModel = ViewModelProviders.of(this).get(AppListViewModel.class);
            appListViewModel.getAppList().observe(getViewLifecycleOwner(), new Observer<List<AppModel>>() {
                @Override
                public void onChanged(List<AppModel> freshList) {
                    List<AppModel> cachedList = engine.getAppList();
                    if (freshList != null) {
                        FreeZoneEngine.updateFetchTime();
                        if (cachedList == null || !FreeZoneEngine.areAppListsEqual(cachedList, freshList)) {
                            engine.setAppList(freshList);
                            showApps(freshList);
                        }
                    }
                }
            });
        }
        FAQViewModel faqViewModel = ViewModelProviders.of(this).get(FAQViewModel.class);
        faqViewModel.getFaqList().observe(getViewLifecycleOwner(), new Observer<List<FAQModel>>() {
            @Override
            public void onChanged(List<FAQModel> faqList) {
                if (faqList != null) {
                    List<FAQItemAdapter.FAQGroup> groups = new ArrayList<>();
                    for (FAQModel faq : faqList) {
                        groups.add(new FAQItemAdapter.FAQGroup(faq.getTopic(),
                                Collections.singletonList(new FAQDescription(faq.getDescription()))));
                    }
                    faqView.setAdapter(new FAQItemAdapter(groups));
                }
            }
        });
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Back from the web page.
        if (webPageOpen) {
            webPageOpen = false;
            if (eventListener != null) {
                eventListener.onWebViewExit();
            }
        }
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public final void onPause() {
        getActivity().unregisterReceiver(networkReceiver);
        super.onPause();
    }

    private void showApps(List<AppModel> list) {
        if (list != null) {
            appAdapter.setItems(FreeZoneEngine.filterByCategory(category, list));
        }
    }

    @Override
    public final void onItemClick(final AppModel model) {
        EventTracker.trackClick(model.getName(), model.getAppId(), orgAppId, userId);
        if (eventListener != null) {
            eventListener.onAssetSelected(model.getAppId());
        }
        FreeZoneEngine.getInstance().openAppWithServices(getActivity(), model, new SmiResultCallback() {
            @Override
            public void onSmiResult(final SmiResult result) {
                // The result may arrive on the SDK's thread.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResult(model, result);
                    }
                });
            }
        });
    }

    private void showResult(AppModel model, SmiResult result) {
        if (eventListener != null) {
            eventListener.sdStatusChanged(orgAppId, result.getSdState().name());
        }
        if (result.getSdState() == SdState.SD_AVAILABLE) {
            if ("web".equalsIgnoreCase(model.getType())) {
                Intent intent = new Intent(getActivity(), LordatraWebActivity.class);
                intent.putExtra("webLink", model.getWebLink());
                startActivity(intent);
                webPageOpen = true;
                if (eventListener != null) {
                    eventListener.onWebViewInit();
                }
            } else {
                // A native asset opens its installed app, or else its store page.
                Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(model.getAppId());
                if (intent == null) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getStoreLink()));
                    EventTracker.trackStorePageLaunch(model.getName(), model.getAppId(), orgAppId, userId);
                }
                startActivity(intent);
            }
        } else if (isAdded()) {
            Bundle bundle = new Bundle();
            bundle.putString("alert_title", model.getName());
            bundle.putString("alert_message", StatusStrings.lookupStatusText(result.getSdState().getStatusCode()));
            bundle.putString("alert_btn_text", getString(android.R.string.ok));
            AlertFragment alertFragment = new AlertFragment();
            alertFragment.setArguments(bundle);
            alertFragment.setListener(new DialogButtonListener() {
                @Override
                public void onDialogButtonClick(int buttonId, int alertId, Object parcelableObj) {
                }
            });
            getChildFragmentManager().beginTransaction().add(R.id.fl_catalog_alert, alertFragment, "alertFragment")
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /** The whole list is shown at once, so there is nothing more to load at its end. */
    @Override
    public final void onLastItemLoaded(int position, boolean isData) {
    }
}
