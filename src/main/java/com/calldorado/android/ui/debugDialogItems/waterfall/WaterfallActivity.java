/*
 * Lets a user view, add, reorder, remove and toggle the waterfall items of the zone whose id
 * AdZoneIds.getZoneId(2) returns, and stores them back when the screen pauses. onCreate copies
 * that zone's items into a local list, hands that list to a RecyclerListAdapter, and attaches an
 * ItemTouchHelper so that pressing a row's handle starts a drag. A floating button opens a dialog
 * of provider names from resources, and picking one appends a new item. onPause writes the local
 * list into the zone, creating the zone or the zone list when absent, and gives the zone list back
 * to the ad profile manager.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.app.AlertDialog;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.callerid.AdZone;
import app.callerid.AdZoneIds;
import app.callerid.AdZoneList;
import app.callerid.AdProfileManager;
import app.callerid.Logger;
import app.callerid.WaterfallItemListener;
import app.callerid.WaterfallItem;
import app.callerid.WaterfallItemList;
import app.callerid.WaterfallTouchCallback;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.R;

public class WaterfallActivity extends AppCompatActivity {

    private static final String TAG = WaterfallActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private RecyclerListAdapter adapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * The list the adapter edits in place; onPause stores this field, so edits made through the
     * adapter reach the zone only through it.
     */
    private WaterfallItemList waterfallItems = new WaterfallItemList();
    private WaterfallItemList fallbackList = new WaterfallItemList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waterfall);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.content_waterfall_rc_view);

        // Each link of the chain is checked for null, so a missing manager, zone list or zone
        // leaves the list empty instead of failing.
        if (CalldoradoApplication.getInstance(WaterfallActivity.this).getAdProfileManager() != null &&
                CalldoradoApplication.getInstance(WaterfallActivity.this).getAdProfileManager().getAdZoneList() != null &&
                CalldoradoApplication.getInstance(WaterfallActivity.this).getAdProfileManager()
                        .getAdZoneList().getZone(AdZoneIds.getZoneId(2)) != null) {

            // addAll puts the zone's items into this activity's own list, so reordering, adding or
            // removing here leaves the list the zone returned untouched until onPause.
            waterfallItems.addAll(CalldoradoApplication.getInstance(WaterfallActivity.this).getAdProfileManager()
                    .getAdZoneList().getZone(AdZoneIds.getZoneId(2)).getWaterfallItems());

            Logger.d(TAG, "Ad waterfall list found: " + waterfallItems.size() + ", containing: " + waterfallItems.toString());

        } else {
            Logger.d(TAG, "Ad waterfall list not found, creating new");
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View fabView) {

                // A fresh dialog is built on each press; its rows come from this array, and the
                // clicked position indexes the same array.
                final String[] providers = WaterfallActivity.this.getResources().getStringArray(R.array.default_items);
                final AlertDialog alertDialog;
                AlertDialog.Builder builder = new AlertDialog.Builder(WaterfallActivity.this);
                alertDialog = builder.create();
                LayoutInflater inflater = getLayoutInflater();
                View convertView = (View) inflater.inflate(R.layout.list, null);
                alertDialog.setView(convertView);
                alertDialog.setTitle("Add provider");
                ListView lv = (ListView) convertView.findViewById(R.id.listView1);

                ArrayAdapter arrayAdapter = new ArrayAdapter<>(WaterfallActivity.this,
                        android.R.layout.simple_list_item_1, providers);

                lv.setAdapter(arrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The dialog closes and the snackbar shows even when the adapter is
                        // missing and nothing was added.
                        if (adapter != null) {
                            waterfallItems.add(new WaterfallItem(providers[position]));
                            adapter.setWaterfallList(waterfallItems);
                        }
                        alertDialog.dismiss();
                        Snackbar.make(fabView, providers[position] + " added", Snackbar.LENGTH_SHORT).show();
                    }
                });

                alertDialog.show();
            }
        });

        // The listener reads itemTouchHelper only when a handle is pressed, after onCreate has
        // assigned the helper below, so it can be created after the adapter.
        adapter = new RecyclerListAdapter(this, waterfallItems, new WaterfallItemListener() {
            @Override
            public void onItemSelected(RecyclerListAdapter.ItemViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }
        });

        // A fixed size means adding or removing items does not re-measure the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        WaterfallTouchCallback callback =
                new WaterfallTouchCallback(adapter);
        // Attaching the helper to the view is what lets startDrag from the handle listener take
        // effect.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onPause() {
        AdProfileManager adProfileManager = CalldoradoApplication.getInstance(WaterfallActivity.this).getAdProfileManager();
        // A missing zone list is replaced by a new empty one, which setAdZoneList stores below.
        AdZoneList adZoneList = adProfileManager.getAdZoneList() != null ? adProfileManager.getAdZoneList() : new AdZoneList();

        // Both branches set the same list; the first adds the zone beforehand because getZone
        // would otherwise return null.
        if (adZoneList.getZone(AdZoneIds.getZoneId(2)) == null) {
            Logger.i(TAG,
                    "No incoming zone exists, creating one now and setting incoming profile list" +
                            "\nWith: " + waterfallItems.size() + "\nElements looking like this: " +
                            waterfallItems.toString());
            adZoneList.add(new AdZone(AdZoneIds.getZoneId(2)));
            adZoneList.getZone(AdZoneIds.getZoneId(2)).setWaterfallItems(waterfallItems);
            Logger.d(TAG, "adZoneList = " + adZoneList.toString());
        } else {
            Logger.i(TAG, "Incoming zone exists, setting new list");
            adZoneList.getZone(AdZoneIds.getZoneId(2)).setWaterfallItems(waterfallItems);
        }

        // This runs on every pause, so covering the screen or leaving it both save the current
        // order and flags.
        adProfileManager.setAdZoneList(adZoneList);

        super.onPause();
    }
}
