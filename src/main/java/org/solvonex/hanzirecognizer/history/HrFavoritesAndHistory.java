package org.solvonex.hanzirecognizer.history;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ids.StringIds;

import org.solvonex.hanzirecognizer.hkr.RecognizeHanziActivity;

/**
 * Favorites and search history in two tabs. The extra
 * "org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx" picks the first tab: 0 favorites,
 * 1 history. Up leads to the main screen.
 */
public class HrFavoritesAndHistory extends AppCompatActivity {

    private static final String EXTRA_TAB = "org.solvonex.recognizer.favoritesAndHistorySelectedTabIdx";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved tab takes precedence over the intent extra, so a rotation keeps the current tab.
        // Values other than 0 and 1 pass false to both addTab calls.
        int selected = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_TAB)
                : getIntent().getIntExtra(EXTRA_TAB, 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added in index order, which makes 0 favorites and 1 history. These match the
        // index saved in onSaveInstanceState.
        actionBar.addTab(actionBar.newTab().setText(StringIds.tab_favorites)
                .setTabListener(new TabListener("favorites", FavoritesFragment.class)), selected == 0);
        actionBar.addTab(actionBar.newTab().setText(StringIds.tab_history)
                .setTabListener(new TabListener("history", SearchHistoryFragment.class)), selected == 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This is saved under the same key as the intent extra, and onCreate reads it back from
        // the bundle.
        outState.putInt(EXTRA_TAB, getSupportActionBar().getSelectedNavigationIndex());
    }

    @Override
    public Intent getSupportParentActivityIntent() {
        // Up always leads to RecognizeHanziActivity, whichever screen opened this one.
        return new Intent(this, RecognizeHanziActivity.class);
    }

    /**
     * Shows the tab's list fragment while the tab is selected, and takes it out (keeping its
     * state) while another tab is.
     */
    private class TabListener implements ActionBar.TabListener {
        private final String tag;
        private final Class<? extends Fragment> fragmentClass;
        private Fragment fragment;

        TabListener(String tag, Class<? extends Fragment> fragmentClass) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            // After a restart the fragment is back already; it stays out until its tab is selected.
            FragmentManager fm = getSupportFragmentManager();
            // The tag must stay the one used in onTabSelected's add. Otherwise the restored
            // fragment is not found and a second copy is added.
            fragment = fm.findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached()) {
                fm.beginTransaction().detach(fragment).commit();
            }
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment == null) {
                // The fragment is built by class name through the fragment factory, so the class
                // needs a constructor the factory can call.
                fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                        getClassLoader(), fragmentClass.getName());
                // The fragment fills the whole content area, since this activity sets no content
                // view.
                ft.add(android.R.id.content, fragment, tag);
            } else {
                ft.attach(fragment);
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (fragment != null) {
                ft.detach(fragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
