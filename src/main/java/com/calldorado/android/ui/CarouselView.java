/*
 * Builds a horizontally scrolling row of round-cornered action buttons whose set and order come
 * from the client configuration's comma-separated carousel order string. init parses that string,
 * drops quick SMS below API 23, inflates one item per token with a gradient, an icon and a click
 * hook that forwards to the CarousellItemClickListener, and records each item in carouselItemList.
 * adjustPadding spreads the spare screen width as side padding around each item.
 * changeContactToEdit flips the contact state, clears the single child and runs init again, since
 * init appends a fresh layout to this view each time.
 */
package com.calldorado.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.callerid.UiUtils;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;

import java.util.ArrayList;

/**
 * The view is its own scroll container; the inflated carousel layout is its only child, and init
 * reads the fields below only at build time, except isInContacts, which click hooks also read
 * later.
 */
public class CarouselView extends HorizontalScrollView {
	private static final String TAG = CarouselView.class.getSimpleName();
	private Context context;
	private String number, callType, name;
	private Search search;
	private boolean isCia, isBusiness, isSpam, isSearch;
	private CarousellItemClickListener carousellItemClickListener;
	/**
	 * Chooses the contact icon when init runs and, read again when tapped, whether edit or add is
	 * reported.
	 */
	private boolean isInContacts;
	private long callDuration = 0l;
	private int rating;
	private boolean manualSearch;
	private SvgFontView saveEditFontView;
	/**
	 * Replaced by a new list on every init; entries follow the token order, including tokens no
	 * case handles.
	 */
	private ArrayList<CarouselItem> carouselItemList;
	private int debugCounter = 0;

	/**
	 * 
	 * Constructor for the CarouselView
	 * 
	 * @param context
	 */
	public CarouselView(Context context) {
		super(context);
		this.context = context;
		// The call fields keep their defaults here, so a contact item shows the add-contact icon.
		init();
	}
	
    /**
     * 
     * Constructor for the CarouselView
     * 
     * @param context
     * @param callType
     * @param name
     * @param number
     * @param isCia
     * @param isBusiness
     * @param isSpam
     * @param isSearch 
     * @param search
     * @param isInContacts
     * @param carousellItemClickListener
     */
    public CarouselView(Context context, String callType, String name, String number, boolean isCia, boolean isBusiness, boolean isSpam, boolean isSearch, Search search, boolean isInContacts, CarousellItemClickListener carousellItemClickListener) {
        super(context);
        this.context = context;
        this.callType = callType;
        this.name = name;
        this.number = number;
        this.isCia = isCia;
        this.isBusiness = isBusiness;
        this.isSpam = isSpam;
        this.isSearch = isSearch;
        this.search = search;
        this.isInContacts = isInContacts;
        this.carousellItemClickListener = carousellItemClickListener;
        // init runs last so it sees isInContacts and the listener assigned above.
        init();
    }
	
    
    /**
     * Initializes the view
     */
    public void init() {
    	// Read on every init, so a rebuild picks up a changed carousel order.
    	final ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
    	String template = clientConfig.getCarouselOrder();

		// Quick SMS is not offered below API 23
		if(Build.VERSION.SDK_INT < 23 && template != null) {
			// Removes quicksms with its comma wherever it sits: "phone,quicksms,block" becomes
			// "phone,block", "phone,quicksms" becomes "phone", and "quicksms" alone becomes empty.
			template = template.replaceAll("quicksms,|,?quicksms$", "");
		}

        // A null or empty order yields zero items; String.split also drops trailing empty tokens,
        // so "phone,block," gives two.
        final String[] serviceArray = (template == null || template.isEmpty()) ? new String[0] : template.split(",");

    	this.setHorizontalScrollBarEnabled(false);
    	// View.inflate with this as root attaches the layout and returns this view, so the lookup
    	// searches the freshly attached layout.
    	View view = inflate(context, R.layout.carousel_view, this);
    	final LinearLayout carouselContainer = (LinearLayout) view.findViewById(R.id.carousel_container);
    	
    	carouselItemList = new ArrayList<>();
    	
    	for(int i = 0; i < serviceArray.length; i++) {
            // Inflated without a parent so it can be styled first and appended to the container at
            // the end of the loop.
            LinearLayout carouselItemContainerParent = (LinearLayout) inflate(context, R.layout.carousel_list_item, null);
            RelativeLayout carouselItem = (RelativeLayout) carouselItemContainerParent.findViewById(R.id.carousel_item);
            final CarouselItem carouselListItem = new CarouselItem();
            
    		int paddingAllSide = context.getResources().getDimensionPixelSize(R.dimen.padding_top_bottom);
    		LinearLayout carouselContainerView = (LinearLayout) carouselItemContainerParent.findViewById(R.id.carousel_item_container);
    		// The side padding depends only on the total item count, so every item gets the same
    		// gaps.
    		carouselContainerView.setPadding(adjustPadding(serviceArray.length), paddingAllSide,  adjustPadding(serviceArray.length), paddingAllSide);
    		final SvgFontView itemIconFontView = new SvgFontView(context);
    		itemIconFontView.setTextColor(Color.WHITE);
    		int padding = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_padding);
    		itemIconFontView.setPadding(padding, padding, padding, padding);
    		GradientDrawable gradient = null;
    		
    		// A token no case names leaves gradient null and the type unset, but an empty icon
    		// view is still added and listed.
    		switch(serviceArray[i]) {

    			case "quicksms":
    				gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#94c080"), Color.parseColor("#d1e26e")});
    				itemIconFontView.setIcon("\ue908");
                    itemIconFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            carousellItemClickListener.onQuickSmsClicked();
                        }
                    });
    				carouselListItem.setType(ItemType.SmsQuick);
    				break;
    			case "contact":
    				gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#2e3192"), Color.parseColor("#8bfcfe")});
    				// The icon is fixed at build time; changeContactToEdit rebuilds the row to
    				// swap it.
    				if(isInContacts) {
    					itemIconFontView.setIcon("\ue913");
    				} else {
    					itemIconFontView.setIcon("\ue91d");
                    }
                    itemIconFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
	                        // Reads the field when tapped, so a rebuild after saving the contact
	                        // routes taps to edit.
	                        if(isInContacts) {
		                        carousellItemClickListener.onEditContactClicked();
	                        } else {
		                        carousellItemClickListener.onAddContactClicked();
	                        }
                        }
                    });
                    carouselListItem.setType(ItemType.ContactSaveEdit);
                    break;
                case "phone":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#00a8c5"), Color.parseColor("#73e9a9")});
                    itemIconFontView.setIcon("\ue91e");
                    itemIconFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            carousellItemClickListener.onCallClicked();
                        }
                    });
                    carouselListItem.setType(ItemType.Call);
                    break;
                case "block":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#f64848"), Color.parseColor("#f095ff")});
                    itemIconFontView.setIcon("\ue936");
                    itemIconFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only this hook passes the tapped icon view to the listener.
                            carousellItemClickListener.onBlockClicked(view);
                        }
                    });
                    carouselListItem.setType(ItemType.Settings);
                    break;
                case "message":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#fe9c88"), Color.parseColor("#f5d961")});
                    itemIconFontView.setIcon("\ue909");
                    itemIconFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            carousellItemClickListener.onMessageClicked();
                        }
                    });
                    carouselListItem.setType(ItemType.Sms);
                    break;
                case "native":
                    // Unlike the fixed colour pairs, these gradient ends come from the client
                    // configuration.
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{clientConfig.getNativeGradientStartColor(), clientConfig.getNativeGradientEndColor()});
                    itemIconFontView.setIcon("\ue907");
                    break;
                // Remind and share items get no click hook and keep a null type.
                case "remind":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#fe9c88"), Color.parseColor("#f5d961")});
                    itemIconFontView.setIcon("\ue904");
                    break;
                // Settings gets a click hook but no type, so its list entry keeps a null type.
                case "settings":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#383838"), Color.parseColor("#bdbdbd")});
                    itemIconFontView.setIcon("\ue914");
                    itemIconFontView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            carousellItemClickListener.onSettingsClicked();
                        }
                    });
                    break;
                case "share":
                    gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.parseColor("#94c080"), Color.parseColor("#d1e26e")});
                    itemIconFontView.setIcon("\ue92b");
                    break;
            }
    		UiUtils.applyIconStyle(context, itemIconFontView, true);

    		int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.carousel_item_radius);
    		if(gradient != null) {
    			// GradientDrawable takes an x and y radius for each of the four corners, so eight
    			// equal values round every corner alike.
    			gradient.setCornerRadii(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
    			carouselItem.setBackgroundDrawable(gradient);
    		}
    		
    		carouselItem.addView(itemIconFontView);
    		carouselContainer.addView(carouselItemContainerParent);
    		
    		carouselListItem.setIcon(itemIconFontView);
    		carouselItemList.add(carouselListItem);
    	}
    }
    
    /**
     * 
     * Adjust the padding between the carousel items so that they fit and take up the whole width
     * 
     * @param size
     * @return
     */
    public int adjustPadding(int size) {
    	// Counts above five are treated as six, so icon width is counted for at most six items.
    	if(size > 5) {
			size = 6;
    	}
    	
    	int detailFrameFullWidth = UiUtils.getScreenWidth(context);
    	
    	int startAndEndPadding = context.getResources().getDimensionPixelSize(R.dimen.card_view_margin_outer) * 2;
    	
    	int iconTotalCombinedWidth = size * context.getResources().getDimensionPixelSize(R.dimen.carousel_item_size);
    	
    	if(size <= 5) {
    		// Example: width 1080, outer margin 16, icon 150, four items: (1080 - 32 - 600) / 8 =
    		// 56, so four items with 56 on each side fill the 448 spare pixels exactly.
    		return (detailFrameFullWidth - startAndEndPadding - iconTotalCombinedWidth) / (size * 2);
    	} else {
    		// Example with the same sizes and six or more items: (1080 - 32 - 900) / 9 = 16 per
    		// side; the divisor is smaller than the 12 gaps six items create, so the row is wider
    		// than the screen and scrolls.
    		return (detailFrameFullWidth - startAndEndPadding - iconTotalCombinedWidth) / (int)(size * 1.5);
    	}
    	
    }
    
    /**
     * Changes the contact icon from the "add-contact" icon to the "edit-contact" icon by rebuilding the carousel.
     */
    public void changeContactToEdit() {
    	// Set before init so both the icon choice and the later click routing switch to edit.
    	isInContacts = true;
    	// A HorizontalScrollView can host only one direct child
    	removeAllViews();
    	init();
    }

    /**
     * 
     * This enum is used for checking which type the carousel item is
     * 
     */
    public enum ItemType {
        Call,
        SmsQuick,
        ContactSaveEdit,
        Sms,
		Settings
    }

    /**
     *
     * Holds a carousel item's icon and type
     *
     */
    public final class CarouselItem {
        private ItemType type;
        private SvgFontView icon;

        public void setIcon(SvgFontView fontView) {
            this.icon = fontView;
        }

        public void setType(ItemType type) {
            this.type = type;
        }
    }

    /**
     * 
     * Use this interface to implement the listeners for each button the CarouselView has
     * 
     */
    public interface CarousellItemClickListener {
        void onCallClicked();
        void onQuickSmsClicked();
        void onMessageClicked();
        void onAddContactClicked();
        void onEditContactClicked();
        void onBlockClicked(View thisView);
		void onSettingsClicked();
    }

    /**
     * Returns the current list itself; after changeContactToEdit a list fetched earlier still
     * holds the old items.
     */
    public ArrayList<CarouselItem> getCarouselItemList() {
        return carouselItemList;
    }
    
}
