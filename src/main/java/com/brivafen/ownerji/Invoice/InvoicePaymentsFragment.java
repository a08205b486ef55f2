/*
 * Lists the payments recorded against the invoice open in the host InvoiceDetailActivity, and lets
 * the user add a payment or open an existing one. onCreateView builds the list and pull-to-refresh
 * views, registers the activity-result launchers and starts getPaymentList. getPaymentList posts a
 * JSON request to "get_payment_list", parses the reply into Payment objects with Gson, appends
 * them to the adapter's list and sums the confirmed amounts to decide whether the add button
 * shows. Whenever PaymentActivity returns, the list is cleared and fetched again, so the adapter's
 * list is shared state that only this fragment rebuilds.
 */
package com.brivafen.ownerji.Invoice;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivafen.ownerji.Payment.PaymentActivity;
import com.brivafen.ownerji.R;
import com.brivafen.ownerji.Retrofit.GetRetrofitData;
import com.brivafen.ownerji.Retrofit.RetrofitClient;
import com.brivafen.ownerji.db.AppPreference;
import com.brivafen.ownerji.model.Payment;
import com.brivafen.ownerji.utils.C;
import com.brivafen.ownerji.utils.Utility;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoicePaymentsFragment extends Fragment {

    RecyclerView recyclerView;
    View v_add;
    SwipeRefreshLayout srl;
    Adapter adapter;
    /**
     * Set from the BigDecimal sum in getPaymentList, so it holds the total received from the last
     * successful fetch.
     */
    float total_paid = 0;

    ActivityResultLauncher<Intent> addResultLauncher;
    ActivityResultLauncher<Intent> detailResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_invoice_payments, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.rv);
        srl = (SwipeRefreshLayout) v.findViewById(R.id.srl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; rows appear only after getPaymentList's callback fills adapter.list.
        adapter = new Adapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(true);

        //get views

        v_add = (View) v.findViewById(R.id.cv_add);

        //events

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utility.isNetworkAvailable(requireContext())) {
                    // Clearing first matters because getPaymentList only appends items not already
                    // contained, so stale rows would otherwise survive a refresh.
                    adapter.list.clear();
                    adapter.notifyDataSetChanged();
                    getPaymentList();
                } else {
                    // Without a network no request is made, so the spinner the gesture started has
                    // to be stopped here.
                    srl.setRefreshing(false);
                }
            }
        });

        // The callback ignores the result code, so any return from PaymentActivity, saved or
        // cancelled, triggers a full reload.
        addResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter.list.clear();
                        adapter.notifyDataSetChanged();
                        getPaymentList();
                    }
                });

        detailResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        adapter.list.clear();
                        adapter.notifyDataSetChanged();
                        getPaymentList();
                    }
                });

        v_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(requireContext(), PaymentActivity.class);
                // Each extra reads the invoice from the host activity, so this fragment must be
                // hosted by InvoiceDetailActivity or the cast throws ClassCastException.
                intent.putExtra("customer_id", ((InvoiceDetailActivity) (requireActivity())).invoice.customer_id);
                intent.putExtra("customer_name", ((InvoiceDetailActivity) (requireActivity())).invoice.customer_name);
                intent.putExtra("invoice_no", ((InvoiceDetailActivity) (requireActivity())).invoice.invoice_no);
                intent.putExtra("invoice_id", ((InvoiceDetailActivity) (requireActivity())).invoice.id);
                // The due amount is sent as a String built by concatenation, not as a number.
                intent.putExtra("due", "" + ((InvoiceDetailActivity) (requireActivity())).due);
                addResultLauncher.launch(intent);
                // Called right after launching so the new activity slides in from the left.
                requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        });


        // Access levels below 2 hide the add button from the start; the list callback can only
        // show it again when the level is exactly 2.
        if (AppPreference.getInvoiceAccess(requireContext()) < 2)
            v_add.setVisibility(View.GONE);


        getPaymentList();

        return v;
    }

    public void getPaymentList() {
        // The spinner stays on until onResponse or onFailure turns it off.
        srl.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", AppPreference.getTokenKey(requireContext()));
            // The invoice is identified by the activity's invoice_id field, while the intents use
            // invoice.id.
            jsonObject.put("invoice_id", ((InvoiceDetailActivity) (requireActivity())).invoice_id);
            // One page of up to 1000 payments is requested and no further pages are fetched.
            jsonObject.put("page_index", 0);
            jsonObject.put("page_size", 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
        final RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                jsonObject.toString());
        Call<ResponseBody> call = RetrofitClient
                .getInstance(requireContext())
                .create(GetRetrofitData.class)
                .getPostBody("get_payment_list", requestBody);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                srl.setRefreshing(false);
                try {
                    // Any exception here, including a null body on an error response or malformed
                    // JSON, is caught below and leaves the list unchanged.
                    String res = response.body().string();
                    Log.e("response", res);
                    JSONObject jsonResponse = new JSONObject(res);

                    // A false status leaves the list and the add button as they were; the spinner
                    // has already been stopped.
                    if (jsonResponse.getBoolean("status")) {
                        Type listType = new TypeToken<List<Payment>>() {
                        }.getType();
                        ArrayList<Payment> list = new Gson().fromJson(jsonResponse.getJSONArray("data").toString(), listType);


                        total_paid = 0;
                        BigDecimal paid = BigDecimal.ZERO;

                        for (int i = 0; i < list.size(); i++) {
                            // Skips payments that contains reports as already listed, so a
                            // repeated fetch without clearing does not add duplicate rows.
                            if (!adapter.list.contains(list.get(i)))
                                adapter.list.add(list.get(i));

                            // Only payments with status 1 count toward the paid total, e.g.
                            // amounts "300" (status 1), "200" (status 1) and "100" (status 0) sum
                            // to 500.
                            if (list.get(i).status == 1)
                                paid = paid.add(new BigDecimal(list.get(i).amount_received.trim()));
                        }

                        total_paid = paid.floatValue();
                        // BigDecimal avoids float rounding in the comparison; with 500 paid
                        // against an invoice total of "500.00", compareTo returns 0 and the add
                        // button is hidden while still taking up its layout space.
                        if (paid.compareTo(new BigDecimal(((InvoiceDetailActivity) (requireActivity())).invoice.total.trim())) >= 0)
                            v_add.setVisibility(View.INVISIBLE);
                        else {
                            // Only access level 2 shows the button again, so users below it who
                            // were hidden at creation stay hidden.
                            if (AppPreference.getInvoiceAccess(requireContext()) == 2)
                                v_add.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only stops the spinner; the list keeps whatever it held.
                srl.setRefreshing(false);
            }
        });
    }

    /**
     * Holds a reference to the list it was given; getPaymentList and the reload callbacks mutate
     * that list directly and then call notifyDataSetChanged.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.MyViewHolder> {

        ArrayList<Payment> list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tv_invoice_no;
            private TextView tv_date;
            private TextView tv_amount;
            private TextView tv_payment_mode;
            private TextView tv_ref_no;


            public MyViewHolder(final View itemView) {
                super(itemView);
                tv_invoice_no = itemView.findViewById(R.id.tv_invoice_no);
                tv_date = itemView.findViewById(R.id.tv_date);
                tv_amount = itemView.findViewById(R.id.tv_amount);
                tv_payment_mode = itemView.findViewById(R.id.tv_payment_mode);
                tv_ref_no = itemView.findViewById(R.id.tv_ref_no);
            }
        }

        // Pass in the payment list into the constructor
        public Adapter(ArrayList<Payment> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Marks every row as not recyclable, so each bound row view is not reused for another
            // position.
            holder.setIsRecyclable(false);
            final Payment payment = list.get(position);
            // The invoice number is hidden because every row belongs to the invoice already being
            // shown.
            holder.tv_invoice_no.setVisibility(View.GONE);
            holder.tv_amount.setText(payment.amount_received);
            // payment_mode is parsed to an int, its position is looked up in C.payment_mode_ids,
            // and that position selects the display name from C.payment_modes; a non-numeric mode
            // throws NumberFormatException.
            holder.tv_payment_mode.setText(C.payment_modes[Utility.findIndex(C.payment_mode_ids, Integer.parseInt(payment.payment_mode))]);
            // Shows only the first 10 characters of created_at; a shorter string would throw
            // StringIndexOutOfBoundsException.
            holder.tv_date.setText(payment.created_at.substring(0, 10));
            holder.tv_ref_no.setText("Ref NO: " + payment.ref_no);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(requireContext(), PaymentActivity.class);
                    // Passing payment_id opens PaymentActivity on this existing payment instead of
                    // a new one, and it sends no due amount.
                    intent.putExtra("payment_id", payment.id);
                    intent.putExtra("customer_name", ((InvoiceDetailActivity) (requireActivity())).invoice.customer_name);
                    intent.putExtra("customer_id", ((InvoiceDetailActivity) (requireActivity())).invoice.customer_id);
                    intent.putExtra("invoice_no", ((InvoiceDetailActivity) (requireActivity())).invoice.invoice_no);
                    intent.putExtra("invoice_id", ((InvoiceDetailActivity) (requireActivity())).invoice.id);
                    // Goes through addResultLauncher, so returning from the detail screen reloads
                    // the list the same way as after adding.
                    addResultLauncher.launch(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so every row uses the one item_payment layout.
            return super.getItemViewType(position);
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public Adapter.MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_payment, parent, false);

            // Return a new holder instance
            MyViewHolder vh = new MyViewHolder(view);
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            return vh;
        }

    }

}
