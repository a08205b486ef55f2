/*
 * Shows the admin's two pages in a ViewPager driven by the bottom menu, pairing menu_ids[i] with
 * pages[i] by index. NavigationActivity.showPages sets up the pager with these arrays, and the
 * listener set here then turns a menu tap into a page switch and a reload of the page that comes
 * to the front. The intent's "action" extra is read only on a fresh start, after the listener is
 * set.
 */
package com.brivafen.ownerji.Admin;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.NavigationActivity;

/**
 * Home of an admin: page 0 the warehouse owners, 1 all warehouses, kept in step with the bottom
 * menu. The extra "action" = "warehouse" opens on the warehouses.
 */
public class AdminNavigationActivity extends BaseActivity {

    /**
     * Implemented by the pages that reload when they are brought to the front.
     */
    public interface OnPageChangeListener {
        void onPageChange();
    }

    ViewPager viewPager;
    BottomNavigationView btm_navigation;
    /**
     * menu_ids and pages must keep the same length and order, because the listener pairs them by
     * index.
     */
    final int[] menu_ids = {R.id.menu_users, R.id.menu_warehouse_list};
    final Fragment[] pages = {new AdminUserListFragment(), new AdminWhListFragment()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_navigation);

        viewPager = findViewById(R.id.viewPager);
        btm_navigation = findViewById(R.id.btm_navigation);
        NavigationActivity.showPages(this, viewPager, btm_navigation, pages, menu_ids);
        btm_navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < menu_ids.length; i++) {
                    // Example: tapping menu_warehouse_list on page 0 gives i = 1, so the pager
                    // moves to 1 and AdminWhListFragment reloads; tapping the item of the page
                    // already shown changes nothing.
                    if (menu_ids[i] == item.getItemId() && viewPager.getCurrentItem() != i) {
                        viewPager.setCurrentItem(i);
                        // Each page must implement OnPageChangeListener or this cast throws; a
                        // page not yet added is skipped, since it has not been attached yet.
                        if (pages[i].isAdded()) {
                            ((OnPageChangeListener) pages[i]).onPageChange();
                        }
                    }
                }
                return true;
            }
        });

        // A recreated activity keeps its restored page instead of jumping back to the warehouses.
        if (savedInstanceState == null && "warehouse".equals(getIntent().getStringExtra("action"))) {
            // This goes through the listener above, so it must stay after
            // setOnItemSelectedListener.
            btm_navigation.setSelectedItemId(R.id.menu_warehouse_list);
        }
    }
}
