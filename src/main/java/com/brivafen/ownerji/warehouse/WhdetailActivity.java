/*
 * Shows one warehouse's details on tabbed pages, fetching them from the server once and sharing
 * the result with the pages through public fields. onCreate reads the warehouse id and marketplace
 * flag from the intent, builds tabs and a fragment list in matching order, and links TabLayout and
 * ViewPager with listeners in both directions. getWareHouseDetail posts the request, stores the
 * warehouse, base URLs and image and document lists, and only then attaches the pager adapter.
 * Admin or employee sessions call a separate endpoint, send user_id and also load the owner's
 * contact data.
 */
package com.brivafen.ownerji.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.UserDetail;
import com.brivafen.ownerji.model.Warehouse;
import com.brivafen.ownerji.model.WhDetailModel;
import com.brivafen.ownerji.model.WhDocImg;
import com.brivafen.ownerji.utils.C;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WhdetailActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    ScreenSlidePagerAdapter adapter;
    /**
     * Index i here must be the page for tab i; the pager adapter reads this list directly.
     */
    List<Fragment> fragments = new ArrayList<>();
    String TAG = "WhEdtActivity";
    /**
     * Keeps the adapter from being attached more than once when the detail request succeeds again.
     */
    boolean isAdapterSet = false;
    /**
     * Stays -1 when the intent carries no "warehouse_id" extra, and that -1 is then sent in the
     * request.
     */
    public int warehouse_id = -1;
    public Warehouse warehouse;
    public String imgbaseurl = "";
    public String docbaseurl = "";
    /**
     * Defaults to 1 when the extra is absent; any other value leaves a single page and hides the
     * tab strip.
     */
    int for_marketplace=1;

    /**
     * Both lists are appended to with addAll on each successful response and are never cleared
     * here.
     */
    public ArrayList<WhDocImg> image_list = new ArrayList<>();
    public ArrayList<WhDocImg> doc_list= new ArrayList<>();
    UserDetail owner_contact ;

    /**
     * Read from the intent only for admin or employee sessions; otherwise it stays -1 and is left
     * out of the request.
     */
    public int user_id = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wh_detail);
        warehouse_id=getIntent().getIntExtra("warehouse_id",-1);
        for_marketplace=getIntent().getIntExtra("for_marketplace",1);
        if (C.isAdmin(this) || C.isEmployee(this)) {
            user_id = getIntent().getIntExtra("user_id", -1);
        }
        viewPager = findViewById(R.id.viewPager);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tabLayout = findViewById(R.id.tl);
        // Clears any tabs already in the layout so the tab count matches the fragment list built
        // below.
        tabLayout.removeAllTabs();
        TabLayout.Tab firstTab = tabLayout.newTab();
        firstTab.setText("Warehouse Info1"); // set the Text for the first Tab
        tabLayout.addTab(firstTab); // add  the tab at in the TabLayout
        fragments.add(new WarehouseBasicInfoEdtFragment());

        // With the flag at 1 there are six tabs and six fragments, added in the same order so
        // positions line up.
        if(for_marketplace==1) {
            TabLayout.Tab secondTab = tabLayout.newTab();
            secondTab.setText("Warehouse Info2"); // set the Text for the second Tab
            tabLayout.addTab(secondTab); // add  the tab  in the TabLayout

            TabLayout.Tab thirdTab = tabLayout.newTab();
            thirdTab.setText("Warehouse Info3"); // set the Text for the third Tab
            tabLayout.addTab(thirdTab); // add  the tab  in the TabLayout

            TabLayout.Tab amenitiesTab = tabLayout.newTab();
            amenitiesTab.setText("Amenities"); // set the Text for the amenities Tab
            tabLayout.addTab(amenitiesTab); // add  the tab  in the TabLayout

            TabLayout.Tab imagesTab = tabLayout.newTab();
            imagesTab.setText("Images"); // set the Text for the images Tab
            tabLayout.addTab(imagesTab); // add  the tab  in the TabLayout

            TabLayout.Tab docTab = tabLayout.newTab();
            docTab.setText("Documents"); // set the Text for the documents Tab
            tabLayout.addTab(docTab); // add  the tab  in the TabLayout

            fragments.add(new WarehouseEdt2Fragment());
            fragments.add(new WarehouseEdt3Fragment());
            fragments.add(new WarehouseEdt4Fragment());

            fragments.add(new WarehouseImagesEdtFragment());
            fragments.add(new WarehouseDocEdtFragment());
        }else{
            // Only the basic info tab and fragment exist here, so the pager has a single page.
            tabLayout.setVisibility(View.GONE);
        }

        // The strip holding the tab views is the TabLayout's first child; each tab gets 4 pixel
        // side margins, and the cast assumes its layout params are margin params.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View v = ((ViewGroup) tabLayout.getChildAt(0))
                    .getChildAt(i);

            ViewGroup.MarginLayoutParams p =
                    (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(4, 0, 4, 0);

            v.requestLayout();
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // when tab is selected this method calls and setting current item of the ViewPager
                for (int a = 0; a < tabLayout.getTabCount(); a++) {
                    // Resets every other tab to the normal background before marking the selected
                    // one active.
                    if (a != tabLayout.getSelectedTabPosition()) {
                        ViewCompat.setBackground(tabLayout.getTabAt(a).view, getResources().getDrawable(R.drawable.tab_bg_normal));
                    }
                }
                ViewCompat.setBackground(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).view, getResources().getDrawable(R.drawable.tab_bg_active));
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Sets the starting look by hand, with tab 0 active, since the listener only runs on later
        // selections.
        for (int a = 0; a < tabLayout.getTabCount(); a++) {
            if (a != 0) {
                ViewCompat.setBackground(tabLayout.getTabAt(a).view, getResources().getDrawable(R.drawable.tab_bg_normal));
            }
        }
        ViewCompat.setBackground(tabLayout.getTabAt(0).view, getResources().getDrawable(R.drawable.tab_bg_active));


        //Initializing the pager adapter
        adapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());



        //Adding OnPageChangeListener to keep the selected tab in sync with swipes
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab runs onTabSelected, which calls setCurrentItem with this same
                // position.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        getWareHouseDetail();
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK with an empty intent, whatever happened on the pages.
        Intent intent= new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances created in onCreate rather than making new ones.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }


    /**
     * Posts a JSON body of token, warehouse_id and, for admin or employee, user_id, with a
     * progress dialog shown until the call ends.
     */
    public void getWareHouseDetail() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("warehouse_id", warehouse_id);
            if (C.isAdmin(this) || C.isEmployee(this)) {
                jsonObject.put("user_id", user_id);
            }
        } catch (Exception e) {
            // A failed put is only printed; the request is still sent with whatever fields were
            // added.
            e.printStackTrace();
        }
        // the request carries the session token, so it is not logged as a whole
        Log.e(TAG, "request warehouse: warehouse_id=" + warehouse_id + ", user_id=" + user_id);
        final com.brivafen.ownerji.utils.Process process = new com.brivafen.ownerji.utils.Process(this);
        process.show();

        String url = "get_warehouse_details";
        if (C.isAdmin(this) || C.isEmployee(this)) {
            // Admin and employee sessions use this endpoint; everyone else uses the default one.
            url = "get_warehouse_details_for_admin";
        }
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (jsonObject.toString()));
        GetRetrofitData service = RetrofitClient.getInstance(this).create(GetRetrofitData.class);

        Call<ResponseBody> call = service.getPostBody(url, requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden before parsing so the dialog closes even when the steps below throw.
                process.hide();
                try {
                    // Retrofit gives a null body for non-success HTTP codes, so the call throws
                    // here and lands in the catch below.
                    String res = response.body().string();
                    // The body is logged in two halves; for a length of 9 the first log gets 4
                    // characters and the second the remaining 5.
                    Log.e(TAG, "warehouse response1: " + (res.substring(0, (res.length()/2))));
                    Log.e(TAG, "warehouse response2: " + (res.substring((res.length()/2))));
                    JSONObject jsonResponse = new JSONObject(res);
                    // When status is false nothing is stored and no message is shown.
                    if (jsonResponse.getBoolean("status")) {
                        WhDetailModel res_model = new Gson().fromJson(res, WhDetailModel.class);
                        warehouse = (res_model.warehouse);
                        imgbaseurl = res_model.imgbaseurl;
                        docbaseurl = res_model.docbaseurl;
                        image_list.addAll(res_model.image_list);
                        doc_list.addAll(res_model.document_list);
                        // Attaching the adapter here lets the ViewPager create its pages after
                        // warehouse, URLs and lists are set.
                        if (!isAdapterSet) {
                            isAdapterSet = true;
                            viewPager.setAdapter(adapter);

                        }
                        if (C.isAdmin(WhdetailActivity.this) || C.isEmployee(WhdetailActivity.this)) {
                             // owner_contact is assigned after the adapter was attached, so a
                             // basic info page already showing gets setData again to pick it up.
                             owner_contact = new Gson().fromJson(jsonResponse.getJSONObject("wh_user_data").toString(), UserDetail.class);
                            Fragment fragment = (adapter.getItem(viewPager.getCurrentItem()));
                            if (fragment instanceof WarehouseBasicInfoEdtFragment) {
                                ((WarehouseBasicInfoEdtFragment) fragment).setData();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed call only closes the dialog; no retry or message follows.
                process.hide();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when OK, with request code 69, and only when the images page
        // is the current one.
        if (resultCode == RESULT_OK) {
            try{
                Fragment fragment = (adapter.getItem(viewPager.getCurrentItem()));
                if (fragment instanceof WarehouseImagesEdtFragment) {
                    if(requestCode==69) {
                        ((WarehouseImagesEdtFragment) fragment).onActivityResult(requestCode, resultCode, data);
                    }
                }

            }catch (Exception e){
                // Failures while forwarding are only printed, so the result is dropped.
                e.printStackTrace();
            }
        }
    }
}
