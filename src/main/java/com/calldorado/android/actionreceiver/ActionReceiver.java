package com.calldorado.android.actionreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.callerid.Logger;
import app.callerid.PhoneStateData;
import app.callerid.ScreenPrioStore;

import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.CardViews.CardCallLog;
import com.calldorado.data.Search;
import com.calldorado.data.Setting;

/**
 * Follows the calls (PHONE_STATE) in PhoneStateData. When a call ends, it looks the number up
 * (contacts, else the lookup server) and opens the aftercall screen, if the caller-ID settings
 * allow that screen for this kind of call.
 */
public class ActionReceiver extends BroadcastReceiver {

    private static final String TAG = ActionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            onPhoneState(context, intent.getStringExtra(TelephonyManager.EXTRA_STATE),
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            StatsReceiver.logSystemCharge(context);
        } else {
            Logger.d(TAG, "not handled: " + action);
        }
    }

    private void onPhoneState(Context context, String state, String number) {
        PhoneStateData call = CalldoradoApplication.getInstance(context).getCallInfo();
        int previous = call.getPhoneState();
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            call.setIncomingCall(true);
            // Android may send a second copy without the number; it keeps the number of the first.
            if (previous != 1 || !TextUtils.isEmpty(number)) {
                call.setPhoneNumber(number);
            }
            call.setLastCallSuccessful(false);
            call.setPhoneState(1);
            StatsReceiver.logPhoneStateRingingCall(context);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            if (previous == 0) {
                call.setIncomingCall(false);
                call.setPhoneNumber(number);
            } else if (previous == 2 && !call.isIncomingCall() && !TextUtils.isEmpty(number)) {
                call.setPhoneNumber(number);
            }
            call.setLastCallSuccessful(true);
            call.setCallInitiatedTime(System.currentTimeMillis());
            call.setPhoneState(2);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && previous != 0) {
            call.setPhoneState(0);
            call.setLastCallLength(previous == 2 ? (System.currentTimeMillis() - call.getCallInitiatedTime()) / 1000 : 0);
            StatsReceiver.logPhoneStateIdleCall(context);
            onCallEnded(context, call);
        }
    }

    private void onCallEnded(final Context context, PhoneStateData call) {
        final String number = call.getPhoneNumber();
        final boolean missed = call.isIncomingCall() && !call.isLastCallSuccessful();
        final boolean completed = call.isLastCallSuccessful();
        final long duration = call.getLastCallLength();
        final Contact contact = ContactApi.getApi().getContactByPhone(context, number);
        Setting setting = new ScreenPrioStore(context).getActualSetting();
        boolean allowed;
        if (TextUtils.isEmpty(number) || CardCallLog.isHiddenPhone(number)) {
            allowed = setting.isUnknownCaller();
        } else if (missed) {
            allowed = contact != null ? setting.isMissedCallInContacts() : setting.isMissedCall();
        } else if (completed) {
            allowed = contact != null ? setting.isCompletedCallInContacts() : setting.isCompletedCall();
        } else {
            allowed = contact != null ? setting.isNoAnswerInContacts() : setting.isNoAnswer();
        }
        if (!allowed) {
            StatsReceiver.logPhoneStateDontStartActivityCall(context);
            return;
        }
        StatsReceiver.logPhoneStateStartActivityCall(context);
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            Search search = contact == null && !TextUtils.isEmpty(number) ? Search.lookup(context, number) : null;
            Intent screen = new Intent(context, CallerIdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(CallerIdActivity.EXTRA_NUMBER, number)
                    .putExtra(CallerIdActivity.EXTRA_CALL_TYPE, missed ? CallerIdActivity.MISSED : completed ? CallerIdActivity.COMPLETED : CallerIdActivity.NO_ANSWER)
                    .putExtra(CallerIdActivity.EXTRA_DURATION, duration);
            if (contact != null) {
                screen.putExtra(CallerIdActivity.EXTRA_NAME, contact.getName()).putExtra(CallerIdActivity.EXTRA_IN_CONTACTS, true);
            } else if (search != null) {
                screen.putExtra(CallerIdActivity.EXTRA_NAME, search.getName())
                        .putExtra(CallerIdActivity.EXTRA_BUSINESS, search.isBusiness()).putExtra(CallerIdActivity.EXTRA_SPAM, search.isSpam());
            }
            context.startActivity(screen);
            pendingResult.finish();
        }).start();
    }
}
