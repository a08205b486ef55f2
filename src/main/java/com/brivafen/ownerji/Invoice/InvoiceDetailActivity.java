/*
 * Shows one invoice in tabs kept in step with a ViewPager in both directions. A tap on a tab
 * recolours the tabs and moves the pager, and a swipe selects the matching tab. The invoice id and
 * invoice come from the intent, with -1 and an empty Invoice when absent, so the fragments never
 * get null.
 */
package com.brivafen.ownerji.Invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.model.Invoice;
import com.brivafen.ownerji.model.OrderType;

import java.util.ArrayList;
import java.util.List;

/**
 * One invoice in three tabs, Info, Payments and Logs, over a ViewPager in the same order. The
 * fragments share the invoice, its id, the order types and the due amount through the public
 * fields. Back returns RESULT_OK so that the list reloads.
 */
public class InvoiceDetailActivity extends BaseActivity {

    List<Fragment> fragments = new ArrayList<>();
    TabLayout tabLayout;
    ViewPager viewPager;

    public int invoice_id = -1;
    public Invoice invoice;
    public ArrayList<OrderType> order_types = new ArrayList<>();
    public float due = 0;
    public TextView tv_title, tv_title2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);

        // -1 when the caller sent no invoice_id.
        invoice_id = getIntent().getIntExtra("invoice_id", -1);
        invoice = (Invoice) getIntent().getSerializableExtra("invoice");
        if (invoice == null) {
            invoice = new Invoice();
        }

        tv_title = findViewById(R.id.tv_title);
        tv_title2 = findViewById(R.id.tv_title2);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tabLayout = findViewById(R.id.tab_layout);
        // The tab titles are in the same order as the fragments added below, and the shared index
        // links them.
        for (String title : new String[]{"Info", "Payments", "Logs"}) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The new selection is already set, so the backgrounds update before the pager
                // moves.
                setTabBackgrounds();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // TabLayout selects the first tab as it is added, but the listener was added later and
        // missed it, so the first backgrounds are set here.
        setTabBackgrounds();

        viewPager = findViewById(R.id.viewPager);
        fragments.add(new InvoiceInfoFragment());
        fragments.add(new InvoicePaymentsFragment());
        fragments.add(new InvoiceLogsFragment());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A tap calls setCurrentItem with the page already shown, which does not fire
                // onPageSelected again, so the two listeners do not loop.
                tabLayout.getTabAt(position).select();
            }
        });
        // With three pages, a limit of 2 keeps all of them created, so switching tabs does not
        // rebuild a fragment.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The same fragment instances are returned each time, so every page keeps its
                // state.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }

    private void setTabBackgrounds() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Example: with tab 1 selected, tab 1 gets tab_bg_active and tabs 0 and 2 get
            // tab_bg_normal.
            ViewCompat.setBackground(tabLayout.getTabAt(i).view, getResources().getDrawable(
                    i == tabLayout.getSelectedTabPosition() ? R.drawable.tab_bg_active : R.drawable.tab_bg_normal));
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
