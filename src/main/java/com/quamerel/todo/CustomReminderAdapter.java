package com.quamerel.todo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quamerel.todo.data.ReminderData;

/**
 * Lists MainActivity.reminderDatas. The list is read on every count and bind, so a new list
 * assigned there (as LocationService does) shows after notifyDataSetChanged.
 */
public class CustomReminderAdapter extends RecyclerView.Adapter<CustomReminderAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtWhen, txtDescription;

        ViewHolder(View view) {
            super(view);
            txtTitle = (TextView) view.findViewById(R.id.txtItemTitle);
            txtWhen = (TextView) view.findViewById(R.id.txtItemWhen);
            txtDescription = (TextView) view.findViewById(R.id.txtItemDescription);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReminderData reminderData = MainActivity.reminderDatas.get(position);
        holder.txtTitle.setText(reminderData.getTitle());
        holder.txtWhen.setText(reminderData.getDate() + " " + reminderData.getTime());
        holder.txtDescription.setText(reminderData.getDescription());
    }

    @Override
    public int getItemCount() {
        return MainActivity.reminderDatas.size();
    }
}
