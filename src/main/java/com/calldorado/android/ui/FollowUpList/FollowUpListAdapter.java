/*
 * Supplies the rows of a follow-up list from a list of items, mapping each item's numeric type to
 * one of four row kinds: contact-style action rows, an ad row, re-engagement rows and rows whose
 * ready-made view comes from the item itself. getView either builds a row view with a holder for
 * its child views or reuses a recycled row of the same kind, then binds the item's icon, title and
 * colours. Colours come from the XMLAttributes singleton, and a custom colour from the app config
 * overrides them when it parses. The header text for one item type and the ad view both come from
 * the CallerIdActivity instance captured when the adapter is created.
 */
package com.calldorado.android.ui.FollowUpList;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callerid.AdWrapper;
import app.callerid.FollowUpListItem;
import app.callerid.Logger;
import app.callerid.UiUtils;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.CallerIdActivity;
import com.calldorado.android.ui.views.SvgFontView;

import java.util.ArrayList;

public class FollowUpListAdapter extends BaseAdapter {

    private static final String TAG = FollowUpListAdapter.class.getSimpleName();

    /**
     * These are the row kinds. Their values must stay between 0 and getViewTypeCount() - 1,
     * because ListView uses them to index its recycle pools.
     */
    private static final int VIEW_TYPE_CONTACT = 0;
    private static final int VIEW_TYPE_AD = 1;
    private static final int VIEW_TYPE_REENGAGEMENT = 2;
    private static final int VIEW_TYPE_FRAGMENT = 3;
    /**
     * This is the caller's own list, so later changes to it are seen by getCount and getView.
     */
    private ArrayList<FollowUpListItem> dataset;
    private FollowUpListItemCallback callback;
    private Context context;
    /**
     * Captured once when the adapter is built. getView uses it for the header text of type-100
     * items and for the ad view.
     */
    private CallerIdActivity activityInstance = CallerIdActivity.getInstance();


    public FollowUpListAdapter(Context context, ArrayList<FollowUpListItem> dataset) {
        Logger.debug(TAG, "dataset.size = " + dataset.size());
        this.context = context;
        this.dataset = dataset;
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int i) {
        return dataset.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id follows the position and not the item.
        return i;
    }

    @Override
    public int getItemViewType(int position) {


        // For example, an item of type 210 gives VIEW_TYPE_REENGAGEMENT (2). Types 180 and 100
        // fall through to VIEW_TYPE_CONTACT, like any code not listed here.
        FollowUpListItem item = dataset.get(position);
        if (item.getType() == 210) {
            return VIEW_TYPE_REENGAGEMENT;
        } else if (item.getType() == 230) {
            return VIEW_TYPE_FRAGMENT;
        } else if (item.getType() == 200) {
            return VIEW_TYPE_AD;
        } else {
            return VIEW_TYPE_CONTACT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 4; // Contact, ad, re-engagement and fragment rows
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        FollowUpViewHolder viewHolder;
        // A row is built when nothing is recycled, and always for fragment rows, whose view comes
        // from the item. Recycling is per view type, so a passed-in
        // convertView matches viewType and its holder has that type's fields. Fields for other
        // types stay null.
        if (convertView == null || viewType == VIEW_TYPE_FRAGMENT) {
            // Only the holder fields for this row kind are filled; fragment rows fill none of
            // them.
            viewHolder = new FollowUpViewHolder();
            if (viewType == VIEW_TYPE_AD) {
                convertView = new BannerViewSimple(context);
                viewHolder.adContainer = ((BannerViewSimple) convertView).getAdviewContainer();
            } else if (viewType == VIEW_TYPE_FRAGMENT) {
                // The item's own view becomes the row, so it gets a new empty holder as its tag on
                // every call.
                convertView = ((FollowUpListItem) getItem(position)).getView();
            } else if (viewType == VIEW_TYPE_REENGAGEMENT) {
                convertView = new ReEngagementItemView(context);
                viewHolder.reEngagementRow = ((ReEngagementItemView) convertView).getItemRow();
                viewHolder.reEngagementIcon = ((ReEngagementItemView) convertView).getSvgFontView();
                viewHolder.reEngagementHeader = ((ReEngagementItemView) convertView).getTextHeaderView();
                viewHolder.reEngagementBanner = ((ReEngagementItemView) convertView).getBannerImageView();
            } else {
                convertView = new FollowUpListItemView(context);
                viewHolder.itemIcon = ((FollowUpListItemView) convertView).getSvgFontView();
                viewHolder.itemHeader = ((FollowUpListItemView) convertView).getTextHeaderView();
                viewHolder.itemDescription = ((FollowUpListItemView) convertView).getTextDescriptionView();
            }

            convertView.setTag(viewHolder);
        } else {


            // For a recycled row, the holder was attached with setTag when the row was first
            // built.
            viewHolder = (FollowUpViewHolder) convertView.getTag();
        }


        FollowUpListItem item = (FollowUpListItem) getItem(position);

        if (viewType == VIEW_TYPE_CONTACT) {
            // Type 180 rows hide their icon but keep its space (INVISIBLE, not GONE) and use the
            // highlighted text and background colours. Other contact rows show the icon and get
            // click feedback.
            if (item.getType() == 180) {
                viewHolder.itemIcon.setVisibility(View.INVISIBLE);
                viewHolder.itemHeader.setTextColor(XMLAttributes.getInstance(context).getHighlightedTextColor());
                convertView.setBackgroundColor(XMLAttributes.getInstance(context).getHighlightedBackgroundColor());

            } else {
                viewHolder.itemIcon.setVisibility(View.VISIBLE);

                UiUtils.applyClickFeedback(context, convertView, false);
                viewHolder.itemHeader.setTextColor((XMLAttributes.getInstance(context).getListTextColor()));

            }

            // The icon is set only for a non-empty glyph string. Its colour follows the
            // custom-colour rule, so an unparsable config string falls back to the list icon
            // colour. The glyph is sized to 30.
            if (item.getSvgFontIcon() != null && !TextUtils.isEmpty(item.getSvgFontIcon())) {
                Logger.debug(TAG, "item.getSvgFontIcon())=" + item.getSvgFontIcon());
                viewHolder.itemIcon.setIcon(item.getSvgFontIcon());
                String customColor = CalldoradoApplication.getInstance(context).getConfigs().getCustomColor();

                if (customColor != null && !customColor.isEmpty()) {
                    try {
                        viewHolder.itemIcon.setTextColor(Color.parseColor(customColor));
                    } catch (Exception e) {
                        Logger.error(TAG, "Failed to parse custom top bar color. Reverting back to default.");
                        viewHolder.itemIcon.setTextColor(XMLAttributes.getInstance(context).getListIconColor());
                    }
                } else {
                    viewHolder.itemIcon.setTextColor(XMLAttributes.getInstance(context).getListIconColor());
                }
                viewHolder.itemIcon.setSize(30);
            }

            Logger.debug(TAG, "item=" + item.toString());
            if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                // The description view is hidden for every row with a title. Type 100 shows the
                // activity's first header text instead of its own title, and a null header is
                // shown as empty.
                if (item.getType() == 100) {
                    viewHolder.itemDescription.setVisibility(View.GONE);
                    viewHolder.itemHeader.setText(activityInstance.getHeaderText(0) == null ? "" : activityInstance.getHeaderText(0));
                } else {
                    viewHolder.itemDescription.setVisibility(View.GONE);
                    viewHolder.itemHeader.setText(item.getTitle());
                }
            } else {
                // A row without a title gets an empty header, so a recycled row does not keep an
                // old title.
                viewHolder.itemHeader.setText("");
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (callback != null) {
                        FollowUpListItemCallback itemCallback = callback;
                    }
                }
            });
        } else if (viewType == VIEW_TYPE_AD) {
            // The ad row is filled only when the activity has a wrapper with a built ad view and
            // reports the ad as shown in the list. Otherwise the banner container is left
            // unchanged.
            AdWrapper adWrapper = activityInstance.getAdWrapper();
            if (adWrapper != null) {
                ViewGroup adView = adWrapper.getAdView();
                if (adView != null) {
                    Logger.debug(TAG, "adView different from null");
                    if (activityInstance.isAdInList()) {
                        Logger.debug(TAG, "inlist");
                        // A view can have only one parent, so the ad view is detached from
                        // wherever it sits, possibly an earlier row, before it is moved here.
                        // removeAllViews clears anything a recycled container still holds.
                        ViewGroup parent1 = (ViewGroup) adView.getParent();
                        if (parent1 != null) {
                            parent1.removeView(adView);
                        }
                        viewHolder.adContainer.removeAllViews();
                        viewHolder.adContainer.addView(adView);
                    }
                }
            }
        } else if (viewType == VIEW_TYPE_REENGAGEMENT) {
            // Banner items show only the banner image, which keeps its previous bitmap if the item
            // has none. Other items show the icon and header and hide the banner, so a recycled
            // row switches cleanly between the two layouts.
            if (item.hasBanner()) {
                viewHolder.reEngagementIcon.setVisibility(View.GONE);
                viewHolder.reEngagementHeader.setVisibility(View.GONE);
                viewHolder.reEngagementBanner.setVisibility(View.VISIBLE);
                if (item.getBannerImage() != null) {
                    viewHolder.reEngagementBanner.setImageBitmap(item.getBannerImage());
                }
            } else {
                UiUtils.applyClickFeedback(context, viewHolder.reEngagementRow, false);

                viewHolder.reEngagementIcon.setVisibility(View.VISIBLE);
                viewHolder.reEngagementHeader.setVisibility(View.VISIBLE);
                viewHolder.reEngagementBanner.setVisibility(View.GONE);

                // Unlike contact rows, a non-null but empty glyph string is still passed to
                // setIcon here; the colour uses the same custom-colour rule, with the list icon
                // colour as fallback.
                if (item.getSvgFontIcon() != null) {
                    viewHolder.reEngagementIcon.setIcon(item.getSvgFontIcon());
                    String customColor = CalldoradoApplication.getInstance(context).getConfigs().getCustomColor();

                    if (customColor != null && !customColor.isEmpty()) {
                        try {
                            viewHolder.reEngagementIcon.setTextColor(Color.parseColor(customColor));
                        } catch (Exception e) {
                            Logger.error(TAG, "Failed to parse custom reengagement action icon color. Reverting back to default.");
                            viewHolder.reEngagementIcon.setTextColor(XMLAttributes.getInstance(context).getListIconColor());
                        }
                    } else {
                        viewHolder.reEngagementIcon.setTextColor(XMLAttributes.getInstance(context).getListIconColor());
                    }
                    viewHolder.reEngagementIcon.setSize(30);
                }

                // Header colour and text are set only when the title is non-empty.
                if (item.getTitle() != null && !TextUtils.isEmpty(item.getTitle())) {
                    viewHolder.reEngagementHeader.setTextColor((XMLAttributes.getInstance(context).getListTextColor()));
                    viewHolder.reEngagementHeader.setText(item.getTitle());
                }
            }
        }
        return convertView;
    }

    /**
     * Stores the listener checked by contact-row clicks; it may be left null.
     */
    public void setCallback(FollowUpListItemCallback callback) {
        this.callback = callback;
    }

    /**
     * Holds the cached child views of one row and is attached as the row's tag. Which fields are
     * non-null depends on the row kind that built it: a re-engagement row fills only the four
     * reEngagement fields, and an ad row fills only adContainer.
     */
    static final class FollowUpViewHolder {
        SvgFontView itemIcon;
        SvgFontView reEngagementIcon;
        TextView itemHeader;
        TextView itemDescription;
        TextView reEngagementHeader;
        LinearLayout adContainer;
        ImageView reEngagementBanner;
        FrameLayout reEngagementRow;
    }
}
