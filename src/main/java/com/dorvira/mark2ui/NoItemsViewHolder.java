/*
 * Builds the empty-state row for a list: it inflates item_no_results and makes the row either as
 * tall as its parent or wrap its content. The title, description, icon and button are set only
 * when their inputs are supplied, so missing values leave the layout defaults or hide those views.
 */
package com.dorvira.mark2ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;
import com.dorvira.murge.view.MurgeButtonRound;

public class NoItemsViewHolder extends ViewHolderBase {

    public NoItemsViewHolder(ViewGroup parent, String title, String desc, int icon, String buttonCopy, View.OnClickListener buttonListener) {
        // matchParent defaults to true, so the row fills the parent's height.
        this(parent, title, desc, icon, buttonCopy, buttonListener, true);
    }

    public NoItemsViewHolder(ViewGroup parent, String title, String desc, int icon, String buttonCopy, View.OnClickListener buttonListener, boolean matchParent) {
        super(parent, R.layout.item_no_results);

        // parent.getHeight() is the parent's current laid-out height, which is 0 before the parent
        // has been laid out.
        itemView.getLayoutParams().height = matchParent ? parent.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;

        final ImageView iconView = itemView.findViewById(R.id.no_items_image);
        final TextView titleView = itemView.findViewById(R.id.no_items_title);
        final TextView descView = itemView.findViewById(R.id.no_items_text);
        final MurgeButtonRound button = itemView.findViewById(R.id.no_items_button);

        MurgeFonts.setStyle(titleView, MurgeFonts.Style.SEMIBOLD);
        MurgeFonts.setStyle(descView, MurgeFonts.Style.REGULAR);

        // Set up the title, description, icon and button states
        {
            // A null title or description keeps the text already in the layout.
            if(!UiUtil.isNull(title)) {
                titleView.setText(title);
            }

            if(!UiUtil.isNull(desc)) {
                descView.setText(desc);
            }

            // icon is a resource id; 0 or a negative value hides the image.
            if(icon > 0) {
                ImageLoader.into(iconView).load(icon);
                iconView.setVisibility(View.VISIBLE);
            }
            else {
                iconView.setVisibility(View.GONE);
            }


            // The button is shown only when both its text and a listener are given; if either is
            // missing, it is hidden.
            if(!UiUtil.isNull(buttonCopy) && buttonListener != null) {
                button.setText(buttonCopy);
                button.setOnClickListener(buttonListener);
            }
            else {
                button.setVisibility(View.GONE);
            }
        }

    }
}
