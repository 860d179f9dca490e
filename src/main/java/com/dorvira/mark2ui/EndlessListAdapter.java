/*
 * Drives a RecyclerView list that grows page by page. While hasMore is true, one loading row
 * follows the data, and binding that row calls the subclass's loadMore with the next page number.
 * The subclass fetches that page and passes it to addItems. addItems appends the items, clears the
 * loading flag and uses the page size to decide whether another loading row follows. When no more
 * pages are expected and the list is empty, a single empty-state row replaces everything.
 */
package com.dorvira.mark2ui;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvira.android.DorviRaEngine;
import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.List;

public abstract class EndlessListAdapter<T extends RecyclerView.ViewHolder, E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read by getItemCount and getItemViewType. It starts true, so the first layout of an empty
     * list shows one loading row, which requests page 1.
     */
    public boolean hasMore = true;
    /**
     * Stops the same page from being requested twice when its loading row is bound again. Set in
     * onBindViewHolder and cleared by addItems.
     */
    public boolean loading = false;
    protected List<E> mDataset;
    protected boolean mCenterNoItemsText = true;
    private String mNoItemsTitle;
    private String mNoItemsText;
    /**
     * Last page requested. It is incremented before each loadMore call, so pages are numbered from
     * 1.
     */
    private int page = 0;
    private int mItemsPerPage;
    private int mNoItemsIcon;
    private String mNoItemsButtonText;
    private View.OnClickListener mNoItemsButtonClickListener;
    /**
     * The loading and empty types are negative, so getEndlessItemViewType overrides must not
     * return -2 or -3, or onCreateViewHolder builds the wrong holder.
     */
    private static final int TYPE_ITEM = -1;
    private static final int TYPE_LOADING = -2;
    private static final int TYPE_EMPTY = -3;

    public EndlessListAdapter(List<E> dataset, String noItemsTitle, String noItemsText, int itemsPerPage, int noItemsIcon, String noItemsButtonText, View.OnClickListener noItemsButtonClickListener) {
        mItemsPerPage = itemsPerPage;
        mDataset = dataset;
        mNoItemsTitle = noItemsTitle;
        mNoItemsText = noItemsText;
        mNoItemsIcon = noItemsIcon;
        mNoItemsButtonText = noItemsButtonText;
        mNoItemsButtonClickListener = noItemsButtonClickListener;
    }

    public EndlessListAdapter(List<E> dataset, String noItemsTitle, String noItemsText, int itemsPerPage) {
        this(dataset, noItemsTitle, noItemsText, itemsPerPage, 0, null, null);
    }

    public EndlessListAdapter(List<E> dataset, String noItemsTitle, String noItemsText) {
        this(dataset, noItemsTitle, noItemsText, DorviRaEngine.engine().itemsPerPage());
    }

    public EndlessListAdapter(String noItemsTitle, String noItemsText) {
        this(new ArrayList<>(), noItemsTitle, noItemsText);
    }

    /**
     * Passes a null title and the shared no-items string as the text, which leads to a new empty
     * list and the engine's page size.
     */
    protected EndlessListAdapter() {
        this(null, MyApplication.getContext().getString(R.string.no_items));
    }

    /**
     * A full page means more may follow: with 20 items per page, a batch of 20 keeps hasMore true
     * and a batch of 7 sets it false. The update is posted to a Handler on the calling thread's
     * looper, so it runs after the current call returns.
     */
    public void addItems(final List<E> items) {
        new Handler().post(() -> {
            hasMore = items.size() >= mItemsPerPage;
            loading = false;
            mDataset.addAll(items);
            notifyDataSetChanged();
        });
    }

    /**
     * Ends paging as if an empty last page had arrived. The loading row disappears, and if nothing
     * was loaded the empty-state row shows.
     */
    public void setError() {
        addItems(new ArrayList<>());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADING) {
            return new LoadingViewHolder(parent);
        } else if (viewType == TYPE_EMPTY) {
            return new NoItemsViewHolder(parent, mNoItemsTitle, mNoItemsText, mNoItemsIcon, mNoItemsButtonText, mNoItemsButtonClickListener, mCenterNoItemsText);
        }
        return getEndlessViewHolder(parent, viewType);
    }

    protected abstract T getEndlessViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: with 3 items and hasMore true, position 3 is the loading row, and the first
        // time it is bound it triggers loadMore(1).
        if (getItemViewType(position) == TYPE_LOADING) {
            if (!loading) {
                loading = true;
                loadMore(++page);
            }
        } else if (getItemViewType(position) == TYPE_EMPTY) {

        } else {
            bindEndlessViewHolder((T) holder, position);
        }
    }

    protected abstract void bindEndlessViewHolder(T holder, int position);

    @Override
    public int getItemViewType(int position) {
        // Once paging has ended with no items, every position maps to the empty row.
        if (!hasMore && mDataset.size() == 0) return TYPE_EMPTY;
        return position < mDataset.size() ? getEndlessItemViewType(position) : TYPE_LOADING;
    }

    public int getEndlessItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (!hasMore && mDataset.size() == 0) return 1;
        // Example: 3 items give 4 rows while more may follow, and 3 rows after the last page.
        return mDataset.size() + (hasMore ? 1 : 0);
    }

    public int getDatasetItemCount() {
        return mDataset.size();
    }

    public abstract void loadMore(int page);

    public E getItemAt(int position) {
        return mDataset.get(position);
    }

    public List<E> getDataset() {
        return mDataset;
    }

    /**
     * Only drops the button listener, so view holders created after this get a null listener.
     */
    public void destroy() {
        mNoItemsButtonClickListener = null;
    }
}
