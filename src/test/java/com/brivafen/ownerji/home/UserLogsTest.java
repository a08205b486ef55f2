/*
 * Tests the account history screen opened from the profile: a stored log entry shows as another
 * party's message, and the user's own comments are sent, attached as replies by swiping an entry,
 * and edited or deleted through a long-press popup. The helpers lay out the list to reach bound
 * holders, replay a finger swipe as raw touch events, and type and send a comment. The newest row
 * shows at position 0, so each step's row index depends on the rows sent before it.
 */
package com.brivafen.ownerji.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brivafen.ownerji.R;
import com.google.gson.JsonObject;

import org.junit.Test;

import server.Json;

/**
 * The account's history, with the comments the user writes, replies to, edits and deletes.
 */
public class UserLogsTest extends HomeTest {

    /**
     * Layout comes first so the list has bound holders; the result is null for a position that is
     * not laid out.
     */
    static UserLogsActivity.LogAdapter.MyViewHolder row(UserLogsActivity logs, int position) {
        layout(logs.getWindow().getDecorView());
        RecyclerView list = logs.findViewById(R.id.rv);
        return (UserLogsActivity.LogAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Drags a row to the right past the reply mark and lets go, as a finger does.
     */
    static void swipe(UserLogsActivity logs, int position) {
        RecyclerView list = logs.findViewById(R.id.rv);
        View item = row(logs, position).itemView;
        // The drag starts 100 px in and moves in ten 40 px steps, 10 ms apart, to 500 px, along
        // the row's vertical centre.
        float x = 100;
        float y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 40, y, 0));
        }
        // Drawing the list once before the UP event lets any draw-time handling of the dragged row
        // run while the finger is still down.
        list.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + 400, y, 0));
    }

    static void send(UserLogsActivity logs, String comment) {
        type(logs, R.id.et_message, comment);
        click(logs, R.id.vsend);
        // settle() lets the send request and the list refresh finish before callers read rows.
        settle();
    }

    @Test
    public void historyShowsEntriesAndOwnCommentsAreWrittenRepliedEditedAndDeleted() {
        JsonObject owner = owner("Ravi", "9876543210");
        login("9876543210");
        JsonObject customer = new JsonObject();
        customer.addProperty("user_id", Json.i(owner, "id"));
        customer.addProperty("name", "Kiran Logistics");
        customer.addProperty("mobile", "9811111111");
        customer.addProperty("status", 1);
        backend.db.insert("customers", customer);
        JsonObject added = new JsonObject();
        added.addProperty("user_id", Json.i(owner, "id"));
        added.addProperty("log_type_id", 12);
        added.addProperty("customer_id", Json.i(customer, "id"));
        added.addProperty("message", "Customer Kiran Logistics added");
        added.addProperty("data", "{\"email\":\"accounts@kiran.example\",\"gst_no\":\"27ABCDE1234F1Z5\"}");
        backend.db.insert("logs", added);

        ProfileActivity profile = open(ProfileActivity.class);
        click(profile, R.id.tv_history);
        UserLogsActivity logs = open(UserLogsActivity.class, next(profile));
        settle();
        assertEquals("Customer Kiran Logistics added", text(row(logs, 0).itemView, R.id.tv_message_other));
        assertTrue(text(row(logs, 0).itemView, R.id.tv_other_info).contains("Mobile :  9811111111"));

        send(logs, "Called, will pay on Friday");
        // The own comment is now at 0, and the stored entry has moved to 1.
        assertEquals("Called, will pay on Friday", text(row(logs, 0).itemView, R.id.tv_message_me));

        // Swiping the stored entry, now at position 1, starts a reply and shows the reference bar
        // above the input.
        swipe(logs, 1);
        assertEquals(View.VISIBLE, logs.findViewById(R.id.vrefrence0).getVisibility());
        send(logs, "Sent the reminder");
        // Table rows stay in insert order: the entry, the first comment, then this reply at index
        // 2, which must point back to the entry.
        JsonObject reply = backend.db.rows("logs").get(2);
        assertEquals(Json.i(added, "id"), Json.i(reply, "ref_log_id"));
        assertEquals(View.VISIBLE, row(logs, 0).v_ref.getVisibility());
        assertEquals("Customer Kiran Logistics added", text(row(logs, 0).itemView, R.id.tv_message_ref));

        // On screen the rows now read reply, first comment, entry; the long press on the first
        // comment opens the popup whose edit loads it into the input.
        row(logs, 1).box_me.performLongClick();
        logs.my_popup.getContentView().findViewById(R.id.menu_edit).performClick();
        send(logs, "Called, will pay on Monday");
        // The edit rewrites the comment of the same stored row, index 1, instead of adding a row.
        assertEquals("Called, will pay on Monday", Json.str(backend.db.rows("logs").get(1), "comment"));
        assertEquals("Called, will pay on Monday", text(row(logs, 1).itemView, R.id.tv_message_me));

        row(logs, 1).box_me.performLongClick();
        logs.my_popup.getContentView().findViewById(R.id.menu_delete).performClick();
        settle();
        // Deleting the first comment leaves only the entry and the reply, both in the table and in
        // the adapter.
        assertEquals(2, backend.db.rows("logs").size());
        assertEquals("Sent the reminder", text(row(logs, 0).itemView, R.id.tv_message_me));
        assertEquals(2, logs.adapter.getItemCount());

        // Choosing edit on the reply and then swiping the entry switches to a reply, so the send
        // must leave the reply's stored comment, now at index 1, unchanged.
        row(logs, 0).box_me.performLongClick();
        logs.my_popup.getContentView().findViewById(R.id.menu_edit).performClick();
        swipe(logs, 1);
        send(logs, "Paid in full");
        assertEquals("Sent the reminder", Json.str(backend.db.rows("logs").get(1), "comment"));
    }
}
