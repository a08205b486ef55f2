/*
 * Relays the SMS Retriever broadcast to a listener: a success status hands the consent intent from
 * the extras to onSuccess, a timeout calls onFailure, and any other status is dropped.
 */
package com.brivafen.ownerji.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsBroadcastReceiver extends BroadcastReceiver {

  /**
   * Called without a null check on success or timeout, so it must be assigned before a matching
   * broadcast arrives.
   */
  public SmsBroadcastReceiverListener smsBroadcastReceiverListener;

  @Override
  public void onReceive(Context context, Intent intent) {

    if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
      Bundle extras = intent.getExtras();

      Status smsRetrieverStatus = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");

      switch (smsRetrieverStatus.getStatusCode()) {
        case CommonStatusCodes.SUCCESS:
          // Get consent intent
          Intent messageIntent = extras.getParcelable("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT");
          smsBroadcastReceiverListener.onSuccess(messageIntent);
          break;
        case CommonStatusCodes.TIMEOUT:
          smsBroadcastReceiverListener.onFailure();
          break;
        // Statuses other than success and timeout produce no callback at all.
        default:
          break;
      }
    }
  }

  public interface SmsBroadcastReceiverListener {
    void onSuccess(Intent intent);

    void onFailure();
  }
}
