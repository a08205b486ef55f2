/*
 * Shows one customer across three tabs, "Details", "Transactions" and "Comments & History", kept
 * in step with a ViewPager of three fragments in the same order. Choosing a tab moves the pager
 * and swaps tab backgrounds between the active and normal drawables. Swiping to a page selects its
 * tab and, for the transactions page, calls resetData on that fragment. The customer_id comes from
 * an int intent extra, and going back always finishes with RESULT_OK.
 */
package com.brivafen.ownerji.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.model.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomerDetailActivity extends BaseActivity {

    /**
     * Index order matches the tab order; the adapter replaces entries with the fragment instances
     * actually attached, so later calls reach the shown pages.
     */
    List<Fragment> fragments = new ArrayList<>();

    TabLayout tabLayout;
    ViewPager viewPager;
    ScreenSlidePagerAdapter adapter;

    String TAG = "WhEdtActivity";

    /**
     * Holds -1 when the launching intent has no "customer_id" int extra.
     */
    public int customer_id = -1;
    public Customer customer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_detail);

        customer_id = getIntent().getIntExtra("customer_id", -1);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tl);
        tabLayout.removeAllTabs();

        //add new tabs
        TabLayout.Tab tabDetails = tabLayout.newTab();
        tabDetails.setText("Details");
        tabLayout.addTab(tabDetails);

        TabLayout.Tab tabInvoices = tabLayout.newTab();
        tabInvoices.setText("Transactions");
        tabLayout.addTab(tabInvoices);

        TabLayout.Tab tabLogs = tabLayout.newTab();
        tabLogs.setText("Comments & History");
        tabLayout.addTab(tabLogs);

        // Child 0 of the TabLayout is the strip holding the tab views. With three tabs the margins
        // are 0/4, 4/4 and 4/0 (left/right), giving an 8-pixel gap between neighbours and none at
        // the outer edges.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(i);

            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
            if (i == 0) {
                p.setMargins(0, 0, 4, 0);
            } else if (i == (tabLayout.getTabCount() - 1)) {
                p.setMargins(4, 0, 0, 0);
            } else {
                p.setMargins(4, 0, 4, 0);
            }
            tab.requestLayout();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab other than the selected one gets the normal drawable, and the selected
                // one then gets the active drawable.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (i != tabLayout.getSelectedTabPosition()) {
                        ViewCompat.setBackground(tabLayout.getTabAt(i).view, CustomerDetailActivity.this.getResources().getDrawable(R.drawable.tab_bg_normal));
                    }
                }
                ViewCompat.setBackground(tabLayout.getTabAt(
                        tabLayout.getSelectedTabPosition()).view,
                        CustomerDetailActivity.this.getResources().getDrawable(R.drawable.tab_bg_active));

                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Sets the first tab's active look and the others' normal look directly, matching the
        // listener's result for position 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (i != 0) {
                ViewCompat.setBackground(tabLayout.getTabAt(i).view, this.getResources().getDrawable(R.drawable.tab_bg_normal));
            }
        }
        ViewCompat.setBackground(tabLayout.getTabAt(0).view, this.getResources().getDrawable(R.drawable.tab_bg_active));

        Objects.requireNonNull(tabLayout.getTabAt(0)).select();

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        fragments.add(new CustomerInfoFragment());
        fragments.add(new CustomerInvoiceFragment());
        fragments.add(new CustomerLogsFragment());

        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab triggers the tab listener, which asks the pager for the page
                // it is already showing.
                tabLayout.getTabAt(position).select();
                try {
                    // The transactions fragment's data is reset each time its page is selected;
                    // errors are printed and ignored.
                    if (fragments.get(position) instanceof CustomerInvoiceFragment) {
                        ((CustomerInvoiceFragment) fragments.get(position)).resetData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Skips super.onBackPressed and always reports RESULT_OK with an empty intent.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Serves pages from the shared fragments list, so the page count is that list's size, three
     * here.
     */
    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
