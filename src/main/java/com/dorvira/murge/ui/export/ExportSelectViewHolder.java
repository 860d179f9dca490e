/*
 * Holds the views of one grid cell in the export selection list, built from the square export item
 * layout, and applies the app's fonts to its three text views when created.
 */
package com.dorvira.murge.ui.export;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.dorvira.mark2ui.ViewHolderBase;
import com.dorvira.murge.R;
import com.dorvira.murge.ui.MurgeFonts;

public class ExportSelectViewHolder extends ViewHolderBase {

    @BindView(R.id.thumb)
    public ImageView mThumb;
    @BindView(R.id.selection_text)
    public TextView selectionText;
    @BindView(R.id.duration_text)
    public TextView durationText;
    @BindView(R.id.imgUser)
    public ImageView user;
    @BindView(R.id.txtUserName)
    public TextView txtUserName;

    public ExportSelectViewHolder(ViewGroup parent) {
        // The text fields must already be bound when super returns, because the style calls below
        // use them.
        super(parent, R.layout.item_square_export);
        MurgeFonts.setStyle(selectionText, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(durationText, MurgeFonts.Style.REGULAR);
        MurgeFonts.setStyle(txtUserName, MurgeFonts.Style.SEMIBOLD);
    }
}
