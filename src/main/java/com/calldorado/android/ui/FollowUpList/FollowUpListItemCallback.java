package com.calldorado.android.ui.FollowUpList;

/**
 * Handed to FollowUpListAdapter for the taps on its rows.
 */
public interface FollowUpListItemCallback {
}
