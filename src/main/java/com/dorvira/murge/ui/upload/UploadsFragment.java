/*
 * Shows the upload queue with an empty-state message and refreshes both when MurgeUploadManager
 * reports a change. onCreateView builds the list with a vertical LinearLayoutManager and an
 * UploadsAdapter, then sets the empty text from the first count. The fragment listens to the
 * manager only between onResume and onPause.
 */
package com.dorvira.murge.ui.upload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.upload.MurgeUploadManager;

public class UploadsFragment extends BaseFragment implements MurgeUploadManager.MurgeUploadManagerListener {

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.no_uploads_text)
    TextView noUploadsText;

    private UploadsAdapter adapter;


    public static UploadsFragment newInstance() {
        return new UploadsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is paired with removeListener in onPause, so manager callbacks stop once the
        // fragment leaves the foreground.
        MurgeUploadManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MurgeUploadManager.getInstance().removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_uploads, container, false);
        unbinder = ButterKnife.bind(this, v);
        MurgeFonts.setStyle(title, MurgeFonts.Style.LIGHT);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        list.setLayoutManager(mLinearLayoutManager);

        adapter = new UploadsAdapter(getActivity());
        list.setAdapter(adapter);

        updateNoUploadsText();

        return v;
    }

    @Override
    public void onUploadQueueProgressChanged() {
        // A progress change gets the same full list refresh as a state change, not a per-row
        // update.
        onUploadQueueStateChanged();
    }

    @Override
    public void onUploadQueueStateChanged() {
        // Views may only be changed on the main thread, so the adapter refresh and the empty-text
        // update are posted there together.
        getActivity().runOnUiThread(() -> {
            adapter.notifyDataSetChanged();
            updateNoUploadsText();
        });
    }

    private void updateNoUploadsText() {
        // The empty text shows only when the count is 0. For example, with 2 uploads it is GONE.
        noUploadsText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
    }
}
