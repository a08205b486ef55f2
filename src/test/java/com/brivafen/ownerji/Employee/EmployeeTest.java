/*
 * Drives the employee side of the app end to end under Robolectric: every test logs in with the
 * seeded employee's number, then walks from the home navigation screen into job lists, job details
 * and warehouse lists, checking the rows drawn from the test backend. Warehouses are written
 * straight into backend.db with the warehouse builder before a screen loads, so lists and per-job
 * counts pick them up. Lists load asynchronously, so the helpers wait on the refresh spinner or on
 * the adapter's item count before reading rows. Row lookups lay the window out first so that view
 * holders exist.
 */
package com.brivafen.ownerji.Employee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.brivafen.ownerji.AppTest;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.model.Job;
import com.brivafen.ownerji.warehouse.AddShortWh1Activity;
import com.brivafen.ownerji.warehouse.WarehouseListActivity;
import com.brivafen.ownerji.warehouse.WhdetailActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Json;

/**
 * Jobs 80-84: the seeded employee's home, assigned jobs and warehouse lists, from the login on.
 */
public class EmployeeTest extends AppTest {

    /**
     * The home pager starts on page 0. The added-warehouse tile switches it to page 1 with list
     * type 1 and shows the type banner. Selecting home in the bottom navigation returns to page 0,
     * where the added-job tile starts the job list.
     */
    @Test
    public void homeLeadsToWarehouseListsAndJobs() {
        EmployeeNavigationActivity nav = home();
        ViewPager pager = nav.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());

        click(nav, R.id.v_added_wh);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, nav.wh_list_type);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.view_wh_type).getVisibility());
        assertEquals("Added Warehouse", text(nav, R.id.tv_wh_type));

        ((BottomNavigationView) nav.findViewById(R.id.btm_navigation)).setSelectedItemId(R.id.menu_home);
        assertEquals(0, pager.getCurrentItem());
        click(nav, R.id.v_added_job);
        assertOpens(JobListActivity.class, next(nav));
    }

    @Test
    public void assignedJobsAreListedAndSearched() {
        // The seeded employee has exactly two jobs, and the first row is JOB-101 with its fields
        // formatted for display, such as the size with a sqft suffix and the timeline as a
        // day-month-year date.
        JobListActivity jobs = jobs(2);
        View first = row(jobs, 0);
        assertEquals("#JOB-101", text(first, R.id.tv_job_name));
        assertEquals("Scheduled", text(first, R.id.tv_status));
        assertEquals("High", text(first, R.id.tv_priority));
        assertEquals("Sales Demand", text(first, R.id.tv_job_type));
        assertEquals("Bhiwandi", text(first, R.id.tv_area));
        assertEquals("20000 sqft", text(first, R.id.tv_wh_size));
        assertEquals("31 Jan 2027", text(first, R.id.tv_timeline));

        // The lower-case query matches only the second job's customer name, so the search ignores
        // case and checks more than the job code. Clearing the field brings back both rows.
        type(jobs, R.id.et_search, "mehta");
        assertEquals(List.of("#JOB-102"), column(jobs, R.id.tv_job_name));
        type(jobs, R.id.et_search, "");
        assertEquals(2, rows(jobs).getAdapter().getItemCount());
    }

    /**
     * The tapped row is JOB-102. Its detail title drops the leading hash, and its add-warehouse
     * button passes the job's id 102 and location id 1 on to the first step of the warehouse
     * wizard.
     */
    @Test
    public void jobOpensAndAddsAWarehouseForIt() {
        JobListActivity jobs = jobs(2);
        row(jobs, 1).performClick();
        Intent detailIntent = next(jobs);
        assertOpens(JobDetailActivity.class, detailIntent);
        JobDetailActivity detail = open(JobDetailActivity.class, detailIntent);
        assertEquals("JOB-102", text(detail, R.id.tv_title));
        assertEquals("Not started", text(detail, R.id.tv_status));
        assertEquals("Low", text(detail, R.id.tv_priority));
        assertEquals("Daily Routine", text(detail, R.id.tv_job_type));
        assertEquals("Mehta Foods", text(detail, R.id.tv_customer));
        assertEquals("28 Feb 2027", text(detail, R.id.tv_timeline));

        click(detail, R.id.vadd_wh);
        Intent add = next(detail);
        assertOpens(AddShortWh1Activity.class, add);
        assertEquals(102, add.getIntExtra("job_id", -1));
        assertEquals(1, add.getIntExtra("job_location_id", -1));

        // The wizard saves the warehouse with the job's ids; back on the list
        // the job shows it.
        backend.db.insert("warehouses", warehouse("Chakan Shed", 1, 102, 1));
        // Going back must finish the detail with RESULT_OK. Feeding that result to the job list
        // makes it reload, and after the reload the warehouse inserted above is counted on
        // JOB-102's row.
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        shadowOf(jobs).receiveResult(detailIntent, Activity.RESULT_OK, new Intent());
        // The item count is already 2 before the reload, so this wait cannot tell whether the
        // reload happened; the count assertion that follows is what checks it.
        waitFor(() -> rows(jobs).getAdapter().getItemCount() == 2);
        assertEquals("1", jobCount(jobs, 1));
    }

    /**
     * Only the warehouse tied to job 101 counts toward that job and appears in its list; the
     * warehouse with no job is left out. The job travels to the list as a serialized Job under
     * job_data.
     */
    @Test
    public void warehousesAddedForAJobAreListed() {
        backend.db.insert("warehouses", warehouse("Bhiwandi Dry Store", 1, 101, 1));
        backend.db.insert("warehouses", warehouse("Pune Cold Store", 1, 0, 0));
        JobListActivity jobs = jobs(2);
        assertEquals("1", text(row(jobs, 0), R.id.tv_wh_added));

        row(jobs, 0).findViewById(R.id.view_wh_added).performClick();
        Intent intent = next(jobs);
        assertOpens(WarehouseListActivity.class, intent);
        assertEquals(101, ((Job) intent.getSerializableExtra("job_data")).job_id);
        WarehouseListActivity list = open(WarehouseListActivity.class, intent);
        waitFor(() -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals(List.of("Bhiwandi Dry Store"), column(list, R.id.tv_warehouse_name));
    }

    @Test
    public void addedWarehousesAreBrowsedSearchedAndOpened() {
        // The id the backend gives on insert is kept so the detail screen can later be checked to
        // receive that same warehouse id.
        int added = Json.i(backend.db.insert("warehouses", warehouse("Bhiwandi Dry Store", 1, 0, 0)), "id");
        backend.db.insert("warehouses", warehouse("Pune Cold Store", 1, 0, 0));
        backend.db.insert("warehouses", warehouse("Chakan Shed", 2, 0, 0));
        EmployeeNavigationActivity nav = home();
        click(nav, R.id.v_added_wh);
        loaded(nav);
        // The chakan warehouse is spotted (type 2), so the added list holds only the two type 1
        // warehouses. The names are sorted because this test does not fix the row order.
        assertEquals(List.of("Bhiwandi Dry Store", "Pune Cold Store"), sorted(column(nav, R.id.tv_warehouse_name)));

        type(nav, R.id.et_search, "bhiwandi");
        click(nav, R.id.btn_search);
        loaded(nav);
        assertEquals(List.of("Bhiwandi Dry Store"), column(nav, R.id.tv_warehouse_name));

        // for_marketplace arrives as 0 because the builder gives a type 1 warehouse that flag.
        row(nav, 0).findViewById(R.id.btn_next).performClick();
        Intent detail = next(nav);
        assertOpens(WhdetailActivity.class, detail);
        assertEquals(added, detail.getIntExtra("warehouse_id", -1));
        assertEquals(0, detail.getIntExtra("for_marketplace", -1));
    }

    @Test
    public void searchTappedBeforeTheListLoadsShowsOnlyMatches() {
        // No loaded() call comes between opening the list and searching, so the search is sent
        // while the first load may still be pending; the answer must hold only the matching
        // warehouse, not the unfiltered first page.
        backend.db.insert("warehouses", warehouse("Bhiwandi Dry Store", 1, 0, 0));
        backend.db.insert("warehouses", warehouse("Pune Cold Store", 1, 0, 0));
        EmployeeNavigationActivity nav = home();
        click(nav, R.id.v_added_wh);
        type(nav, R.id.et_search, "bhiwandi");
        click(nav, R.id.btn_search);
        loaded(nav);
        assertEquals(List.of("Bhiwandi Dry Store"), column(nav, R.id.tv_warehouse_name));
    }

    @Test
    public void listingTypeFilterShowsSpottedThenAllWhenClosed() {
        backend.db.insert("warehouses", warehouse("Bhiwandi Dry Store", 1, 0, 0));
        backend.db.insert("warehouses", warehouse("Chakan Shed", 2, 0, 0));
        EmployeeNavigationActivity nav = home();
        // The spotted tile sets the banner to the spotted type and lists only the type 2
        // warehouse. Closing the banner resets the list type to 0, hides it and reloads every
        // listing type.
        click(nav, R.id.v_spotted_wh);
        assertEquals("Spotted Warehouse", text(nav, R.id.tv_wh_type));
        loaded(nav);
        assertEquals(List.of("Chakan Shed"), column(nav, R.id.tv_warehouse_name));

        click(nav, R.id.vclose_wh_type);
        assertEquals(0, nav.wh_list_type);
        assertEquals(View.GONE, nav.findViewById(R.id.view_wh_type).getVisibility());
        loaded(nav);
        assertEquals(List.of("Bhiwandi Dry Store", "Chakan Shed"), sorted(column(nav, R.id.tv_warehouse_name)));
    }

    @Test
    public void jobCountsTakeOnlyTheJobAndLocationAndOnlyMyJobsAreListed() {
        // For job 101, two warehouses use location 1 and one uses location 2. The expected count
        // of 2 shows that a warehouse counts only when both its job id and its location match the
        // job.
        backend.db.insert("warehouses", warehouse("A", 1, 101, 1));
        backend.db.insert("warehouses", warehouse("B", 1, 101, 1));
        backend.db.insert("warehouses", warehouse("C", 1, 101, 2));
        // The extra job copies the first seeded job without its id, so the insert gives it a new
        // one, and it is assigned to employee_id 1. It must not appear in the logged-in employee's
        // list.
        JsonObject other = backend.db.rows("jobs").get(0).deepCopy();
        other.remove("id");
        other.addProperty("job_id", 103);
        other.addProperty("job_code", "JOB-103");
        other.addProperty("employee_id", 1);
        backend.db.insert("jobs", other);

        JobListActivity jobs = jobs(2);
        assertEquals(List.of("#JOB-101", "#JOB-102"), column(jobs, R.id.tv_job_name));
        assertEquals("2", jobCount(jobs, 0));
        assertEquals("No warehouse added yet", jobCount(jobs, 1));
        // A job with no warehouses shows a text in place of a count, and tapping that area starts
        // no screen.
        row(jobs, 1).findViewById(R.id.view_wh_added).performClick();
        assertNull(shadowOf(jobs).getNextStartedActivity());
    }

    @Test
    public void savedWarehouseRoutesBackToTheListOrTheJobs() {
        login("9000000002");
        // The action extra steers where the home screen lands: "warehouse" opens the warehouse
        // page at index 1, while "warehouse_job" forwards straight to the job list.
        Intent intent = new Intent(app, EmployeeNavigationActivity.class).putExtra("action", "warehouse");
        EmployeeNavigationActivity nav = open(EmployeeNavigationActivity.class, intent);
        assertEquals(1, ((ViewPager) nav.findViewById(R.id.viewPager)).getCurrentItem());

        intent = new Intent(app, EmployeeNavigationActivity.class).putExtra("action", "warehouse_job");
        assertOpens(JobListActivity.class, next(open(EmployeeNavigationActivity.class, intent)));
    }

    /**
     * The employee logged in, on the home screen that OtpActivity opened.
     */
    private EmployeeNavigationActivity home() {
        // The login helper returns the intent the OTP step started. The test asserts that it
        // targets the employee home and waits for that home's first load.
        Intent intent = login("9000000002");
        assertOpens(EmployeeNavigationActivity.class, intent);
        EmployeeNavigationActivity nav = open(EmployeeNavigationActivity.class, intent);
        loaded(nav);
        return nav;
    }

    /**
     * JobListActivity as the home opens it, once it shows count jobs.
     */
    private JobListActivity jobs(int count) {
        EmployeeNavigationActivity nav = home();
        click(nav, R.id.v_added_job);
        // The job list is opened from the intent the home tile started, so it receives the same
        // extras the app passes.
        JobListActivity jobs = open(JobListActivity.class, next(nav));
        // Waits for an exact item count, not for the spinner, because callers go on to read rows
        // by position.
        waitFor(() -> rows(jobs).getAdapter().getItemCount() == count);
        return jobs;
    }

    /**
     * Waits until the list's request has been answered.
     */
    private static void loaded(Activity a) {
        SwipeRefreshLayout srl = a.findViewById(R.id.srl);
        // Only screens whose layout has a SwipeRefreshLayout with id srl can be passed in here.
        waitFor(() -> !srl.isRefreshing());
    }

    private static RecyclerView rows(Activity a) {
        return a.findViewById(R.id.rv);
    }

    private static View row(Activity a, int position) {
        layout(a.getWindow().getDecorView());
        // Without the layout pass the RecyclerView may not have bound this position yet, and
        // findViewHolderForAdapterPosition would return null.
        return rows(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> column(Activity a, int id) {
        List<String> out = new ArrayList<>();
        // Reads one text per adapter item, in adapter order, and asks each row separately so every
        // position gets laid out and bound.
        for (int i = 0; i < rows(a).getAdapter().getItemCount(); i++) {
            out.add(text(row(a, i), id));
        }
        return out;
    }

    private static String jobCount(JobListActivity jobs, int position) {
        // The same view holds either a number such as "2" or the no-warehouse message.
        return text(row(jobs, position), R.id.tv_wh_added);
    }

    private static List<String> sorted(List<String> list) {
        // List.sort with a null comparator sorts the same list in natural string order, and that
        // list is returned.
        list.sort(null);
        return list;
    }

    /**
     * A warehouse as the seeded employee's add screens save it, with its listing type (1 added,
     * 2 spotted) and job ids (0 for none).
     */
    static JsonObject warehouse(String name, int listingType, int job, int location) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", 0);
        row.addProperty("created_by", "2");
        row.addProperty("name", name);
        row.addProperty("address", "Plot 7, MIDC");
        row.addProperty("city", "Pune");
        row.addProperty("state", "Maharashtra");
        row.addProperty("pincode", "411001");
        row.addProperty("wh_listing_type", listingType);
        // Example: warehouse("Chakan Shed", 2, 0, 0) gets for_marketplace 1 and no job keys. With
        // a type 1 warehouse and job 101, the flag is 0 and both job_id and job_location_id are
        // written.
        row.addProperty("for_marketplace", listingType == 2 ? 1 : 0);
        row.addProperty("total_storage", 0);
        row.addProperty("available_storage", 0);
        row.addProperty("percentage", 0);
        row.addProperty("banner_img", "");
        row.addProperty("other_details", "[]");
        // With job 0 the location argument is ignored entirely, so the row carries no job keys at
        // all.
        if (job > 0) {
            row.addProperty("job_id", job);
            row.addProperty("job_location_id", location);
        }
        return row;
    }
}
