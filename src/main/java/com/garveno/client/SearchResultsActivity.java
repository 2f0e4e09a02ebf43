/*
 * Reads the search query from the launching intent, puts a '#' in front of it for hashtag
 * searches, and shows it as the toolbar title with a back arrow. On first creation it also hands
 * the query to a new SearchFragment under the "query_extra" argument.
 */
package com.garveno.client;

import android.app.SearchManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Nearby photos matching the "query" extra. A hashtag query searches for the tag with its '#'.
 */
public class SearchResultsActivity extends BaseActivity {

    public enum SearchType {
        HASHTAG
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_results_activity);

        String query = getIntent().getStringExtra(SearchManager.QUERY);
        // With no query there is nothing to search, so the screen closes at once. The return keeps
        // the toolbar and fragment setup from running.
        if (query == null) {
            finish();
            return;
        }
        if (getIntent().getSerializableExtra("extra_query_type") == SearchType.HASHTAG) {
            query = "#" + query;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        toolbar.setTitle(query);
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isFinishing check skips a back press on a screen that is already closing.
                if (!isFinishing()) onBackPressed();
            }
        });

        // On a restore, the fragment manager adds back the earlier fragment itself, so adding one
        // only here avoids a duplicate.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString("query_extra", query);
            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.search_results_container, fragment).commit();
        }
    }
}
