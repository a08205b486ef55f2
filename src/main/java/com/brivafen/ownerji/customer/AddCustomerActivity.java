/*
 * Runs a six-step wizard for creating a customer: company logo, customer picture, basic info,
 * billing address, shipping address and contact, each gathered in a child activity started through
 * an ActivityResultLauncher. Each result callback copies the returned extras into this activity's
 * fields and calls setNext, which animates that step's progress connector, ticks its icon and then
 * opens the first later step whose data is still empty. Pressing Next posts the basic info to
 * save_customer, and when the server returns a customer_id, up to five follow-up requests (two
 * addresses, contact, picture, logo) are sent with that id. Each follow-up sets a completion flag
 * whether it succeeds or fails, and checkSubmited hides the progress indicator and shows the
 * success dialog once all five flags are true. The fields are the state shared by the child-screen
 * callbacks, setNext and the network callbacks, so the order is fixed: basic info first, then
 * customer_id, then the follow-ups.
 */
package com.brivafen.ownerji.customer;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import com.brivafen.ownerji.BaseActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.CustomerAddress;
import com.brivafen.ownerji.model.CustomerContact;
import com.brivafen.ownerji.utils.FileUtils;
import com.brivafen.ownerji.utils.Utility;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps every value the wizard has gathered in plain fields until addCustomer sends them. The
 * child screens receive copies through intent extras and return new values through their results,
 * so reopening a step pre-fills it from these fields.
 */
public class AddCustomerActivity extends BaseActivity {
    /**
     * Tappable step cards, one per wizard step in order: logo, picture, info, billing address,
     * shipping address, contact. Each opens its child screen with whatever values are already
     * held.
     */
    View v_add_company_logo, v_add_customer_pic, v_add_customer_info, v_add_billing_address, v_add_shipping_address, v_add_contact;
    /**
     * Seven connector views between the step icons. setNext(n) scales index n-1 from 0 to 1, index
     * 3 is also set straight to full when the billing address is copied to shipping, and index 6
     * is set to full after the contact step. The array built here is replaced in onCreate.
     */
    View[] progress_lines = new View[7];
    /**
     * Six step icons. Index n-1 gets the checked drawable when the setNext(n) animation ends, and
     * index 3 is also ticked at once when the billing address is copied to shipping.
     */
    ImageView[] iv_progresses = new ImageView[6];

    Button bt_next;
    static final String TAG = "CustomerData";
    /**
     * Empty until save_customer answers with an id. Every follow-up request sends it, so none of
     * them may run before that response is handled.
     */
    String customer_id = "", address_billing, address_shipping;
    /**
     * Basic info from the info screen. name, email and mobile, together with customer_type, must
     * be non-empty for the info step to count and for Next to submit; company_name, pan_no and
     * gst_no are optional.
     */
    String name, company_name, email, mobile, pan_no, gst_no;
    /**
     * Contact person fields. contact_name and contact_mobile are required for the contact step to
     * count and for addCustomer to call addCustomerContact.
     */
    String contact_name, contact_email, contact_mobile, designation, department;
    /**
     * Billing address parts. address_billing and state_billing must be non-empty for the billing
     * step to count, and a non-empty address_billing is what makes addCustomer send it as type 1.
     */
    String pincode_billing, city_billing, state_billing, mobile_billing;
    /**
     * Shipping address parts, filled either by the shipping screen or by copying the billing
     * values. A non-empty address_shipping makes addCustomer send it as type 2.
     */
    String pincode_shipping, city_shipping, state_shipping, mobile_shipping;

    /**
     * Completion flags for the five follow-ups after save_customer. A flag becomes true when its
     * request has finished, successfully or not, or straight away when there is nothing to send;
     * checkSubmited waits for all five.
     */
    boolean isBillingAddressSubmited = false, isShippingAddressSubmited = false, isContactSubmited = false, isPicUploaded = false, isLogoUploaded = false;
    /**
     * Progress indicator shown while save_customer and its follow-ups run.
     */
    com.brivafen.ownerji.utils.Process process;
    /**
     * customer_file_path and logo_file_path come from the picture and logo screens. An empty
     * value, or a path that no longer exists on disk, means the matching upload is skipped.
     * file_path is filled by checkPermission from the camera intent.
     */
    String file_path = "", customer_file_path = "", logo_file_path = "";

    /**
     * -1 means no type has been chosen and blocks Next. The info summary treats 1 as Business and
     * any other value as Individual.
     */
    int customer_type = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        // Created before any listener can call addCustomer, which shows it.
        process = new com.brivafen.ownerji.utils.Process(this);

        v_add_company_logo = findViewById(R.id.v_add_company_logo);
        v_add_customer_pic = findViewById(R.id.v_add_customer_pic);
        v_add_customer_info = findViewById(R.id.v_add_customer_info);
        v_add_billing_address = findViewById(R.id.v_add_billing_address);
        v_add_shipping_address = findViewById(R.id.v_add_shipping_address);
        v_add_contact = findViewById(R.id.v_add_contact);

        // Order matters: index k is the connector drawn for step k+1, and setNext picks lines by
        // that index.
        progress_lines = new View[]{findViewById(R.id.progress1), findViewById(R.id.progress2), findViewById(R.id.progress3), findViewById(R.id.progress4), findViewById(R.id.progress5), findViewById(R.id.progress6), findViewById(R.id.progress7)};
        // Index k is the icon for step k+1, in the same order as the connectors.
        iv_progresses = new ImageView[]{findViewById(R.id.iv_progress1), findViewById(R.id.iv_progress2), findViewById(R.id.iv_progress3), findViewById(R.id.iv_progress4), findViewById(R.id.iv_progress5), findViewById(R.id.iv_progress6)};

        bt_next = findViewById(R.id.btn_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same test as the info result callback, so Next only submits once valid basic
                // info is held. Images, addresses and contact are optional and are sent later only
                // if present.
                if (customer_type != -1 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobile)) {
                    addCustomer();
                } else {
                    // Nothing is sent when the guard fails, and no step screen is opened.
                    Utility.showToast("Customer Type/Name/Email/Mobile required!", false);
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns RESULT_OK with an empty intent; onBackPressed differs by adding the
                // from=customer extra.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        v_add_company_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCustomerActivity.this,CustomerLogoActivity.class);
                // The chosen logo path comes back in logoResultLauncher.
                logoResultLauncher.launch(intent);
            }
        });

        v_add_customer_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCustomerActivity.this,CustomerPicActivity.class);
                // The chosen picture path comes back in picResultLauncher.
                picResultLauncher.launch(intent);
            }
        });

        v_add_customer_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCustomerActivity.this, AddCustomerInfoActivity.class);
                // Current values go along so the info screen can show them. Before the first info
                // result the type is -1 and the strings are null.
                intent.putExtra("type", customer_type);
                intent.putExtra("name", name);
                intent.putExtra("company_name", company_name);
                intent.putExtra("email", email);
                intent.putExtra("mobile", mobile);
                intent.putExtra("pan_no", pan_no);
                intent.putExtra("gst_no", gst_no);
                // The answer is handled by infoResultLauncher, which validates it and drives
                // setNext(3).
                infoResultLauncher.launch(intent);
            }
        });

        v_add_billing_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                // The billing screen gets the current billing values, all null on first open, as a
                // single CustomerAddress extra.
                CustomerAddress customerAddress = new CustomerAddress();
                customerAddress.address = address_billing;
                customerAddress.pincode = pincode_billing;
                customerAddress.city = city_billing;
                customerAddress.state = state_billing;
                customerAddress.mobile = mobile_billing;
                // addressResultLauncher reads address_type back from the result to decide which
                // set of fields to fill.
                intent.putExtra("address_type", "billing");
                intent.putExtra("address", customerAddress);
                addressResultLauncher.launch(intent);
            }
        });

        v_add_shipping_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                CustomerAddress customerBillingAddress = new CustomerAddress();
                customerBillingAddress.address = address_billing;
                customerBillingAddress.pincode = pincode_billing;
                customerBillingAddress.city = city_billing;
                customerBillingAddress.state = state_billing;
                customerBillingAddress.mobile = mobile_billing;

                CustomerAddress customerAddress = new CustomerAddress();
                customerAddress.address = address_shipping;
                customerAddress.pincode = pincode_shipping;
                customerAddress.city = city_shipping;
                customerAddress.state = state_shipping;
                customerAddress.mobile = mobile_shipping;
                intent.putExtra("address_type", "shipping");
                intent.putExtra("address", customerAddress);
                // Unlike the billing card, the shipping screen also receives the current billing
                // address under billing_address.
                intent.putExtra("billing_address", customerBillingAddress);
                addressResultLauncher.launch(intent);
            }
        });

        v_add_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddCustomerActivity.this, CustomerContactActivity.class);
                CustomerContact customerContact = new CustomerContact();
                customerContact.name = contact_name;
                customerContact.mobile = contact_mobile;
                customerContact.email = contact_email;
                customerContact.designation = designation;
                customerContact.department = department;
                // The contact screen receives the held contact values as one CustomerContact
                // extra.
                intent.putExtra("contact_data", customerContact);
                contactResultLauncher.launch(intent);
            }
        });
    }
    /**
     * Only RESULT_OK with data counts: a data extra stores the logo path, a skip extra moves on
     * without one, and anything else, such as a cancel, leaves the logo step unticked. Exceptions
     * are printed and dropped.
     */
    ActivityResultLauncher<Intent> logoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            if (result.getData().hasExtra("data")) {
                                logo_file_path = result.getData().getStringExtra("data");
                                // setNext(1) ticks the logo step and then opens the picture screen
                                // if no picture path is held yet.
                                setNext(1);
                            } else if (result.getData().hasExtra("skip")) {
                                setNext(1);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

    /**
     * Same contract as the logo result, but for the customer picture: data stores
     * customer_file_path, and skip advances without it.
     */
    ActivityResultLauncher<Intent> picResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                            if (result.getData().hasExtra("data")) {
                                customer_file_path = result.getData().getStringExtra("data");
                                // setNext(2) ticks the picture step and then opens the first empty
                                // step from info onward.
                                setNext(2);
                            } else if (result.getData().hasExtra("skip")) {
                                setNext(2);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

    /**
     * Replaces all seven info fields with the returned extras, so a missing extra becomes null for
     * the strings and -1 for the type. The result only counts if type, name, email and mobile are
     * all present.
     */
    ActivityResultLauncher<Intent> infoResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The -1 default means a missing type fails the check below.
                            customer_type = result.getData().getIntExtra("type", -1);
                            name = result.getData().getStringExtra("name");
                            company_name = result.getData().getStringExtra("company_name");
                            email = result.getData().getStringExtra("email");
                            mobile = result.getData().getStringExtra("mobile");
                            pan_no = result.getData().getStringExtra("pan_no");
                            gst_no = result.getData().getStringExtra("gst_no");

                            if (customer_type != -1 && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(mobile)) {
                                // Summary text: the name, then (Business) for type 1 or
                                // (Individual) otherwise, then company, mobile, email, PAN and
                                // GST. Each goes on its own line and is added only when non-empty.
                                String str = name;
                                if (customer_type == 1) {
                                    str += "\n(Business)";
                                } else {
                                    str += "\n(Individual)";
                                }
                                if (!TextUtils.isEmpty(company_name)) {
                                    str += "\n(" + company_name + ")";
                                }
                                if (!TextUtils.isEmpty(mobile)) {
                                    str += "\n" + mobile;
                                }
                                if (!TextUtils.isEmpty(email)) {
                                    str += "\n" + email;
                                }
                                if (!TextUtils.isEmpty(pan_no)) {
                                    str += "\nPAN:" + pan_no;
                                }
                                if (!TextUtils.isEmpty(gst_no)) {
                                    str += "\nGST:" + gst_no;
                                }

                                // setNext(3) only acts when name is non-empty, which the check
                                // above guarantees here.
                                setNext(3);
                            } else {
                                // Invalid info clears every info field to an empty string, so the
                                // Next guard fails and the info step stays unticked.
                                customer_type = -1;
                                name = "";
                                company_name = "";
                                email = "";
                                mobile = "";
                                pan_no = "";
                                gst_no = "";
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

    /**
     * One callback serves both address screens, and the returned address_type extra says which one
     * answered. Four separate ifs run in order: save billing, save shipping, skip billing, skip
     * shipping. A skip result therefore also passes through the save block of its type first.
     */
    ActivityResultLauncher<Intent> addressResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The billing fields are overwritten before validation, so an invalid
                            // result still replaces the previously held values.
                            if (result.getData().getStringExtra("address_type").equalsIgnoreCase("billing")) {
                                address_billing = result.getData().getStringExtra("address");
                                pincode_billing = result.getData().getStringExtra("pincode");
                                city_billing = result.getData().getStringExtra("city");
                                state_billing = result.getData().getStringExtra("state");
                                mobile_billing = result.getData().getStringExtra("mobile");

                                // Only the street address and state are required; city, pincode
                                // and mobile may be empty.
                                if (!TextUtils.isEmpty(address_billing) && !TextUtils.isEmpty(state_billing)) {
                                    String str = address_billing + "," + city_billing + ", " + state_billing + ", " + pincode_billing + ", " + mobile_billing;
                                    // A copy extra makes the same billing values the shipping
                                    // address too. The billing connector (index 3) and icon are
                                    // set to done at once without animation, and setNext(5) then
                                    // animates the shipping step and opens the contact screen if
                                    // no contact is held.
                                    if (result.getData().hasExtra("copy")) {
                                        address_shipping = result.getData().getStringExtra("address");
                                        pincode_shipping = result.getData().getStringExtra("pincode");
                                        city_shipping = result.getData().getStringExtra("city");
                                        state_shipping = result.getData().getStringExtra("state");
                                        mobile_shipping = result.getData().getStringExtra("mobile");

                                        progress_lines[3].setScaleY(1);
                                        iv_progresses[3].setImageResource(R.drawable.svg_checked);
                                        setNext(5);
                                    } else {
                                        // Without copy, setNext(4) ticks the billing step and
                                        // opens the shipping screen if no shipping address is held
                                        // yet.
                                        setNext(4);
                                    }
                                } else {
                                    // The invalid values stay in the fields. With address_billing
                                    // empty, setNext(4) does nothing until a valid billing address
                                    // arrives.
                                    Utility.showToast("Address & State required!", false);
                                }
                            }

                            // Same rule for shipping: address and state are required, then
                            // setNext(5) ticks the shipping step and may open the contact screen.
                            if (result.getData().getStringExtra("address_type").equalsIgnoreCase("shipping")) {
                                address_shipping = result.getData().getStringExtra("address");
                                pincode_shipping = result.getData().getStringExtra("pincode");
                                city_shipping = result.getData().getStringExtra("city");
                                state_shipping = result.getData().getStringExtra("state");
                                mobile_shipping = result.getData().getStringExtra("mobile");

                                if (!TextUtils.isEmpty(address_shipping) && !TextUtils.isEmpty(state_shipping)) {
                                    String str = address_shipping + "," + city_shipping + ", " + state_shipping + ", " + pincode_shipping + ", " + mobile_shipping;
                                    setNext(5);
                                } else {
                                    Utility.showToast("Address & State required!", false);
                                }
                            }

                            // Skip handling comes after the save blocks. When a skipped billing
                            // result carries no address, the overwrite above empties
                            // address_billing, and setNext(4), which only acts when
                            // address_billing is non-empty, then ticks nothing.
                            if (result.getData().getStringExtra("address_type").equalsIgnoreCase("billing")) {
                                if (result.getData().hasExtra("skip")) {
                                    setNext(4);
                                }
                            }

                            // Skipping shipping calls setNext(5), which has no data condition, so
                            // the shipping step is ticked even without a shipping address.
                            if (result.getData().getStringExtra("address_type").equalsIgnoreCase("shipping")) {
                                if (result.getData().hasExtra("skip")) {
                                    setNext(5);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

    /**
     * Replaces the five contact fields from the result. contact_name and contact_mobile are
     * required for the step to count.
     */
    ActivityResultLauncher<Intent> contactResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            contact_name = result.getData().getStringExtra("contact_name");
                            contact_email = result.getData().getStringExtra("contact_email");
                            contact_mobile = result.getData().getStringExtra("contact_mobile");
                            designation = result.getData().getStringExtra("designation");
                            department = result.getData().getStringExtra("department");

                            if (!TextUtils.isEmpty(contact_name) && !TextUtils.isEmpty(contact_mobile)) {
                                // Summary text: name and mobile, then email, designation and
                                // (department) on further lines when present.
                                String str = contact_name + "\n" + contact_mobile;
                                if (!TextUtils.isEmpty(contact_email)) {
                                    str += "\n" + contact_email;
                                }

                                if (!TextUtils.isEmpty(designation)) {
                                    str += "\n" + designation;
                                }

                                if (!TextUtils.isEmpty(department)) {
                                    str += "\n(" + department + ")";
                                }
                                setNext(6);
                            } else {
                                Utility.showToast("Contact Name & Number required!", false);
                                contact_name = "";
                                contact_email = "";
                                contact_mobile = "";
                                designation = "";
                                department = "";
                            }

                            // This is checked after validation. A skip result that carries no name
                            // first shows the toast and clears the fields, then still ticks the
                            // contact step through setNext(6).
                            if (result.getData().hasExtra("skip")) {
                                setNext(6);
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

    /**
     * Marks step n (1 to 6) as done. A ValueAnimator runs from 0 to 1 over 1000 ms and scales
     * connector n-1 vertically. When it ends, icon n-1 is ticked and the first still-empty later
     * step is opened, in the fixed order picture, info, billing, shipping, contact. Steps 3 and 4
     * act only when name or address_billing, respectively, is non-empty. For example, setNext(2)
     * with name set but no billing address ticks the picture icon and opens the billing address
     * screen.
     */
    public void setNext(int n) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(1000);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // Runs on each frame with a value from 0 to 1, which becomes the connector's
                // scaleY. The conditions match those in onAnimationEnd, so a step that will not be
                // ticked is not drawn either.
                float animProgress = (Float) animation.getAnimatedValue();
                if (n == 1) {
                    progress_lines[0].setScaleY(animProgress);
                }
                if (n == 2) {
                    progress_lines[1].setScaleY(animProgress);
                }
                if (!TextUtils.isEmpty(name) && n == 3) {
                    progress_lines[2].setScaleY(animProgress);
                }
                if (!TextUtils.isEmpty(address_billing) && n == 4) {
                    progress_lines[3].setScaleY(animProgress);
                }
                if (n == 5) {
                    progress_lines[4].setScaleY(animProgress);
                }
                if (n == 6) {
                    progress_lines[5].setScaleY(animProgress);
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Logo done: the chain checks customer_file_path first, so a skipped or missing
                // picture is offered before anything else.
                if (n == 1) {
                    iv_progresses[0].setImageResource(R.drawable.svg_checked);
                    if (TextUtils.isEmpty(customer_file_path)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerPicActivity.class);
                        picResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, AddCustomerInfoActivity.class);
                        intent.putExtra("type", customer_type);
                        intent.putExtra("name", name);
                        intent.putExtra("company_name", company_name);
                        intent.putExtra("email", email);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("pan_no", pan_no);
                        intent.putExtra("gst_no", gst_no);
                        infoResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(address_billing)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_billing;
                        customerAddress.pincode = pincode_billing;
                        customerAddress.city = city_billing;
                        customerAddress.state = state_billing;
                        customerAddress.mobile = mobile_billing;
                        intent.putExtra("address_type", "billing");
                        intent.putExtra("address", customerAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(address_shipping)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerBillingAddress = new CustomerAddress();
                        customerBillingAddress.address = address_billing;
                        customerBillingAddress.pincode = pincode_billing;
                        customerBillingAddress.city = city_billing;
                        customerBillingAddress.state = state_billing;
                        customerBillingAddress.mobile = mobile_billing;

                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_shipping;
                        customerAddress.pincode = pincode_shipping;
                        customerAddress.city = city_shipping;
                        customerAddress.state = state_shipping;
                        customerAddress.mobile = mobile_shipping;
                        intent.putExtra("address_type", "shipping");
                        intent.putExtra("address", customerAddress);
                        intent.putExtra("billing_address", customerBillingAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(contact_name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerContactActivity.class);
                        CustomerContact customerContact = new CustomerContact();
                        customerContact.name = contact_name;
                        customerContact.mobile = contact_mobile;
                        customerContact.email = contact_email;
                        customerContact.designation = designation;
                        customerContact.department = department;
                        intent.putExtra("contact_data", customerContact);
                        contactResultLauncher.launch(intent);
                    }
                }
                // Picture done: the chain starts at info, so the picture is not offered again here
                // even if it was skipped.
                if (n == 2) {
                    iv_progresses[1].setImageResource(R.drawable.svg_checked);
                    if (TextUtils.isEmpty(name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, AddCustomerInfoActivity.class);
                        intent.putExtra("type", customer_type);
                        intent.putExtra("name", name);
                        intent.putExtra("company_name", company_name);
                        intent.putExtra("email", email);
                        intent.putExtra("mobile", mobile);
                        intent.putExtra("pan_no", pan_no);
                        intent.putExtra("gst_no", gst_no);
                        infoResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(address_billing)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_billing;
                        customerAddress.pincode = pincode_billing;
                        customerAddress.city = city_billing;
                        customerAddress.state = state_billing;
                        customerAddress.mobile = mobile_billing;
                        intent.putExtra("address_type", "billing");
                        intent.putExtra("address", customerAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(address_shipping)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerBillingAddress = new CustomerAddress();
                        customerBillingAddress.address = address_billing;
                        customerBillingAddress.pincode = pincode_billing;
                        customerBillingAddress.city = city_billing;
                        customerBillingAddress.state = state_billing;
                        customerBillingAddress.mobile = mobile_billing;

                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_shipping;
                        customerAddress.pincode = pincode_shipping;
                        customerAddress.city = city_shipping;
                        customerAddress.state = state_shipping;
                        customerAddress.mobile = mobile_shipping;
                        intent.putExtra("address_type", "shipping");
                        intent.putExtra("address", customerAddress);
                        intent.putExtra("billing_address", customerBillingAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(contact_name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerContactActivity.class);
                        CustomerContact customerContact = new CustomerContact();
                        customerContact.name = contact_name;
                        customerContact.mobile = contact_mobile;
                        customerContact.email = contact_email;
                        customerContact.designation = designation;
                        customerContact.department = department;
                        intent.putExtra("contact_data", customerContact);
                        contactResultLauncher.launch(intent);
                    }
                }

                // Info done: the chain starts at the billing address.
                if (!TextUtils.isEmpty(name) && n == 3) {
                    iv_progresses[2].setImageResource(R.drawable.svg_checked);
                    if (TextUtils.isEmpty(address_billing)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_billing;
                        customerAddress.pincode = pincode_billing;
                        customerAddress.city = city_billing;
                        customerAddress.state = state_billing;
                        customerAddress.mobile = mobile_billing;
                        intent.putExtra("address_type", "billing");
                        intent.putExtra("address", customerAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(address_shipping)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerBillingAddress = new CustomerAddress();
                        customerBillingAddress.address = address_billing;
                        customerBillingAddress.pincode = pincode_billing;
                        customerBillingAddress.city = city_billing;
                        customerBillingAddress.state = state_billing;
                        customerBillingAddress.mobile = mobile_billing;

                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_shipping;
                        customerAddress.pincode = pincode_shipping;
                        customerAddress.city = city_shipping;
                        customerAddress.state = state_shipping;
                        customerAddress.mobile = mobile_shipping;
                        intent.putExtra("address_type", "shipping");
                        intent.putExtra("address", customerAddress);
                        intent.putExtra("billing_address", customerBillingAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(contact_name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerContactActivity.class);
                        CustomerContact customerContact = new CustomerContact();
                        customerContact.name = contact_name;
                        customerContact.mobile = contact_mobile;
                        customerContact.email = contact_email;
                        customerContact.designation = designation;
                        customerContact.department = department;
                        intent.putExtra("contact_data", customerContact);
                        contactResultLauncher.launch(intent);
                    }
                }

                // Billing done: the shipping screen opened from here gets only the shipping
                // CustomerAddress, without the billing_address extra that the shipping card and
                // the other chains attach.
                if (!TextUtils.isEmpty(address_billing) && n == 4) {
                    iv_progresses[3].setImageResource(R.drawable.svg_checked);
                    if (TextUtils.isEmpty(address_shipping)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerAddressActivity.class);
                        CustomerAddress customerAddress = new CustomerAddress();
                        customerAddress.address = address_shipping;
                        customerAddress.pincode = pincode_shipping;
                        customerAddress.city = city_shipping;
                        customerAddress.state = state_shipping;
                        customerAddress.mobile = mobile_shipping;
                        intent.putExtra("address_type", "shipping");
                        intent.putExtra("address", customerAddress);
                        addressResultLauncher.launch(intent);
                    } else if (TextUtils.isEmpty(contact_name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerContactActivity.class);
                        CustomerContact customerContact = new CustomerContact();
                        customerContact.name = contact_name;
                        customerContact.mobile = contact_mobile;
                        customerContact.email = contact_email;
                        customerContact.designation = designation;
                        customerContact.department = department;
                        intent.putExtra("contact_data", customerContact);
                        contactResultLauncher.launch(intent);
                    }
                }

                // Shipping done: only the contact screen remains to be offered.
                if (n == 5) {
                    iv_progresses[4].setImageResource(R.drawable.svg_checked);
                    if (TextUtils.isEmpty(contact_name)) {
                        Intent intent = new Intent(AddCustomerActivity.this, CustomerContactActivity.class);
                        CustomerContact customerContact = new CustomerContact();
                        customerContact.name = contact_name;
                        customerContact.mobile = contact_mobile;
                        customerContact.email = contact_email;
                        customerContact.designation = designation;
                        customerContact.department = department;
                        intent.putExtra("contact_data", customerContact);
                        contactResultLauncher.launch(intent);
                    }
                }

                // Contact done: the final connector is set to full at once and no further screen
                // is opened; the user then submits with Next.
                if (n == 6) {
                    iv_progresses[5].setImageResource(R.drawable.svg_checked);
                    progress_lines[6].setScaleY(1);
                }
            }
        });
        // Since setNext is called from result callbacks, the next screen opens only when this 1000
        // ms animation ends, not straight after the previous screen returns.
        anim.start();
    }

    /**
     * Sends the customer picture as a multipart form to upload_customer_image with the token and
     * customer_id, so it is only called after save_customer has set customer_id. isPicUploaded is
     * set on a server error, an exception and a network failure alike, so a failed upload does not
     * block the success dialog. A false status only shows the server's message.
     */
    public void uploadPic() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this))
                .addFormDataPart("customer_id", String.valueOf(customer_id));

        // The part's file name is the last path segment; for example, a path ending in /img/p.jpg
        // is sent as p.jpg. The bytes from FileUtils.getBytes are sent with the
        // multipart/form-data media type.
        builder.addFormDataPart("customer_image", new File(customer_file_path).getName(), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(customer_file_path)));

        RequestBody requestBody = builder.build();
        Call<ResponseBody> responseBodyCall = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("upload_customer_image", requestBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses. The resulting exception is
                    // caught here, and the finally block still marks the upload finished.
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");

                    if (!status) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // The finally block makes the flag independent of parse errors and server
                    // status.
                    isPicUploaded = true;
                    checkSubmited();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isPicUploaded = true;
                checkSubmited();
            }
        });
    }

    /**
     * Same flow as uploadPic for the logo: it is sent under the logo field to upload_customer_logo
     * and tracked by isLogoUploaded.
     */
    public void uploadLogo() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("token", AppPreference.getTokenKey(this))
                .addFormDataPart("customer_id", String.valueOf(customer_id));

        builder.addFormDataPart("logo", new File(logo_file_path).getName(), RequestBody.create(MultipartBody.FORM, FileUtils.getBytes(logo_file_path)));

        RequestBody requestBody = builder.build();
        Call<ResponseBody> responseBodyCall = RetrofitClient
                .getInstance(this)
                .create(GetRetrofitData.class)
                .getPostBody("upload_customer_logo", requestBody);

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");

                    if (!status) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    isLogoUploaded = true;
                    checkSubmited();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isLogoUploaded = true;
                checkSubmited();
            }
        });
    }

    /**
     * Posts the basic info as JSON to save_customer, with the token and created_by taken from
     * AppPreference. On a true status it stores customer_id, starts each follow-up that has data
     * and marks the others done at once. On a false status, an exception or a network failure it
     * hides the progress and shows a toast, and no follow-up runs.
     */
    public void addCustomer() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("created_by", AppPreference.getPrimaryUserID(this));
            jsonObject.put("type", customer_type);
            jsonObject.put("name", name);
            jsonObject.put("company_name", company_name);
            jsonObject.put("email", email);
            jsonObject.put("mobile", mobile);
            jsonObject.put("pan_no", pan_no);
            jsonObject.put("gst_no", gst_no);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // the session token is masked in the log
        String token = jsonObject.optString("token");
        // JSONObject.quote produces the token in quotes with the same escaping toString uses, so
        // replace finds the serialised value and swaps it for "***". For token abc, the text
        // {"token":"abc",...} is logged as {"token":"***",...}. An empty token skips the replace.
        Log.e(TAG, "request: " + (TextUtils.isEmpty(token) ? jsonObject.toString() : jsonObject.toString().replace(JSONObject.quote(token), "\"***\"")));

        // Shown here, and hidden only on a failure path below or by checkSubmited once every
        // follow-up has finished.
        process.show();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> responseBodyCall = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_customer", requestBody);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    // customer_id must be set before the follow-ups below, since each one puts it
                    // in its request.
                    if (status) {
                        customer_id = jsonObject.getString("customer_id");

                        // Billing is sent as type 1 and shipping as type 2, both with the country
                        // fixed to India. addCustomerAddress uses the type to decide which flag to
                        // set.
                        if (!TextUtils.isEmpty(address_billing)) {
                            CustomerAddress customerAddress = new CustomerAddress();
                            customerAddress.address = address_billing;
                            customerAddress.city = city_billing;
                            customerAddress.state = state_billing;
                            customerAddress.mobile = mobile_billing;
                            customerAddress.pincode = pincode_billing;
                            customerAddress.country = "India";
                            customerAddress.type = 1;
                            addCustomerAddress(customerAddress);
                        } else {
                            // Nothing to send counts as done, so checkSubmited does not wait for
                            // it.
                            isBillingAddressSubmited = true;
                        }
                        if (!TextUtils.isEmpty(address_shipping)) {
                            CustomerAddress customerAddress = new CustomerAddress();
                            customerAddress.address = address_shipping;
                            customerAddress.city = city_shipping;
                            customerAddress.state = state_shipping;
                            customerAddress.mobile = mobile_shipping;
                            customerAddress.pincode = pincode_shipping;
                            customerAddress.country = "India";
                            customerAddress.type = 2;
                            addCustomerAddress(customerAddress);
                        } else {
                            isShippingAddressSubmited = true;
                        }

                        // Same rule as the contact step: name and mobile are both needed.
                        if (!TextUtils.isEmpty(contact_name) && !TextUtils.isEmpty(contact_mobile)) {
                            addCustomerContact();
                        } else {
                            isContactSubmited = true;
                        }

                        // The file must still exist on disk; otherwise the upload is skipped and
                        // counted as done.
                        if (!TextUtils.isEmpty(customer_file_path) && new File(customer_file_path).exists()) {
                            uploadPic();
                        } else {
                            isPicUploaded = true;
                        }

                        if (!TextUtils.isEmpty(logo_file_path) && new File(logo_file_path).exists()) {
                            uploadLogo();
                        } else {
                            isLogoUploaded = true;
                        }
                        // Covers the case where no follow-up was started: all five flags were set
                        // above, so the dialog appears at once. Follow-ups that were started call
                        // checkSubmited again when they finish.
                        checkSubmited();
                    } else {
                        // A false status shows the server's message and leaves the entered data in
                        // place, so Next can be pressed again.
                        process.hide();
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception ex) {
                    // JSON parse errors and a null body end here, and the exception text is shown
                    // as the toast.
                    process.hide();
                    ex.printStackTrace();
                    Utility.showToast(ex.toString(), false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                process.hide();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Posts one address to save_customer_address with the customer_id from save_customer. Whatever
     * the outcome, the flag matching customerAddress.type (1 billing, 2 shipping) is set and
     * checkSubmited runs; a type other than 1 or 2 sets no flag.
     */
    public void addCustomerAddress(CustomerAddress customerAddress) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("type", customerAddress.type);
            jsonObject.put("address", customerAddress.address);
            jsonObject.put("pincode", customerAddress.pincode);
            jsonObject.put("city", customerAddress.city);
            jsonObject.put("state", customerAddress.state);
            jsonObject.put("country", customerAddress.country);
            jsonObject.put("mobile", customerAddress.mobile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // the session token is masked in the log
        String token = jsonObject.optString("token");
        Log.e(TAG, "request: " + (TextUtils.isEmpty(token) ? jsonObject.toString() : jsonObject.toString().replace(JSONObject.quote(token), "\"***\"")));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> responseBodyCall = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_customer_address", requestBody);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    if (!status) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utility.showToast(ex.toString(), false);
                } finally {
                    // Runs after a success, a server error or an exception alike.
                    if (customerAddress.type == 1) {
                        isBillingAddressSubmited = true;
                    }
                    if (customerAddress.type == 2) {
                        isShippingAddressSubmited = true;
                    }
                    checkSubmited();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure also counts as finished, so the wizard can still complete; the
                // toast only reports it.
                if (customerAddress.type == 1) {
                    isBillingAddressSubmited = true;
                }
                if (customerAddress.type == 2) {
                    isShippingAddressSubmited = true;
                }
                checkSubmited();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Posts the held contact to save_customer_contact under the customer_id. isContactSubmited is
     * set in every outcome and checkSubmited is called, so a failed contact save does not stop
     * completion.
     */
    public void addCustomerContact() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(this));
            jsonObject.put("customer_id", customer_id);
            jsonObject.put("name", contact_name);
            jsonObject.put("mobile", contact_mobile);
            jsonObject.put("email", contact_email);
            jsonObject.put("designation", designation);
            jsonObject.put("department", department);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // the session token is masked in the log
        String token = jsonObject.optString("token");
        Log.e(TAG, "request: " + (TextUtils.isEmpty(token) ? jsonObject.toString() : jsonObject.toString().replace(JSONObject.quote(token), "\"***\"")));

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> responseBodyCall = RetrofitClient.getInstance(this).create(GetRetrofitData.class).getPostBody("save_customer_contact", requestBody);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String res = response.body().string();
                    Log.e(TAG, "response: " + res);
                    JSONObject jsonObject = new JSONObject(res);
                    boolean status = jsonObject.getBoolean("status");
                    if (!status) {
                        Utility.showToast(jsonObject.getString("message"), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utility.showToast(ex.toString(), false);
                } finally {
                    isContactSubmited = true;
                    checkSubmited();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isContactSubmited = true;
                checkSubmited();
                Utility.showToast("Try latter", false);
            }
        });
    }

    /**
     * Called by addCustomer and by each follow-up as it finishes. A call that finds all five flags
     * true hides the progress and shows the dialog; in the normal flow that is the last follow-up
     * to finish.
     */
    public void checkSubmited() {
        if (isBillingAddressSubmited && isShippingAddressSubmited && isContactSubmited && isPicUploaded && isLogoUploaded) {
            process.hide();
            showCongrates(this, "Congratulations! You have successfully added Customer.");
        }
    }

    /**
     * Finishes with RESULT_OK and from=customer; the success dialog's OK button also leaves
     * through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("from","customer");
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. The OK button fades in over 2000
     * ms and the negative button is hidden. OK dismisses the dialog and calls onBackPressed to
     * finish the activity.
     */
    public void showCongrates(Activity activity, String msgAlert) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tv = (TextView) dialog.findViewById(R.id.tv);
        tv.setText(msgAlert);

        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        tv_positive.setText("OK");
        TextView tv_negative = dialog.findViewById(R.id.v_negative);

        // Alpha starts at 0 so the fade-in is visible; setListener(null) clears any listener left
        // on the view's animator.
        tv_positive.setAlpha(0f);
        tv_positive.setVisibility(View.VISIBLE);
        tv_positive.animate().alpha(1f).setDuration(2000).setListener(null);

        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        tv_negative.setVisibility(View.GONE);
        // 0.4 dims the activity behind the dialog, and the transparent window background lets the
        // dialog layout draw its own shape.
        dialog.getWindow().setDimAmount(0.4f);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Offers camera or gallery in a full-screen dialog, and the launcher passed in receives the
     * captured or picked image. Each option plays the shake animation, then after 400 ms runs its
     * action and closes the dialog, so the shake is seen before the next screen covers it.
     */
    public void selectImgDialog(Context c, ActivityResultLauncher activityResultLauncher) {
        final Dialog dialog = new Dialog(c, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_dialog_white));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);
        View vclose = (View) dialog.findViewById(R.id.vclose);
        dialog.show();

        View menu_camera = dialog.findViewById(R.id.menu_camera);
        View menu_gallery = dialog.findViewById(R.id.menu_gallery);
        menu_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                menu_camera.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // Removes any other posting of this same runnable from the handler.
                        handler.removeCallbacks(this);
                        checkPermission(activityResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);
            }
        });
        menu_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation shake = AnimationUtils.loadAnimation(c, R.anim.shake);
                menu_gallery.startAnimation(shake);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        handler.removeCallbacks(this);
                        selectFile(activityResultLauncher);
                        dialog.dismiss();
                    }
                }, 400);
            }
        });

        // Closing only dismisses the dialog; no launcher is called.
        vclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * With camera permission, FileUtils.cameraProcess builds the capture intent, and its filepath
     * extra is kept in file_path before launch. Without permission, only the permission request
     * (code 100) is made and this call launches nothing. Exceptions are printed and dropped.
     */
    private void checkPermission(ActivityResultLauncher activityResultLauncher) {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = FileUtils.cameraProcess(this);
                file_path = intent.getStringExtra("filepath");
                activityResultLauncher.launch(intent);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void selectFile(ActivityResultLauncher activityResultLauncher) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activityResultLauncher.launch(i);
    }
}
