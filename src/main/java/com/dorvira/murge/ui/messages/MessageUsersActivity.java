/*
 * Shows a vertical list of the participants passed in through the launching intent. It binds its
 * views with ButterKnife and hands the list to MessageUsersAdapter, and the layout's back button
 * leads to onBackPressed.
 */
package com.dorvira.murge.ui.messages;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.Constants;
import com.dorvira.model.data.vo.UserVO;
import com.dorvira.murge.R;

import java.util.ArrayList;
import java.util.List;

public class MessageUsersActivity extends BaseActivity {
    /**
     * Starts as an empty list, but onCreate replaces it with the list carried by the intent.
     */
    List<UserVO> users = new ArrayList<>();
    MessageUsersAdapter adapter;

    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.title)
    TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_in_murge);
        // Binding has to follow setContentView, because it looks the views up in the inflated
        // layout; title and list would stay null otherwise.
        ButterKnife.bind(this);

        title.setText(R.string.participants);

        // The extra is expected to hold an ArrayList of UserVO under Constants.ITEM_DATA, and it
        // is passed to the adapter as is.
        users = (ArrayList<UserVO>) getIntent().getSerializableExtra(Constants.ITEM_DATA);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(horizontalLayoutManager);
        adapter = new MessageUsersAdapter(this, users);
        list.setAdapter(adapter);
    }

    @Override
    @OnClick(R.id.back_button)
    public void onBackPressed() {
        super.onBackPressed();
    }
}
