/*
 * Checks reminders: one saved from an invoice with its ids, and the home screen's counts for
 * today, open and done lists, and date chips by month. It also covers adding and editing with a
 * future time, marking done, deleting, and a note kept whole. Reminders are seeded through
 * reminder or put, and dates come from day with an offset from today, so the tests follow the day
 * they run on. Times are typed as 12-hour text and stored as 24-hour HH:mm.
 */
package com.brivafen.ownerji.Reminder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.Expenses.OwnerBase;
import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import server.Json;

/**
 * Jobs 58 and 77-79: a reminder for an invoice; reminders by month and day; add, edit, mark done
 * and delete one; the date chips show one day each for the days with reminders.
 */
public class ReminderTest extends OwnerBase {

    /**
     * Seeds a plain reminder of type 1 with no invoice, customer or expense. In the tests below,
     * status 1 lists as open and 3 as done.
     */
    JsonObject reminder(String date, String time, int status, String subject) {
        return put("reminders", "reminder_date", date, "reminder_time", time, "subject", subject, "data", "Note",
                "status", status, "reminder_type", 1, "invoice_id", 0, "customer_id", 0, "expense_id", 0);
    }

    /**
     * Types the note, date and time as a user would, then taps save. A refused save leaves the
     * screen open for another fill.
     */
    static void fill(ReminderActivity remind, String note, String date, String time) {
        type(remind, R.id.et_note, note);
        type(remind, R.id.et_date, date);
        type(remind, R.id.et_time, time);
        click(remind, R.id.btn_next);
    }

    /**
     * Waits until the chip row holds count chips, one for each day with reminders in the month
     * shown.
     */
    static LinearLayout chips(ReminderHomeActivity home, int count) {
        LinearLayout chips = home.findViewById(R.id.reminder_container);
        settle();
        waitFor(() -> chips.getChildCount() == count);
        return chips;
    }

    /**
     * Another day of this month than today.
     */
    static String otherDayThisMonth() {
        // On the 1st this gives the 2nd, otherwise the 1st; for example, on the 15th of a month it
        // returns that month's 01.
        return day(0, "yyyy-MM") + (day(0, "dd").equals("01") ? "-02" : "-01");
    }

    @Test
    public void remindsAboutAnInvoice() {
        JsonObject customer = put("customers", "type", 1, "name", "Kiran", "company_name", "Kiran Logistics",
                "mobile", "9822222222", "status", 1);
        JsonObject invoice = put("invoices", "customer_id", Json.i(customer, "id"), "invoice_no", "INV-7",
                "invoice_date", "2024-03-01", "due_date", "2024-03-08", "total", "11800", "is_proforma", 0, "status", 1);
        // Opened as if from an invoice, with customer, invoice, subject and reminder_type 2 passed
        // in the intent and stored on save.
        ReminderActivity remind = open(ReminderActivity.class, new Intent(app, ReminderActivity.class)
                .putExtra("customer_id", Json.i(customer, "id")).putExtra("invoice_id", Json.i(invoice, "id"))
                .putExtra("subject", "INV-7").putExtra("reminder_type", 2));
        fill(remind, "Ask for the March payment", day(2, "dd-MM-yyyy"), "11:30 AM");
        waitFor(remind::isFinishing);

        JsonObject saved = backend.db.rows("reminders").get(0);
        assertEquals("INV-7", Json.str(saved, "subject"));
        assertEquals(2, Json.i(saved, "reminder_type"));
        assertEquals(Json.i(invoice, "id"), Json.i(saved, "invoice_id"));
        assertEquals(Json.i(customer, "id"), Json.i(saved, "customer_id"));
        // 11:30 AM as typed is stored as 11:30.
        assertEquals("11:30", Json.str(saved, "reminder_time"));
    }

    @Test
    public void seesTodaysCountsTheOpenAndDoneListsAndAnotherMonth() {
        reminder(day(0, "yyyy-MM-dd"), "09:00", 1, "Call the broker");
        reminder(day(0, "yyyy-MM-dd"), "08:00", 3, "Pay the guard");
        reminder(otherDayThisMonth(), "10:00", 1, "Renew insurance");
        // otherMonth is a zero-based Calendar month, the previous one or February when now is
        // January. Adding 1 turns it into the 1-based month of the date.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int otherMonth = month == 0 ? 1 : month - 1;
        reminder(String.format(Locale.ENGLISH, "%s-%02d-15", day(0, "yyyy"), otherMonth + 1), "10:00", 1, "Audit");
        // This reminder for today belongs to another owner, and the counts leave it out, so today
        // shows 2, not 3.
        put("reminders", "reminder_date", day(0, "yyyy-MM-dd"), "reminder_time", "07:00", "subject", "Not mine",
                "status", 1).addProperty("user_id", Json.i(owner, "id") + 100);

        ReminderHomeActivity home = open(ReminderHomeActivity.class);
        chips(home, 2);
        assertEquals("2", text(home, R.id.tv_today_all));
        assertEquals("1", text(home, R.id.tv_today_pending));
        assertEquals("1", text(home, R.id.tv_today_done));
        rows(home, R.id.rv_open, 3);
        RecyclerView done = rows(home, R.id.rv_done, 1);
        assertEquals("Pay the guard", text(row(done, 0), R.id.tv_subject));
        assertEquals("Today", text(row(done, 0), R.id.tv_date));

        AutoCompleteTextView months = home.findViewById(R.id.at_month);
        // The month drop-down's position is the zero-based month, so picking otherMonth shows one
        // chip, the 15th.
        months.getOnItemClickListener().onItemClick(null, null, otherMonth, otherMonth);
        LinearLayout chips = chips(home, 1);
        assertEquals("15", ((TextView) chips.getChildAt(0).findViewById(R.id.tv2)).getText().toString());
    }

    @Test
    public void addsAReminderInTheFutureOnlyAndEditsIt() {
        ReminderHomeActivity home = open(ReminderHomeActivity.class);
        settle();
        click(home, R.id.v_add);
        Intent addIntent = next(home);
        ReminderActivity add = open(ReminderActivity.class, addIntent);
        assertEquals("Reminder", text(add, R.id.et_subject));
        // Yesterday is refused with a toast and the screen stays open. Tomorrow then saves, and
        // the result goes back to the home screen.
        fill(add, "Call the broker", day(-1, "dd-MM-yyyy"), "10:00 AM");
        assertEquals("Reminder time must be greater than current time.", toast());
        fill(add, "Call the broker", day(1, "dd-MM-yyyy"), "10:00 AM");
        handBack(add, home, addIntent);

        row(rows(home, R.id.rv_open, 1), 0).findViewById(R.id.vedit).performClick();
        Intent editIntent = next(home);
        ReminderActivity edit = open(ReminderActivity.class, editIntent);
        // The stored 10:00 comes back as 10:00 AM.
        assertEquals(day(1, "dd-MM-yyyy"), text(edit, R.id.et_date));
        assertEquals("10:00 AM", text(edit, R.id.et_time));
        fill(edit, "Call the broker about Chakan", day(1, "dd-MM-yyyy"), "04:30 PM");
        handBack(edit, home, editIntent);

        JsonObject saved = backend.db.rows("reminders").get(0);
        assertEquals(1, backend.db.rows("reminders").size());
        assertEquals("Call the broker about Chakan", Json.str(saved, "data"));
        // Editing keeps one row: 04:30 PM is stored as 16:30, and the type stays 1.
        assertEquals("16:30", Json.str(saved, "reminder_time"));
        assertEquals(1, Json.i(saved, "reminder_type"));
    }

    @Test
    public void marksADueReminderDoneAndDeletesAnother() {
        JsonObject due = reminder(day(-1, "yyyy-MM-dd"), "10:00", 1, "Pay rent");
        reminder(day(1, "yyyy-MM-dd"), "10:00", 1, "Call the broker");
        ReminderHomeActivity home = open(ReminderHomeActivity.class);
        RecyclerView open = rows(home, R.id.rv_open, 2);
        // Yesterday's due reminder sorts first. The mark button is gone for tomorrow's reminder in
        // row 1, which is not yet due.
        assertEquals(View.GONE, row(open, 1).findViewById(R.id.vmark).getVisibility());

        row(open, 0).findViewById(R.id.vmark).performClick();
        rows(home, R.id.rv_done, 1);
        open = rows(home, R.id.rv_open, 1);
        // Marking moves the reminder to the done list and sets status 3 on the stored row.
        assertEquals(3, Json.i(due, "status"));

        row(open, 0).findViewById(R.id.vdelete).performClick();
        // In this dialog the v_negative button confirms the delete, leaving only the done reminder
        // in the store.
        ShadowDialog.getLatestDialog().findViewById(R.id.v_negative).performClick();
        rows(home, R.id.rv_open, 0);
        assertEquals(1, backend.db.rows("reminders").size());
    }

    @Test
    public void eachDayWithRemindersOfTheMonthGetsOneChipThatListsThatDay() {
        String other = otherDayThisMonth();
        reminder(other, "10:00", 1, "Renew insurance");
        reminder(other, "12:00", 1, "Pay the electricity bill");
        reminder(other, "09:00", 3, "Meet the auditor");
        reminder(day(0, "yyyy-MM-dd"), "23:55", 2, "Lock up");

        ReminderHomeActivity home = open(ReminderHomeActivity.class);
        LinearLayout chips = chips(home, 2);
        // Chips run in date order. On the 1st, other is the 2nd and its chip comes second; on any
        // later day, other is the 1st and its chip comes first.
        boolean todayFirst = day(0, "yyyy-MM-dd").compareTo(other) < 0;
        View chip = chips.getChildAt(todayFirst ? 1 : 0);
        assertEquals(other.substring(8), ((TextView) chip.findViewById(R.id.tv2)).getText().toString());
        // Tapping the chip lists that day only: two open reminders, with Renew insurance at 10:00
        // ahead of the 12:00 bill, and the done meeting with the auditor.
        chip.performClick();
        RecyclerView open = rows(home, R.id.rv_open, 2);
        assertEquals("Renew insurance", text(row(open, 0), R.id.tv_subject));
        assertEquals("Meet the auditor", text(row(rows(home, R.id.rv_done, 1), 0), R.id.tv_subject));
    }

    @Test
    public void aNoteWithNullInsideIsKeptForEditing() {
        // The note has the letters null inside Annulled, and the edit screen must still show it
        // whole.
        reminder(day(1, "yyyy-MM-dd"), "10:00", 1, "Order").addProperty("data", "Annulled order");
        ReminderHomeActivity home = open(ReminderHomeActivity.class);
        row(rows(home, R.id.rv_open, 1), 0).findViewById(R.id.vedit).performClick();
        assertEquals("Annulled order", text(open(ReminderActivity.class, next(home)), R.id.et_note));
    }
}
