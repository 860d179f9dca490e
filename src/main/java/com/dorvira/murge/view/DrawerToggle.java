/*
 * Inflates the drawer toggle layout into this RelativeLayout and binds its badge view, and
 * setBadge shows a count as text.
 */
package com.dorvira.murge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvira.murge.R;

public class DrawerToggle extends RelativeLayout {
    @BindView(R.id.badge)
    Badge badge;

    public DrawerToggle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_drawer_toggle, this, true);
        // Binding must come after inflate, because the badge view only exists once the layout is
        // attached to this.
        ButterKnife.bind(this);
    }

    public void setBadge(int count) {
   		badge.setText("" + count);
    }
}
