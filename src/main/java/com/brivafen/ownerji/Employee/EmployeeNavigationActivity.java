package com.brivafen.ownerji.Employee;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.home.NavigationActivity;

/**
 * Home of a field employee: page 0 leads to the added and spotted warehouses and to the assigned
 * jobs, page 1 lists warehouses filtered by wh_list_type (0 all, 1 added, 2 spotted). The extra
 * "action" = "warehouse" opens on the list, "warehouse_job" opens the jobs.
 */
public class EmployeeNavigationActivity extends BaseActivity {

    /**
     * Implemented by the pages that reload when they are brought to the front.
     */
    public interface OnPageChangeListener {
        void onPageChange();
    }

    public int wh_list_type = 0;
    ViewPager viewPager;
    BottomNavigationView btm_navigation;
    final int[] menu_ids = {R.id.menu_home, R.id.menu_warehouse_list};
    final Fragment[] pages = {new HomeFragment(), new EmpWhListFragment()};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_navigation);

        viewPager = findViewById(R.id.viewPager);
        btm_navigation = findViewById(R.id.btm_navigation);
        NavigationActivity.showPages(this, viewPager, btm_navigation, pages, menu_ids);
        btm_navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.menu_home) {
                    viewPager.setCurrentItem(0);
                } else if (viewPager.getCurrentItem() != 1) {
                    showWarehouses(wh_list_type);
                }
                return true;
            }
        });

        String action = getIntent().getStringExtra("action");
        if ("warehouse".equals(action)) {
            btm_navigation.setSelectedItemId(R.id.menu_warehouse_list);
        } else if (savedInstanceState == null && "warehouse_job".equals(action)) {
            startActivity(new Intent(this, JobListActivity.class));
        }
    }

    /**
     * Brings the warehouse list to the front with the given filter.
     */
    void showWarehouses(int type) {
        wh_list_type = type;
        viewPager.setCurrentItem(1);
        btm_navigation.getMenu().findItem(R.id.menu_warehouse_list).setChecked(true);
        if (pages[1].isAdded()) {
            ((OnPageChangeListener) pages[1]).onPageChange();
        }
    }

    /**
     * The home page: added warehouses, spotted warehouses and assigned jobs.
     */
    public static class HomeFragment extends Fragment {
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_employee_dashboard, container, false);
            v.findViewById(R.id.v_added_wh).setOnClickListener(view ->
                    ((EmployeeNavigationActivity) requireActivity()).showWarehouses(1));
            v.findViewById(R.id.v_spotted_wh).setOnClickListener(view ->
                    ((EmployeeNavigationActivity) requireActivity()).showWarehouses(2));
            v.findViewById(R.id.v_added_job).setOnClickListener(view ->
                    startActivity(new Intent(requireContext(), JobListActivity.class)));
            return v;
        }
    }
}
