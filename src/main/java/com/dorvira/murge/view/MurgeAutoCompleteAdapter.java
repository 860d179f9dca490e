/*
 * Supplies tag suggestions for the text view: a filter fetches either hashtags or users for the
 * token being typed, and publishResults swaps them into one of two lists. getCount and getItem
 * read whichever list isUserTag selects, so count and items always come from the same list. The
 * fetches block inside performFiltering, which Filter runs off the main thread, while
 * publishResults runs on the main thread.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.model.data.managers.HashtagManager;
import com.dorvira.model.data.managers.SearchManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.HashtagVO;
import com.dorvira.model.data.vo.UserVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

class MurgeAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private List<HashtagVO> mHashtagData = new ArrayList<>();
    private List<UserVO> mUserData = new ArrayList<>();

    /**
     * Set to true after the last non-null user result and to false after a hashtag one; it decides
     * which list backs the adapter.
     */
    private boolean isUserTag = false;

    MurgeAutoCompleteAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getCount() {
        return isUserTag ? mUserData.size() : mHashtagData.size();
    }

    /**
     * Prefixes the stored name with the trigger character. An out-of-range position, or any other
     * exception, yields an empty string instead of throwing.
     */
    @Nullable
    @Override
    public String getItem(int position) {
        try {
            return isUserTag ? "@" + mUserData.get(position).name : "#" + mHashtagData.get(position).name;
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint, or one starting with neither trigger character, returns empty
                // results with null values, which publishResults treats as nothing to show.
                if (constraint != null) {
                    if (constraint.charAt(0) == '#') {
                        // The text after '#' is the query.
                        final List<HashtagVO> hashtagData = HashtagManager.fetchTags(constraint.toString().substring(1), 1).blockingSingle();
                        filterResults.values = hashtagData;
                        filterResults.count = hashtagData.size();
                    } else if (constraint.charAt(0) == '@') {
                        final List<UserVO> userData;
                        if (constraint.length() == 1) {
                            // A lone "@" suggests frequent, recent and friend users, without duplicates
                            final HashMap<String, List<UserVO>> userTagData = ObservableHelper.call(UserManager.fetchFrequent(), MyApplication.getActivity()).blockingFirst();
                            // Users are keyed by id in insertion order, so a user listed twice
                            // keeps the spot from its first list but holds the object from the
                            // later one. For example, id 7 in both frequents and friends appears
                            // once, in its frequents position.
                            final Map<Long, UserVO> availableUsers = new LinkedHashMap<>();
                            if (userTagData.containsKey("frequents")) {
                                for (UserVO userVO : Objects.requireNonNull(userTagData.get("frequents"))) {
                                    availableUsers.put(userVO.id, userVO);
                                }
                            }
                            if (userTagData.containsKey("recents")) {
                                for (UserVO userVO : Objects.requireNonNull(userTagData.get("recents"))) {
                                    availableUsers.put(userVO.id, userVO);
                                }
                            }
                            if (userTagData.containsKey("friends")) {
                                for (UserVO userVO : Objects.requireNonNull(userTagData.get("friends"))) {
                                    availableUsers.put(userVO.id, userVO);
                                }
                            }
                            userData = new ArrayList<>();
                            userData.addAll(availableUsers.values());
                        } else {
                            // Any text after '@' becomes a user search for that text.
                            userData = ObservableHelper.call(SearchManager.searchUsers(constraint.toString().substring(1), 1), MyApplication.getActivity()).blockingSingle();
                        }
                        filterResults.values = userData;
                        filterResults.count = userData.size();
                    }
                }
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The lists change only when a non-null result arrives, and the leading character
                // picks which one; a result with count 0 still replaces the list.
                if (results != null && results.values != null && constraint != null) {
                    if (constraint.charAt(0) == '#') {
                        isUserTag = false;
                        mHashtagData = (List<HashtagVO>) results.values;
                    } else {
                        isUserTag = true;
                        mUserData = (List<UserVO>) results.values;
                    }
                }
                // Null results and a zero count both take the invalidate path.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Drops both lists; the text view's destroy calls this.
     */
    public void destroy() {
        mHashtagData = null;
        mUserData = null;
    }
}
