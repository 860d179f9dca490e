/*
 * Hosts the uploads screen. It inflates activity_uploads, binds the activity's views, and then
 * puts a new UploadsFragment into content_holder.
 */
package com.dorvira.murge.ui.upload;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.dorvira.mark2ui.BaseActivity;
import com.dorvira.murge.R;

public class UploadsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads);
        ButterKnife.bind(this);

        UploadsFragment fragment = UploadsFragment.newInstance();
        // replace swaps out any fragment already in content_holder. It does not stack a second
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_holder, fragment).commit();
    }
}
