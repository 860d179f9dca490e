/*
 * Interest picker with two modes on one screen: a row of four category tiles, each showing how
 * many of its topics are chosen, and a topic list that opens when a tile is tapped. Tapping a
 * topic row toggles its id and name in selection lists shared by all categories. Back, save and
 * the hardware back key return to the tiles and refresh the counts. Continue reports the chosen
 * names to analytics, stores the ids through UserManager and opens the main screen, while skip
 * opens it without storing anything. Views must be bound in onCreate before any handler runs.
 */
package com.dorvira.murge.ui.interests;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.mark2ui.MyApplication;
import com.dorvira.mark2ui.UiUtil;
import com.dorvira.model.data.managers.UserManager;
import com.dorvira.model.io.Analytics;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.CategoryView;
import com.dorvira.murge.view.TitleBar;

import java.util.ArrayList;

public class InterestsActivity extends BaseActivity {

    @BindView(R.id.category_text_1) ViewGroup catHolder1;
    @BindView(R.id.category_text_2) ViewGroup catHolder2;
    @BindView(R.id.category_text_3) ViewGroup catHolder3;
    @BindView(R.id.category_text_4) ViewGroup catHolder4;
    @BindView(R.id.title_bar) TitleBar titleBar;
    @BindView(R.id.back_button) View backButton;
    @BindView(R.id.skip_button) TextView skipButton;
    @BindView(R.id.continue_button) TextView continueButton;
    @BindView(R.id.topics_list) RecyclerView topicsList;
    @BindView(R.id.save_button) View saveButton;
    @BindView(R.id.selected_text) TextView selectedText;

    /**
     * Categories in tile order; index i here matches index i in catViews and the i-th holder, and
     * updateCounters relies on that.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    /**
     * Selected topic ids across all categories; the list is shared, so a topic stays selected when
     * the user opens another category. The row click handler keeps it in step with
     * selectedTopicNames.
     */
    private ArrayList<Long> selectedTopicIds = new ArrayList<>();
    private ArrayList<String> selectedTopicNames = new ArrayList<>();
    private ArrayList<CategoryView> catViews = new ArrayList<>();

    /**
     * Fixed category: display name, drawable for its tile, and the topics listed when the tile is
     * tapped.
     */
    private class Category {
        long id;
        String name;
        ArrayList<Topic> topics = new ArrayList<>();
        int imageId;

        Category(long id, String name, int imageId) {
            this.id = id;
            this.name = name;
            this.imageId = imageId;
        }

        void addTopic(Topic topic) {
            topics.add(topic);
        }
    }

    private class Topic {
        long id;
        String name;

        Topic(long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before ButterKnife.bind, because the binding looks up every field
        // in the window's decor view.
        setContentView(R.layout.activity_interests);
        Analytics.INSTANCE.sendScreenViewEvent("Interests");

        ButterKnife.bind(this);
        // Fonts are set after binding, because before it skipButton and continueButton are null.
        MurgeFonts.setStyle(skipButton, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(continueButton, MurgeFonts.Style.BOLD);

        Category cat;
        // Topic ids run from 1 to 16 with no repeats across categories. countSelected matches each
        // category's topics against one shared id list, so a repeated id would be counted in both
        // tiles.
        cat = new Category(1, getString(R.string.interest_1), R.drawable.murgeymusic1frame);
        cat.addTopic(new Topic(1, getString(R.string.interest_1_1)));
        cat.addTopic(new Topic(2, getString(R.string.interest_1_2)));
        cat.addTopic(new Topic(3, getString(R.string.interest_1_3)));
        cat.addTopic(new Topic(4, getString(R.string.interest_1_4)));

        Category cat2;
        cat2 = new Category(2, getString(R.string.interest_2), R.drawable.murgeylifestyle1frame);
        cat2.addTopic(new Topic(5, getString(R.string.interest_2_1)));
        cat2.addTopic(new Topic(6, getString(R.string.interest_2_2)));
        cat2.addTopic(new Topic(7, getString(R.string.interest_2_3)));
        cat2.addTopic(new Topic(8, getString(R.string.interest_2_4)));
        Category cat3;
        cat3 = new Category(3, getString(R.string.interest_3), R.drawable.murgeyentertainment1frame);
        cat3.addTopic(new Topic(9, getString(R.string.interest_3_1)));
        cat3.addTopic(new Topic(10, getString(R.string.interest_3_2)));
        cat3.addTopic(new Topic(11, getString(R.string.interest_3_3)));
        cat3.addTopic(new Topic(12, getString(R.string.interest_3_4)));
        Category cat4;
        cat4 = new Category(4, getString(R.string.interest_4), R.drawable.murgeynews1frame);
        cat4.addTopic(new Topic(13, getString(R.string.interest_4_1)));
        cat4.addTopic(new Topic(14, getString(R.string.interest_4_2)));
        cat4.addTopic(new Topic(15, getString(R.string.interest_4_3)));
        cat4.addTopic(new Topic(16, getString(R.string.interest_4_4)));
        categories.add(cat);
        categories.add(cat2);
        categories.add(cat3);
        categories.add(cat4);

        // Holders are listed in the same order as categories, so index i pairs category i with its
        // layout slot; a fifth category would make catHolderList.get throw
        // IndexOutOfBoundsException.
        ArrayList<ViewGroup> catHolderList = new ArrayList<>();
        catHolderList.add(catHolder1);
        catHolderList.add(catHolder2);
        catHolderList.add(catHolder3);
        catHolderList.add(catHolder4);
        for (int i=0;i<categories.size();i++) {
            final Category category = categories.get(i);
            CategoryView catView = new CategoryView(this, null);
            catView.setName(category.name);
            catView.setImage(category.imageId);
            // Each tile's listener captures the category from its own loop pass, so each tile
            // opens its own topics.
            catView.setOnClickListener((v) -> loadTopics(category.name, category.topics));
            ViewGroup holder = catHolderList.get(i);
            holder.addView(catView);
            catViews.add(catView);
        }

        topicsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Start in tile mode: save stays hidden until loadTopics shows it, and the counters start
        // at zero selections.
        saveButton.setVisibility(View.GONE);
        updateCounters();
    }

    @SuppressWarnings("WeakerAccess")
    @OnClick(R.id.back_button)
    void onBackClicked() {
        // Hide the topic-mode controls and restore the category title. Counts are refreshed here
        // because rows may have been toggled since the tiles were last drawn.
        topicsList.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        titleBar.setTitleText(getString(R.string.select_categories_title));
        updateCounters();
    }

    /**
     * Recomputes each tile's count and the total text from selectedTopicIds. For example, with
     * topic ids 2, 3 and 9 chosen, tile one shows 2, tile three shows 1, the others show 0, and
     * the total text gets "3". For zero, "No" is passed instead of a number.
     */
    private void updateCounters() {
        for (int i=0;i<categories.size();i++) {
            int counter = countSelected(categories.get(i));
            CategoryView catView = catViews.get(i);
            catView.setCounter(counter);
        }
        int numTopics = selectedTopicIds.size();
        selectedText.setText(getString(R.string.x_topics_selected, numTopics == 0 ? "No" : ""+numTopics));
    }

    /**
     * Counts the topics of this category whose id is in the shared list; each contains call is a
     * linear scan of that list.
     */
    private int countSelected(Category category) {
        int count = 0;
        for (Topic topic : category.topics)
            if (selectedTopicIds.contains(topic.id))
                count++;
        return count;
    }

    @SuppressWarnings("WeakerAccess")
    @OnClick(R.id.continue_button)
    void onContinueClicked() {
        // Names are sent in tap order, as held in selectedTopicNames.
        Analytics.INSTANCE.sendScreenActionEvent("Choose Interests", "Names", selectedTopicNames);
        UserManager.setInterests(UiUtil.toLongArray(selectedTopicIds));
        MyApplication.showMainActivity();
    }

    @OnClick(R.id.skip_button)
    void onSkipClicked() {
        // Leaves without calling UserManager.setInterests, so no selection is stored.
        MyApplication.showMainActivity();
    }

    @OnClick(R.id.save_button)
    void onSaveClicked() {
        // Selections are recorded as rows are tapped, so saving only returns to the tiles.
        onBackClicked();
    }

    @Override
    public void onBackPressed() {
        // On the tile screen this does nothing because super.onBackPressed is not called; in topic
        // mode it returns to the tiles.
        if (topicsList.getVisibility() == View.VISIBLE)
            onBackClicked();
    }

    private void loadTopics(String name, ArrayList<Topic> currentTopics) {
        backButton.setVisibility(View.VISIBLE);
        topicsList.setVisibility(View.VISIBLE);
        titleBar.setTitleText("Select " + name);
        // A new adapter is made for each opened category. Rows read the shared selection lists, so
        // earlier choices still appear selected.
        topicsList.setAdapter(new TopicsAdapter(currentTopics));
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to the selection lists and tile views after the base teardown.
        categories = null;
        selectedTopicIds = null;
        selectedTopicNames = null;
        catViews = null;
    }

    private class TopicsAdapter extends RecyclerView.Adapter<TopicViewHolder> {

        /**
         * Topics of one category; the list is held by reference and is not changed while it is
         * shown.
         */
        private final ArrayList<Topic> currentTopics;

        TopicsAdapter(ArrayList<Topic> currentTopics) {
            this.currentTopics = currentTopics;
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopicViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            final Topic topic = currentTopics.get(position);
            String itemText = topic.name;

            holder.text.setText(itemText);
            // Selected state is read from the shared id list on each bind, so recycled rows show
            // the correct state.
            holder.itemView.setSelected(selectedTopicIds.contains(topic.id));

            holder.itemView.setOnClickListener(v -> {
                // Toggle: a second tap removes what the first tap added. remove(topic.id) boxes
                // the long to Long and calls remove(Object), since a long cannot narrow to the int
                // index overload. The name list drops its first equal string.
                if (selectedTopicIds.contains(topic.id)) {
                    selectedTopicIds.remove(topic.id);
                    selectedTopicNames.remove(topic.name);
                } else {
                    selectedTopicIds.add(topic.id);
                    selectedTopicNames.add(topic.name);
                }
                // Rebinding this row refreshes its selected state. The captured position stays
                // valid because currentTopics does not change. Tile counts update only when the
                // user returns to the tiles.
                notifyItemChanged(position);
            });
        }

        @Override
        public int getItemCount() {
            return currentTopics.size();
        }
    }
}
