/*
 * Fragment that shows the AE template list for a label read from its arguments. onCreate gets the
 * ViewModel and the label, and onCreateView inflates the layout, finds the refresh, list, failed,
 * loading and empty views and creates the adapter. onActivityCreated runs after both and uses the
 * ViewModel created in onCreate to observe the list.
 */
package com.soldaren.template.ui.list;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.soldaren.common.ui.base.BaseFragment;
import com.soldaren.template.R;
import com.soldaren.template.model.AETempData;

import java.util.List;

public class AETempFragment_new extends BaseFragment {

    private AETempViewModel_new viewModel;
    private AETempAdapter_new adapter;
    private static final String TAG = "AETempFragment_new";

    private String mLabel;

    private static final String KEY_LABEL = "key_label";


    /**
     * Factory that stores the label in the arguments Bundle; onCreate reads it back from there,
     * including when the system recreates the fragment.
     */
    public static AETempFragment_new newInstance(String label) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_LABEL, label);
        AETempFragment_new fragment = new AETempFragment_new();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observes with the fragment as lifecycle owner, so updates arrive only while it is at
        // least started and the observer is removed when it is destroyed.
        viewModel.getList().observe(this, new Observer<List<AETempData>>() {
            @Override
            public void onChanged(@Nullable List<AETempData> aeTempListData) {

            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel is scoped to this fragment, so the same instance and its list survive
        // configuration changes.
        viewModel = ViewModelProviders.of(this).get(AETempViewModel_new.class);
        mLabel = getArguments().getString(KEY_LABEL);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.template_fragment_ae_temp, container, false);

        SwipeRefreshLayout listSrl = root.findViewById(R.id.list_srl);
        RecyclerView listRv = root.findViewById(R.id.list_rv);
        View listFailedView = root.findViewById(R.id.list_failed_view);
        ProgressBar listLoadingPb = root.findViewById(R.id.list_loading_pb);
        FrameLayout listEmptyFl = root.findViewById(R.id.list_empty_fl);

        // A new adapter is created each time the view is created, and receives the fragment so
        // image loads follow its lifecycle.
        adapter = new AETempAdapter_new(this);

        listSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
        return root;
    }


}
