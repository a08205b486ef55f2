package com.brivafen.ownerji.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.Invoice.InvoicingHomeFragment;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.customer.CustomerHomeFragment;
import com.brivafen.ownerji.warehouse.WarehouseListActivity;

/**
 * Home of an owner and of an owner's team member: page 0 the dashboard, 1 the customers and 2 the
 * invoices, kept in step with the bottom menu. The add button opens the dashboard's add dialog.
 * The extra "action" = "warehouse" opens the warehouse list on top.
 */
public class NavigationActivity extends BaseActivity {

    /**
     * Implemented by the pages that reload when they are brought to the front.
     */
    public interface OnPageChangeListener {
        void onPageChange();
    }

    public ViewPager viewPager;
    public BottomNavigationView btm_navigation;
    final int[] menu_ids = {R.id.menu_home, R.id.menu_customer, R.id.menu_invoice};
    final Fragment[] pages = {new DashboardFragment(), new CustomerHomeFragment(), new InvoicingHomeFragment()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);

        viewPager = findViewById(R.id.viewPager);
        btm_navigation = findViewById(R.id.btm_navigation);
        showPages(this, viewPager, btm_navigation, pages, menu_ids);

        btm_navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                for (int i = 0; i < menu_ids.length; i++) {
                    if (menu_ids[i] == item.getItemId() && viewPager.getCurrentItem() != i) {
                        viewPager.setCurrentItem(i);
                        setChangePage();
                    }
                }
                return true;
            }
        });

        findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DashboardFragment) pages[0]).addDialog(NavigationActivity.this);
            }
        });

        if (savedInstanceState == null && "warehouse".equals(getIntent().getStringExtra("action"))) {
            startActivity(new Intent(this, WarehouseListActivity.class));
        }
    }

    /**
     * Shows the pages in viewPager, each one's item of the bottom menu checked while it is in front.
     */
    public static void showPages(FragmentActivity activity, ViewPager viewPager, BottomNavigationView btm_navigation,
                                 Fragment[] pages, int[] menu_ids) {
        // A recreated activity gets back its pages from the fragment manager, not from getItem.
        for (Fragment restored : activity.getSupportFragmentManager().getFragments()) {
            for (int i = 0; i < pages.length; i++) {
                if (pages[i].getClass() == restored.getClass()) {
                    pages[i] = restored;
                }
            }
        }
        viewPager.setOffscreenPageLimit(pages.length);
        viewPager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                btm_navigation.getMenu().findItem(menu_ids[position]).setChecked(true);
            }
        });
    }

    /**
     * Tells the page now in front to reload.
     */
    public void setChangePage() {
        Fragment page = pages[viewPager.getCurrentItem()];
        if (page instanceof OnPageChangeListener && page.isAdded()) {
            ((OnPageChangeListener) page).onPageChange();
        }
    }
}
