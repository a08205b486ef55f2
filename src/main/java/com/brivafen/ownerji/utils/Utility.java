/*
 * Static helpers that screens call directly, with no state of their own apart from MyApp's current
 * activity and application context. Date helpers build a new English-locale SimpleDateFormat on
 * each call and, with one exception, hand back the input or 0 when it cannot be parsed; the
 * exception is getLastDayOfMonth, which falls back to the current month. selectDate relies on
 * getLongmsDate to turn its yyyy-MM-dd bounds into picker limits. The contact helpers read and
 * write through the ContactsContract provider. The picture viewer builds its list adapter inline
 * over the caller's list.
 */
package com.brivafen.ownerji.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.application.MyApp;
import com.brivafen.ownerji.model.WhDocImg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: toasts, dates, the keyboard, drop-downs, the network,
 * phone contacts and the picture viewer. Screens show dates as dd-MM-yyyy and send yyyy-MM-dd.
 */
public class Utility {

    /**
     * Shows msg over the screen in front; a long toast when isLong.
     */
    public static void showToast(String msg, boolean isLong) {
        // The activity in front is preferred; when MyApp reports none, the application context is
        // used so the toast still appears.
        Context context = MyApp.getInstance().getCurrentActivity();
        if (context == null) {
            context = MyApp.getAppContext();
        }
        Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Rewrites a date from one pattern to another; an unreadable date comes back as it was.
     */
    public static String convertDate(String date, String fromFormat, String toFormat) {
        try {
            // The English locale keeps parsing and digits independent of the device language; e.g.
            // ("2024-05-01", "yyyy-MM-dd", "dd-MM-yyyy") gives "01-05-2024".
            Date d = new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(date);
            return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(d);
        } catch (Exception e) {
            // Any failure, including a null date, returns the input unchanged so callers can still
            // display something.
            return date;
        }
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getDate() {
        return getDate("yyyy-MM-dd");
    }

    public static String getDate(String format) {
        // Formatted in the device's default time zone.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    /**
     * The last day of a month given as yyyy-MM, e.g. "2024-02" gives "29".
     */
    public static String getLastDayOfMonth(String yearMonth) {
        Calendar c = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current date, so the length of the current
            // month is returned; "2023-02" sets 1 Feb 2023 and gives 28.
            c.setTime(new SimpleDateFormat("yyyy-MM", Locale.ENGLISH).parse(yearMonth));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Milliseconds of a date written in the given pattern, or 0 when it can't be read.
     */
    public static long getLongmsDate(String format, String date) {
        try {
            // The date is read in the device's time zone, so "2024-05-01" gives local midnight of
            // that day in milliseconds.
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A server time stamp in UTC (2024-05-01T10:20:30.000000Z) as local "dd-MM-yyyy hh:mm a".
     */
    public static String dateFromUTC(String utc) {
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The first 19 characters drop the fraction and the trailing Z, which the pattern
            // cannot read; a shorter or null string throws and falls through to return the input.
            Date d = in.parse(utc.substring(0, 19));
            // Output uses the device's zone and a 12-hour clock, so 10:20 UTC shows as "01-05-2024
            // 03:50 PM" at UTC+5:30.
            return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH).format(d);
        } catch (Exception e) {
            return utc;
        }
    }

    /**
     * Position of value in arr, or 0 when it is missing.
     */
    public static int findIndex(int[] arr, int value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                return i;
            }
        }
        // A missing value gives the same result as a match at the first position.
        return 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageExisted(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic info; only NameNotFoundException is turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The number in a decimal field, or 0 where the text is empty or not a number, such as a lone ".". */
    public static float parseFloatOrZero(CharSequence text) {
        try {
            // e.g. "12.5" gives 12.5, while "" and "." throw and give 0.
            return Float.parseFloat(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isValidEmail(String email) {
        // Empty or null input is rejected before the pattern is applied.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Whether the phone's contacts hold this number.
     */
    public static boolean contactExists(Context context, String number) {
        // Uri.encode keeps characters such as "+" or spaces from breaking the path segment that
        // PhoneLookup matches against.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only _ID is projected because only the presence of a row matters; try-with-resources
        // closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null)) {
            // moveToFirst is true when at least one contact matched.
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            // Errors such as a SecurityException without contacts permission are reported as "not
            // found".
            return false;
        }
    }

    /**
     * Adds a contact with this name and mobile number to the phone.
     */
    public static void saveContact(Context context, String name, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A raw contact with null account type and name is stored on the device only.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        // The back-reference to index 0 fills RAW_CONTACT_ID with the id made by the first insert,
        // so the insert order must stay.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build());
        try {
            // The three inserts go in one batch; a failure is only printed, and the caller gets no
            // signal.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void selectDate(Context context, EditText editText) {
        // Empty strings mean no minimum and no maximum.
        selectDate(context, editText, "", "");
    }

    /**
     * Date picker that writes dd-MM-yyyy into editText; minDate and maxDate are yyyy-MM-dd, "" for
     * no bound.
     */
    public static void selectDate(Context context, EditText editText, String minDate, String maxDate) {
        Calendar c = Calendar.getInstance();
        try {
            // The picker opens on the date already in the field; empty or unreadable text leaves
            // it on today.
            if (!TextUtils.isEmpty(editText.getText())) {
                c.setTime(new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(editText.getText().toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // DatePicker months are 0-based, hence +1; picking 5 March 2024 (month 2) writes
        // "05-03-2024".
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) ->
                editText.setText(String.format(Locale.ENGLISH, "%02d-%02d-%04d", day, month + 1, year)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (!TextUtils.isEmpty(minDate)) {
            // The bound is local midnight of minDate; an unreadable date gives 0, which is the
            // epoch.
            dialog.getDatePicker().setMinDate(getLongmsDate("yyyy-MM-dd", minDate));
        }
        if (!TextUtils.isEmpty(maxDate)) {
            dialog.getDatePicker().setMaxDate(getLongmsDate("yyyy-MM-dd", maxDate));
        }
        dialog.show();
    }

    /**
     * Hides the keyboard when the user touches view.
     */
    public static void setCloseKeyboard(Activity activity, View view) {
        view.setOnTouchListener((v, event) -> {
            closeKeyBoard(activity);
            // Returning false leaves the touch to the view's own handling, such as clicks and
            // scrolling.
            return false;
        });
    }

    public static void closeKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token is used so hiding still works.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Makes a read-only drop-down open its list when touched.
     */
    public static void setDropDown(AutoCompleteTextView view) {
        // A null key listener blocks typing, so only list choices reach the field.
        view.setKeyListener(null);
        // Clicks open the list; the focus listener covers the first touch, which may only move
        // focus.
        view.setOnClickListener(v -> view.showDropDown());
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                view.showDropDown();
            }
        });
    }

    /**
     * Full-screen dialog that shows the pictures of one category.
     */
    public static void dialogViewImage(Activity activity, ArrayList<WhDocImg> images) {
        // A full-screen theme without an action bar; the close view dismisses it.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.setContentView(R.layout.dialog_images_view);
        dialog.findViewById(R.id.vclose).setOnClickListener(v -> dialog.dismiss());
        RecyclerView rv = dialog.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_image_dialog, parent, false);
                // ViewHolder is abstract, so an empty anonymous subclass is used and views are
                // looked up on each bind.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                WhDocImg img = images.get(position);
                ImageView iv = holder.itemView.findViewById(R.id.iv_image);
                // A non-empty path is loaded in preference to file_url.
                Glide.with(activity).load(TextUtils.isEmpty(img.path) ? img.file_url : img.path).into(iv);
            }

            @Override
            public int getItemCount() {
                // The adapter reads the caller's list directly.
                return images.size();
            }
        });
        dialog.show();
    }
}
