/*
 * Callback that receives the RecyclerListAdapter view holder of a selected waterfall item.
 */
package app.callerid;

import com.calldorado.android.ui.debugDialogItems.waterfall.RecyclerListAdapter;

public interface WaterfallItemListener {

    void onItemSelected(RecyclerListAdapter.ItemViewHolder waterfallItemViewHolder);
}
