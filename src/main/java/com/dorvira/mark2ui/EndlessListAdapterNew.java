/*
 * Paged RecyclerView adapter in which the subclass answers hasMore and replaces the whole dataset
 * through update instead of appending. While hasMore is true, a loading row follows the items, and
 * binding it at a new position calls loadMore once. With retryEnabled, a retry button replaces the
 * spinner if the row is not bound again within three seconds. setError swaps in an empty list with
 * an error text, which the empty-state row shows when hasMore is false. destroy cancels the
 * pending retry timer and drops the handler and runnable.
 */
package com.dorvira.mark2ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class EndlessListAdapterNew<T extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<E> mDataset;
    protected boolean retryEnabled;
    private String mNoItemsTitle;
    private String mNoItemsText;
    private int mNoItemsIcon;
    private String mNoItemsButtonText;
    private View.OnClickListener mNoItemsButtonClickListener;
    private static final int TYPE_ITEM = -1;
    private static final int TYPE_LOADING = -2;
    private static final int TYPE_EMPTY = -3;
    /**
     * Position of the loading row that last triggered loadMore; -1 means none, so the next loading
     * row always requests. Example: with 10 items the loading row sits at 10 and calls loadMore
     * once, however often it is bound. After update with 20 items it moves to 20 and requests
     * again.
     */
    private int loadingItemAt = -1;
    /**
     * Set when the three-second timer fires. While it is set, a newly reached loading row does not
     * call loadMore by itself.
     */
    private boolean showRetry;
    private Runnable showRetryRunnable = new Runnable() {
        @Override
        public void run() {
            showRetry = true;
            notifyDataSetChanged();
        }
    };
    Handler retryHandler;
    protected String mErrorDesc;

    public EndlessListAdapterNew(List<E> dataset, String noItemsTitle, String noItemsText, int noItemsIcon, String noItemsButtonText, View.OnClickListener noItemsButtonClickListener) {
        // Created on the constructing thread, so the retry runnable runs on that thread's looper.
        retryHandler = new Handler();
        mDataset = dataset;
        mNoItemsTitle = noItemsTitle;
        mNoItemsText = noItemsText;
        mNoItemsIcon = noItemsIcon;
        mNoItemsButtonText = noItemsButtonText;
        mNoItemsButtonClickListener = noItemsButtonClickListener;
    }

    public EndlessListAdapterNew(List<E> dataset, String noItemsTitle, String noItemsText) {
        this(dataset, noItemsTitle, noItemsText, 0, null, null);
    }

    /**
     * The error text reaches the screen only through the empty-state row, which appears only when
     * hasMore() is also false.
     */
    public void setError(String error_desc) {
        mDataset = new ArrayList<>();
        mErrorDesc = error_desc;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING)
            return new LoadingViewHolder(parent);
        else if (viewType == TYPE_EMPTY)
            return new NoItemsViewHolder(parent, mNoItemsTitle, mErrorDesc == null ? mNoItemsText : mErrorDesc, mNoItemsIcon, mNoItemsButtonText, mNoItemsButtonClickListener);
        return getEndlessViewHolder(parent, viewType);
    }

    protected abstract T getEndlessViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOADING) {
            if (loadingItemAt != position) {
                loadingItemAt = position;
                if (!showRetry)
                    loadMore();
            }
            // Each bind restarts the three-second countdown, so the retry button appears only
            // after the loading row has gone that long without being bound.
            if (retryEnabled) {
                retryHandler.removeCallbacks(showRetryRunnable);
                retryHandler.postDelayed(showRetryRunnable, 3000);
                LoadingViewHolder vh = (LoadingViewHolder) holder;
                vh.mRetryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
                vh.mLoadingAnimation.setVisibility(showRetry ? View.GONE : View.VISIBLE);
                // Hides the retry button and loads again. loadingItemAt is unchanged, so this is
                // the path that reloads at the same position.
                vh.mRetryButton.setOnClickListener(v -> {
                    showRetry = false;
                    notifyDataSetChanged();
                    loadMore();
                });
            }
        } else if (getItemViewType(position) == TYPE_EMPTY) {

        } else {
            bindEndlessViewHolder((T) holder, position);
        }
    }

    protected abstract void bindEndlessViewHolder(T holder, int position);

    @Override
    public int getItemViewType(int position) {
        int itemCount = getEndlessItemCount();
        // hasMore() is asked again on every call, so this method and getItemCount agree only while
        // its answer stays the same between them.
        if (!hasMore() && itemCount == 0) {
            return TYPE_EMPTY;
        }
        return position < itemCount ? getEndlessItemViewType(position) : TYPE_LOADING;
    }

    public int getEndlessItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int itemCount = getEndlessItemCount();
        if (!hasMore() && itemCount == 0) return 1;
        return itemCount + (hasMore() ? 1 : 0);
    }

    public abstract boolean hasMore();

    public abstract void loadMore();

    public E getItemAt(int position) {
        return mDataset.get(position);
    }

    public int getEndlessItemCount() {
        return mDataset.size();
    }

    /**
     * Resets the loading position and the retry state so the trailing loading row can request
     * again. The countdown is cancelled so an old retry button does not appear.
     */
    public void update(ArrayList<E> dataset) {
        mErrorDesc = null;
        mDataset = dataset;
        loadingItemAt = -1;
        showRetry = false;
        if (retryHandler != null)
            retryHandler.removeCallbacks(showRetryRunnable);
        notifyDataSetChanged();
    }

    /**
     * Cancels the countdown before the handler is dropped, so the runnable cannot fire afterwards.
     */
    public void destroy() {
        mNoItemsButtonClickListener = null;
        if (retryHandler != null)
            retryHandler.removeCallbacks(showRetryRunnable);
        retryHandler = null;
        showRetryRunnable = null;
    }
}
