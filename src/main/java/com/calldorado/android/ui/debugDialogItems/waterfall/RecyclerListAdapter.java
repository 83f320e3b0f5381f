/*
 * Shows a mutable list of waterfall items in a RecyclerView whose rows can be dragged, swiped away
 * and toggled. Each row shows the item name, a drag handle and two checkboxes. Pressing the handle
 * asks the listener given at construction to start a drag, and the checkboxes write their state
 * straight into the list item. Moves and dismissals arrive through onItemMove and onItemDismiss,
 * which change the list object the adapter holds, so an owner that passed its own list sees the
 * edits without copying anything back.
 */
package com.calldorado.android.ui.debugDialogItems.waterfall;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.callerid.ItemTouchHelperAdapter;
import app.callerid.WaterfallItem;
import app.callerid.WaterfallItemList;
import app.callerid.WaterfallItemListener;

import com.calldorado.android.R;

import java.util.Collections;

public class RecyclerListAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    /**
     * Called with the row's holder when its handle is pressed; the owner uses it to start a drag.
     */
    private final WaterfallItemListener dragStartListener;
    private Context context;
    /**
     * Held by reference and changed in place by moves, dismissals and checkbox toggles; a null
     * list gives zero rows through getItemCount.
     */
    private WaterfallItemList waterfallList;

    public RecyclerListAdapter(WaterfallActivity context, WaterfallItemList adProfileList, WaterfallItemListener dragListener) {
        this.context = context;
        this.waterfallList = adProfileList;
        dragStartListener = dragListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    public ItemViewHolder inflateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself, while passing
        // the parent still lets the row's layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waterfall, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Both checkbox listeners write to the item at the holder's current position, which a drag or
     * a swipe may have changed since the bind.
     */
    public void bindViewHolder(final ItemViewHolder holder, final int position) {
        final WaterfallItem item = waterfallList.get(position);
        holder.textView.setText(item.getName());

        // Returning false leaves the touch unconsumed; only ACTION_DOWN reaches the listener, and
        // the listener is set again on every bind of a recycled holder.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() ==
                        MotionEvent.ACTION_DOWN) {
                    dragStartListener.onItemSelected(holder);
                }
                return false;
            }
        });

        holder.getForceNofill().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (waterfallList != null) {
                    waterfallList.get(holder.getAdapterPosition()).setForceNofill(isChecked);
                }
            }
        });

        holder.getUseTestAdunit().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (waterfallList != null) {
                    waterfallList.get(holder.getAdapterPosition()).setUseTestAdunit(isChecked);
                }
            }
        });

        // The flags are restored after the listeners are set, so a state change here fires the new
        // listeners, which write the item's own value back to it.
        holder.getUseTestAdunit().setChecked(item.isUseTestAdunit());
        holder.getForceNofill().setChecked(item.isForceNofill());
    }

    @Override
    public void onItemDismiss(int position) {
        // Later items shift down by one, so dismissing position 1 of [A,B,C] leaves [A,C];
        // notifyItemRemoved reports only that row, letting the view animate it.
        waterfallList.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Swaps the two items rather than removing and reinserting: moving 0 to 1 in [A,B,C] gives
        // [B,A,C], but 0 to 2 gives [C,B,A], with B left in place.
        Collections.swap(waterfallList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return waterfallList == null ? 0 : waterfallList.size();
    }

    /**
     * Any position may differ in the new list, so all rows are redrawn.
     */
    public void setWaterfallList(WaterfallItemList list) {
        this.waterfallList = list;
        notifyDataSetChanged();
    }

    public static final class ItemViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;
        public final ImageView handleView;

        private CheckBox forceNofillCheckBox;
        private CheckBox useTestAdunitCheckBox;


        public ItemViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.text);
            handleView = (ImageView) itemView.findViewById(R.id.handle);

            forceNofillCheckBox = (CheckBox) itemView.findViewById(R.id.item_waterfall_nf_cb);
            useTestAdunitCheckBox = (CheckBox) itemView.findViewById(R.id.item_waterfall_test_ad_cb);
        }

        public CheckBox getForceNofill() {
            return forceNofillCheckBox;
        }

        public CheckBox getUseTestAdunit() {
            return useTestAdunitCheckBox;
        }
    }
}
