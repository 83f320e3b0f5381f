package com.calldorado.android.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.callerid.BaseStrings;
import app.callerid.FollowUpListItem;
import app.callerid.Localization;
import callerid.AdWrapper;

import com.calldorado.Calldorado;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.R;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.ui.CardViews.CardCallLog;
import com.calldorado.android.ui.CardViews.CardCallerInfo;
import com.calldorado.android.ui.CardViews.CardCallerInfoCollapsed;
import com.calldorado.android.ui.FollowUpList.FollowUpListAdapter;
import com.calldorado.android.ui.FollowUpList.FollowUpListItemCallback;
import com.calldorado.android.ui.views.custom.CalldoradoCustomView;

import java.util.ArrayList;

/**
 * The aftercall screen: who called (card, and its collapsed header once the card scrolls away),
 * the actions (carousel), the latest call-log entry, and a list with the host app's own view and
 * the ad slot.
 */
public class CallerIdActivity extends Activity implements CardCallerInfo.AcContentViewListener, CardCallLog.AcContentViewListener,
        CarouselView.CarousellItemClickListener, FollowUpListItemCallback, HeaderView.IconBackListener {

    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_CALL_TYPE = "callType";
    public static final String EXTRA_DURATION = "duration";
    public static final String EXTRA_IN_CONTACTS = "inContacts";
    public static final String EXTRA_BUSINESS = "business";
    public static final String EXTRA_SPAM = "spam";
    public static final int MISSED = 0;
    public static final int COMPLETED = 1;
    public static final int NO_ANSWER = 2;

    private static CallerIdActivity instance;
    private final AdWrapper adWrapper = new AdWrapper();
    private CalldoradoCustomView customView;
    private CarouselView carouselView;
    private String number;
    private String name;

    public static CallerIdActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.cdo_aftercall);
        Intent intent = getIntent();
        number = intent.getStringExtra(EXTRA_NUMBER);
        name = intent.getStringExtra(EXTRA_NAME);
        boolean inContacts = intent.getBooleanExtra(EXTRA_IN_CONTACTS, false);
        boolean business = intent.getBooleanExtra(EXTRA_BUSINESS, false);
        boolean spam = intent.getBooleanExtra(EXTRA_SPAM, false);
        Localization.StringSet strings = (Localization.StringSet) BaseStrings.getInstance(this);
        int callType = intent.getIntExtra(EXTRA_CALL_TYPE, COMPLETED);
        String callTypeText = callType == MISSED ? strings.missedCall : callType == NO_ANSWER ? strings.noAnswer : strings.callCompleted;

        ((ViewGroup) findViewById(R.id.aftercall_header)).addView(
                new HeaderView(this, getApplicationInfo().loadLabel(getPackageManager()).toString(), this));
        ViewGroup card = (ViewGroup) View.inflate(this, R.layout.cdo_caller_card, null);
        new CardCallerInfo(card, this, callTypeText, name, number, business, intent.getLongExtra(EXTRA_DURATION, 0),
                false, spam, false, null, inContacts, this);
        final ViewGroup collapsed = (ViewGroup) findViewById(R.id.collapsed_header);
        new CardCallerInfoCollapsed(collapsed, this, spam, name, this);
        carouselView = new CarouselView(this, callTypeText, name, number, false, business, spam, false, null, inContacts, this);

        ListView list = (ListView) findViewById(R.id.follow_up_list);
        list.addHeaderView(card, null, false);
        list.addHeaderView(carouselView, null, false);
        CardCallLog callLog = new CardCallLog(this, number, name, this);
        if (callLog.getCreateLog()) {
            list.addHeaderView(callLog, null, false);
        }
        ArrayList<FollowUpListItem> items = new ArrayList<>();
        items.add(new FollowUpListItem(100, null, strings.summary));
        customView = Calldorado.getAftercallCustomView();
        if (customView != null) {
            customView.setCalldoradoContext(this);
            customView.setSnackBarContainer((ViewGroup) findViewById(R.id.aftercall_root));
            customView.saveItem("phone_number", number == null ? "" : number);
            customView.saveItem("contact_name", name == null ? "" : name);
            items.add(new FollowUpListItem(customView.getRootView()));
        }
        items.add(new FollowUpListItem(200, null, null));
        FollowUpListAdapter adapter = new FollowUpListAdapter(this, items);
        adapter.setCallback(this);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                collapsed.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
            }
        });
        StatsReceiver.logActivityShown(this, System.currentTimeMillis());
    }

    public String getHeaderText(int index) {
        return index == 0 ? ((Localization.StringSet) BaseStrings.getInstance(this)).summary : null;
    }

    public AdWrapper getAdWrapper() {
        return adWrapper;
    }

    public boolean isAdInList() {
        return true;
    }

    private void dial() {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    @Override
    public void onAcContentClick() {
        dial();
    }

    @Override
    public void onNumberClicked(String number) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    @Override
    public void onCallClicked() {
        dial();
    }

    @Override
    public void onQuickSmsClicked() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null))
                .putExtra("sms_body", ((Localization.StringSet) BaseStrings.getInstance(this)).cantTalkCallLater));
    }

    @Override
    public void onMessageClicked() {
        startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
    }

    @Override
    public void onAddContactClicked() {
        startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number));
    }

    @Override
    public void onEditContactClicked() {
        Contact contact = ContactApi.getApi().getContactByPhone(this, number);
        if (contact != null) {
            startActivity(new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId())));
        }
    }

    /**
     * Opens the phone's own list of blocked numbers.
     */
    @Override
    public void onBlockClicked(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            startActivity(((TelecomManager) getSystemService(TELECOM_SERVICE)).createManageBlockedNumbersIntent());
        }
    }

    @Override
    public void onSettingsClicked() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onIconBack() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (customView != null) {
            customView.executeOnStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (customView != null) {
            customView.executeOnResume();
        }
    }

    @Override
    protected void onPause() {
        if (customView != null) {
            customView.executeOnPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (customView != null) {
            customView.executeOnStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (customView != null) {
            customView.executeOnDestroy();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
