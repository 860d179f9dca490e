/*
 * Loads device contacts, keeps the visible ones that have an email or phone number, and sorts them
 * by name. It then asks the server, 70 contacts per request, which of them are Murge users. The
 * list has two sections: matched users, each with a follow button, and the remaining contacts,
 * each with an SMS invite button. The adapter holds the same matchedFriends and tempContact lists
 * as the fragment. Each page of results moves contacts from the second list to the first and then
 * redraws. Pages run one after another, because each page's onComplete starts the next.
 */
package com.dorvira.murge.ui.contacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.mark2ui.BaseFragment;
import com.dorvira.mark2ui.ImageLoader;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.ObservableHelper;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.model.data.managers.ContactManager;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.data.vo.ContactVO;
import com.dorvira.model.data.vo.FriendVO;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddFriendsContactsFragment extends BaseFragment {

    @BindView(R.id.loading_animation)
    View loadingAnimation;
    @BindView(R.id.no_items_label)
    TextView noItemsLabel;
    @BindView(R.id.contacts_list)
    RecyclerView contactsList;

    /**
     * Every usable contact, in sorted order, built once in processContacts; getFriendWithId and
     * the adapter's second header read it.
     */
    private List<FriendVO> contacts;
    /**
     * These two lists are passed to the adapter by reference, so changes here appear after the
     * next redraw.
     */
    private List<FriendVO> matchedFriends;
    private List<FriendVO> tempContact;

    private int loaderId = -1;

    public static AddFriendsContactsFragment newInstance() {
        return new AddFriendsContactsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_friends_contacts, container, false);
        unbinder = ButterKnife.bind(this, view);

        contactsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The spinner stays up until the contacts are processed or the fetch fails.
        loadingAnimation.setVisibility(View.VISIBLE);
        // Only contacts with inVisibleGroup equal to 1 are kept. String.compareTo sorts them
        // case-sensitively, so "Zoe" comes before "adam".
        ObservableHelper.call(ContactManager.fetch(getActivity()), this)
                .filter((contactVO -> contactVO.inVisibleGroup == 1))
                .toSortedList((c1, c2) -> c1.displayName.compareTo(c2.displayName))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<? extends ContactVO>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<? extends ContactVO> contacts) {
                        processContacts((List<ContactVO>)contacts);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed contact read leaves the empty-state label in place of the list.
                        e.printStackTrace();
                        loadingAnimation.setVisibility(View.GONE);
                        noItemsLabel.setVisibility(View.VISIBLE);
                    }
                });

        return view;
    }

    private void processContacts(List<ContactVO> contactVOs) {
        contacts = new ArrayList<>();
        for (ContactVO vo : contactVOs) {
            // A contact with neither an email nor a phone number is dropped. Otherwise only the
            // first email and the first phone are kept, and a missing one becomes "".
            if (vo.emails.size() > 0 || vo.phoneNumbers.size() > 0) {
                contacts.add(new FriendVO(vo.id, vo.displayName, vo.emails.size() > 0 ? vo.emails.get(0) : "", vo.phoneNumbers.size() > 0 ? vo.phoneNumbers.get(0) : "", 0L));
            }
        }
        if (contacts.size() == 0) {
            // Views are null-checked because the async result may arrive after the unbinder has
            // cleared them.
            if (loadingAnimation != null) {
                loadingAnimation.setVisibility(View.GONE);
            }

            if (noItemsLabel != null) {
                noItemsLabel.setVisibility(View.VISIBLE);
            }

            return;
        }

        // Contacts are matched against Murge users in pages of 70.
        int totalNumberOfPages = contacts.size() / 70;
        if (contacts.size() % 70 != 0) {
            totalNumberOfPages++;
        }
        matchedFriends = new ArrayList<>();
        tempContact = new ArrayList<>();
        // tempContact starts holding every contact; matched ones are removed from it as results
        // arrive.
        tempContact.addAll(contacts);

        loadingAnimation.setVisibility(View.GONE);
        // The list appears immediately, with an empty matched section and all contacts below it,
        // before any server reply.
        contactsList.setAdapter(new ContactsAdapter(matchedFriends, tempContact));

        fetchContactsPaginated(0, contacts, totalNumberOfPages);
    }

    private void fetchContactsPaginated(final int index, final List<FriendVO> contacts, final int totalNumberOfPages) {
        int pageSize = 70;
        // The last page runs to the end of the list. With 150 contacts, page 2 covers 140 to 150.
        // With exactly 140, page 1 covers 70 to 140.
        int from = index * pageSize,
                to = index == totalNumberOfPages - 1 ? contacts.size() : from + pageSize;

        ObservableHelper.call(UserManager.fetchContactsOnMurge(contacts.subList(from, to)), this)
                .subscribe(new DisposableObserver<Map<Long, UserVO>>() {

                    @Override
                    public void onError(Throwable e) {
                        loadingAnimation.setVisibility(View.GONE);
                        noItemsLabel.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Map<Long, UserVO> result) {
                        // Keys are contact ids. The contains check skips a contact that is already
                        // matched, so a repeated id cannot add a row twice.
                        for (Long id : result.keySet()) {
                            FriendVO friend = getFriendWithId(id);

                            if (friend != null && !matchedFriends.contains(friend)) {
                                // Moving the contact, rather than copying it, keeps each contact
                                // in exactly one section.
                                tempContact.remove(friend);
                                friend.userVO = result.get(id);
                                matchedFriends.add(friend);
                            }
                        }

                        // Only the last page rebuilds the list; an earlier page redraws the
                        // shown one, whose lists it has just changed.
                        if (index + 1 >= totalNumberOfPages) {

                            getActivity().runOnUiThread(() -> {
                                loadingAnimation.setVisibility(View.GONE);
                                contactsList.setAdapter(new ContactsAdapter(matchedFriends, tempContact));
                            });
                        } else {
                            contactsList.getAdapter().notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The next page is requested only after this one completes. An error ends
                        // the chain, since RxJava never calls onComplete after onError.
                        if (index + 1 < totalNumberOfPages) {
                            fetchContactsPaginated(index + 1, contacts, totalNumberOfPages);
                        }
                    }
                });
    }

    /**
     * A linear search over all contacts. Unboxing to long makes this a value comparison, not a
     * check of Long identity.
     */
    private FriendVO getFriendWithId(Long id) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).id == id.longValue()) {
                return contacts.get(i);
            }
        }

        return null;
    }

    private void sendSMS(String phoneNumber) {
        // The smsto URI targets the number, and the sms_body extra pre-fills the invite text.
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
        smsIntent.putExtra("sms_body", getString(R.string.sms_invite_body));

        // startActivity throws when no app handles the intent, and that case is reported in a
        // dialog.
        try {
            startActivity(smsIntent);
        } catch (Exception e) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.error_no_sms))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loaderId >= 0) {
            getActivity().getLoaderManager().destroyLoader(loaderId);
        }
    }

    /**
     * Rows are laid out as follows: position 0 is a header, then m matched rows, then a header at
     * m+1, then the other contacts. With m=2 and 3 others there are 7 rows, and the contact at
     * position 4 is otherContacts index 4-2-2 = 0.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ViewHolderBase> implements FastScrollRecyclerView.SectionedAdapter {

        private List<FriendVO> matchedFriends;
        private List<FriendVO> otherContacts;

        private static final int CONTACT_VIEW_TYPE = 1;
        private static final int HEADER_VIEW_TYPE = 2;

        ContactsAdapter(List<FriendVO> matchedFriends, List<FriendVO> otherContacts) {
            this.otherContacts = otherContacts;
            this.matchedFriends = matchedFriends;
        }

        @Override
        public ViewHolderBase onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == HEADER_VIEW_TYPE ? new ListSectionViewHolder(parent) : new ContactViewHolder(parent);
        }

        @Override
        public int getItemViewType(int position) {
            // The two header positions; every other position is a contact row.
            return position == 0 || position == matchedFriends.size() + 1 ? HEADER_VIEW_TYPE : CONTACT_VIEW_TYPE;
        }

        @Override
        public void onBindViewHolder(ViewHolderBase viewHolder, int position) {

            if (position == 0) {
                ((ListSectionViewHolder) viewHolder).text.setText(getString(R.string.murgers_in_contacts).toUpperCase());

                viewHolder.itemView.setOnClickListener(null);
            } else if (position == matchedFriends.size() + 1) {
                viewHolder.itemView.setOnClickListener(null);

                ((ListSectionViewHolder) viewHolder).text.setText(getString(R.string.add_by_phone).toUpperCase());

                // This checks the fragment's full contacts list, not otherContacts, so the header
                // stays visible even when every contact has been matched.
                if (contacts.size() == 0) {
                    ((ListSectionViewHolder) viewHolder).itemView.setVisibility(View.GONE);
                }

            } else {
                boolean isMurger = (position <= matchedFriends.size());
                ContactViewHolder holder = (ContactViewHolder) viewHolder;
                // Matched rows are offset by the first header, and the other contacts by both
                // headers plus the matched count.
                final FriendVO friend = (isMurger) ? matchedFriends.get(position - 1) : otherContacts.get(position - 2 - matchedFriends.size());

                holder.name.setText(friend.name);

                if (isMurger) {

                    holder.initials.setVisibility(View.GONE);
                    holder.thumb.setVisibility(View.VISIBLE);
                    // In matched rows the second text line shows the Murge display name instead of
                    // contact details.
                    holder.email.setText(friend.userVO.displayName);
                    holder.button.setText(getString(R.string.redesign_follow));
                    // The follow button appears only for users not already followed.
                    holder.button.setVisibility(!UserManager.follows(friend.userVO.id) ? View.VISIBLE : View.GONE);

                    ImageLoader.into(holder.thumb).circle()
                            .load(MyApplication.getUserAvatarUrl(friend.userVO.id, friend.userVO.avatarUpdatedAt));

                    holder.itemView.setOnClickListener(view -> MyApplication.showUserDetails(friend.userVO.id, null));
                    holder.button.setOnClickListener(view -> {
                        // The button is hidden before the request, so repeated taps cannot send a
                        // second follow. On error only the message appears.
                        holder.button.setVisibility(View.GONE);
                        ObservableHelper.call(UserManager.followUser(friend.userVO), MyApplication.getActivity())
                                .subscribe(new DisposableObserver<UserVO>() {
                                    @Override
                                    public void onNext(UserVO userVO) {
                                        UiUtil.showInfo(R.string.now_following_x, friend.userVO.name);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        UiUtil.showInfo(R.string.error_following);
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    });

                } else {

                    // Recycled holders may still carry a matched row's tap listener, so it is
                    // cleared here.
                    holder.itemView.setOnClickListener(null);
                    holder.initials.setVisibility(View.VISIBLE);

                    // Initials are the first character plus the one after the last space: "Ann
                    // Marie Lee" gives "AL", "Cher" gives "C", and "" gives "". The endsWith check
                    // avoids reading past the end when the name has a trailing space.
                    String initials = "";
                    if (friend.name.length() > 0) {
                        initials += friend.name.charAt(0);
                    }
                    if (friend.name.contains(" ") && !friend.name.endsWith(" ")) {
                        initials += friend.name.charAt(friend.name.lastIndexOf(" ") + 1);
                    }

                    holder.initials.setText(initials);
                    // INVISIBLE keeps the thumbnail's space in the layout, whereas GONE would
                    // remove it.
                    holder.thumb.setVisibility(View.INVISIBLE);
                    holder.email.setText(friend.phone);
                    holder.button.setText(getString(R.string.invite));
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setOnClickListener(view -> {
                        // An analytics event carrying the phone number is sent before the SMS app
                        // opens.
                        Analytics.INSTANCE.sendScreenActionEvent("Invite Friend", "Names", friend.phone);
                        sendSMS(friend.phone);
                    });

                }

            }
        }

        @Override
        public int getItemCount() {
            // The 2 accounts for the two headers, which are counted even when both sections are
            // empty.
            return matchedFriends.size() + otherContacts.size() + 2;
        }

        @Override
        public String getSectionName(int position) {
            // The fast-scroll label is the first letter of unmatched contacts only. Headers,
            // matched rows and contacts with an empty name return "".
            if (position == 0) {
                return "";
            } else if (position == matchedFriends.size() + 1) {
                return "";
            } else {
                boolean isMurger = (position <= matchedFriends.size());
                FriendVO item = (isMurger) ? matchedFriends.get(position - 1) : otherContacts.get(position - 2 - matchedFriends.size());
                if (isMurger) {
                    return "";
                } else {
                    return item.name.length() > 0 ? item.name.charAt(0) + "" : "";
                }
            }
        }
    }
}
