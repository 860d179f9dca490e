/*
 * Presents MurgeUploadManager's upload queue as a list. The adapter reads the row count and each
 * row's item straight from the manager's static accessors, so it keeps no copy of the queue. Each
 * row's retry and remove buttons call back into the manager's singleton, and removal waits for a
 * confirm dialog.
 */
package com.dorvira.murge.ui.upload;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeDialog;
import com.dorvira.murge.upload.MurgeUploadManager;

public class UploadsAdapter extends RecyclerView.Adapter<UploadsViewHolder> {

    Context mContext;

    public UploadsAdapter(Context context) {
        mContext = context;
    }

    @Override
    public UploadsViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new UploadsViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(UploadsViewHolder holder, int position) {

        final MurgeUploadManager.UploadInfo item = MurgeUploadManager.getItemAt(position);
        // A non-positive id shows the lowercased no_beat text instead of the track name. For
        // example, id 0 gives the placeholder and id 5 gives trackName.
        holder.mTitle.setText(item.id <= 0 ? mContext.getString(R.string.no_beat).toLowerCase() : item.trackName);
        holder.mDesc.setText(mContext.getString(item.type.equals("direct") ? R.string.direct_murge : R.string.world_murge));
        holder.mProgress.setText(item.getStateDesc());
        // GONE is used rather than INVISIBLE, so a button the item can't use takes no space in the
        // row.
        holder.mRetryButton.setVisibility(item.canRetry() ? View.VISIBLE : View.GONE);

        holder.mRetryButton.setOnClickListener(view -> {
            // The index is looked up at click time rather than taken from position, because the
            // queue can change between binding and the click.
            MurgeUploadManager.getInstance().retryItemAt(MurgeUploadManager.indexOf(item));
        });

        holder.mRemoveButton.setVisibility(item.canRemove() ? View.VISIBLE : View.GONE);
        holder.mRemoveButton.setOnClickListener(view -> {
            MurgeDialog dialog = new MurgeDialog(mContext, mContext.getString(R.string.really_delete), mContext.getString(R.string.really_delete_message));
            // Only the yes button acts. The no button is given a null action, so it never cancels
            // the item.
            dialog.addButton(mContext.getString(R.string.yes_delete), bt -> MurgeUploadManager.getInstance().cancelItemAt(MurgeUploadManager.indexOf(item)));
            dialog.addButton(mContext.getString(android.R.string.no), null);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        });

        ImageLoader.into(holder.mUserImage).load(item.thumbFilename);

    }

    @Override
    public int getItemCount() {
        return MurgeUploadManager.getItemsCount();
    }
}
