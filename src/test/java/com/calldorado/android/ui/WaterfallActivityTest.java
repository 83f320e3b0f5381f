package com.calldorado.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.callerid.AdProfileManager;
import app.callerid.AdZone;
import app.callerid.AdZoneList;
import app.callerid.WaterfallItem;
import app.callerid.WaterfallTouchCallback;

import com.calldorado.android.R;
import com.calldorado.android.ui.debugDialogItems.waterfall.RecyclerListAdapter;
import com.calldorado.android.ui.debugDialogItems.waterfall.WaterfallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WaterfallActivityTest {

    private static AdZone zone(String id, String... providers) {
        AdZone zone = new AdZone(id);
        for (String provider : providers) {
            zone.getWaterfallItems().add(new WaterfallItem(provider));
        }
        return zone;
    }

    @Test
    public void incomingWaterfallIsListedEditedAndKeptInTheAdProfile() {
        AdProfileManager profile = new AdProfileManager(RuntimeEnvironment.getApplication());
        AdZoneList zones = new AdZoneList();
        zones.add(zone("aftercall", "smaato"));
        zones.add(zone("incoming", "dfp", "facebook"));
        profile.setAdZoneList(zones);

        ActivityController<WaterfallActivity> controller = Robolectric.buildActivity(WaterfallActivity.class).setup();
        WaterfallActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.content_waterfall_rc_view);
        RecyclerListAdapter adapter = (RecyclerListAdapter) list.getAdapter();
        assertEquals(2, adapter.getItemCount());

        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView providers = dialog.findViewById(R.id.listView1);
        shadowOf(providers).performItemClick(2);
        assertEquals(3, adapter.getItemCount());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        WaterfallTouchCallback callback = new WaterfallTouchCallback(adapter);
        RecyclerListAdapter.ItemViewHolder dfpRow = (RecyclerListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(0);
        callback.onMove(list, dfpRow, list.findViewHolderForAdapterPosition(1));
        dfpRow.getForceNofill().setChecked(true);
        callback.onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.START);
        ShadowLooper.idleMainLooper();
        controller.pause();

        AdZoneList stored = profile.getAdZoneList();
        assertEquals("[facebook, dfp]", stored.getZone("incoming").getWaterfallItems().toString());
        assertFalse(stored.getZone("incoming").getWaterfallItems().get(0).isForceNofill());
        assertTrue(stored.getZone("incoming").getWaterfallItems().get(1).isForceNofill());
        assertEquals("[smaato]", stored.getZone("aftercall").getWaterfallItems().toString());
    }
}
