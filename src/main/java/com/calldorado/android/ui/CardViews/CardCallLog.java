/*
 * Builds a card that shows one recent entry from the device call log for the current caller. The
 * constructor stores its arguments, then inflates a layout, adds an image, reads the last three
 * days of calls, picks at most one entry and fills a single row with it. Picking uses
 * completedCalls, filled during the query, to detect callbacks, and CallerStatsStore to count how
 * often a number has been shown. The number field holds the shown entry's number and is what the
 * click listener receives. getCreateLog returns false when the query or the picking found nothing.
 */
package com.calldorado.android.ui.CardViews;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callerid.BaseStrings;
import app.callerid.CallLogEntry;
import app.callerid.CallerStatsStore;
import app.callerid.Logger;
import app.callerid.UiUtils;

import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.ui.views.SvgFontView;

import java.util.ArrayList;
import java.util.Calendar;

public class CardCallLog extends LinearLayout
{
	private TextView header;
	private FrameLayout imageContainer;
	private LinearLayout callLogListContainer;
	/**
	 * Number of the shown entry; stays empty when no row is built, and a click then passes the
	 * empty string.
	 */
	private String number = "";
	/**
	 * Number of the current call; isNumbersEqual compares log entries against it after normalizing
	 * both.
	 */
	private String currentNumber = "";
	/**
	 * Name passed by the caller; getCallLogToShow may replace it with the unknownName string
	 * stripped of punctuation.
	 */
	private String name = "";
	private boolean createLog = true;
	private Context context;
	private AcContentViewListener acListener;

	/**
	 * Outgoing and incoming calls from the latest query, used by hasNumberBeenCalledBack.
	 */
	private ArrayList<CallLogEntry> completedCalls = new ArrayList<CallLogEntry>();

	private static final String TAG = CardCallLog.class.getSimpleName();

	public CardCallLog(Context context, String currentNumber, String name, AcContentViewListener acListener)
	{
		super(context);
		this.context = context;
		this.acListener = acListener;
		this.currentNumber = currentNumber;
		this.name = name;
		// Fields must be set before init, because init runs the query and the name matching right
		// away.
		init();
	}

	private void init()
	{
		View view = View.inflate(context, R.layout.call_log_view, null);

		header = (TextView) view.findViewById(R.id.header_view);
		imageContainer = (FrameLayout) view.findViewById(R.id.image_container);
		callLogListContainer = (LinearLayout) view.findViewById(R.id.call_log_list);

		setCallLogImage();
		createCallLogViews();

		if (acListener != null)
		{
			// The listener reads number when clicked, so it sees the value set by
			// createCallLogViews further down.
			view.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					acListener.onNumberClicked(number);
				}
			});
		}


		addView(view);
	}

	private void createCallLogViews()
	{
		ArrayList<CallLogEntry> callLogList = getCallLogList();

		if (!callLogList.isEmpty())
		{
			// getCallLogToShow returns at most one entry, so only index 0 is ever rendered.
			callLogList = getCallLogToShow(callLogList);

			if (!callLogList.isEmpty())
			{
				CallLogEntry e = callLogList.get(0);
				if (e != null)
				{
					final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					RelativeLayout rl = null;
					// Screens 480 px wide or narrower get the compact row layout.
					if (UiUtils.getScreenWidth(context) <= 480)
					{
						rl = (RelativeLayout) vi.inflate(R.layout.call_log_list_item_small, null);
					} else
					{
						rl = (RelativeLayout) vi.inflate(R.layout.call_log_list_item, null);
					}
					TextView nameTv = (TextView) rl.findViewById(R.id.nameTv);
					TextView phoneNumberTv = (TextView) rl.findViewById(R.id.phoneNumberTv);
					TextView dateTv = (TextView) rl.findViewById(R.id.dateTv);
					TextView timeOfDay = (TextView) rl.findViewById(R.id.timeOfDay);
					RelativeLayout containerForPhoneIcon = (RelativeLayout) rl.findViewById(R.id.phone_icon_container);

					nameTv.setText(e.getName());

					// 0 is the missed call state
					if (e.getCallState() == 0)
					{
						header.setText(BaseStrings.getInstance(context).missedCallTitle);
					} else
					{
						header.setText(BaseStrings.getInstance(context).callLogTitle);
					}
					phoneNumberTv.setText(e.getNumber());
					// Kept for the card-wide click handler registered in init.
					number = e.getNumber();
					dateTv.setText(e.getDateText(context));
					timeOfDay.setText(e.getTimeOfDay(context));

					setPhoneIcon(containerForPhoneIcon);

					nameTv.setTypeface(Typeface.create("sans-serif-regular", Typeface.NORMAL));
					phoneNumberTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					dateTv.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
					timeOfDay.setTypeface(Typeface.create("sans-serif-light", Typeface.ITALIC));
					callLogListContainer.addView(rl);
				}
			}
		} else
		{
			createLog = false;
		}
	}

	private void setPhoneIcon(RelativeLayout containerForPhoneIcon)
	{
		SvgFontView CamIcon = new SvgFontView(context);
		CamIcon.setIcon("\ue91e"); // This is the text icon key
		CamIcon.setTextColor(XMLAttributes.getInstance(context).getTextColor());
		UiUtils.applyTheme(context, CamIcon, true);
		containerForPhoneIcon.addView(CamIcon);

	}

	private void setCallLogImage()
	{
		// 50 dp converted to pixels and rounded up, e.g. 75 px at density 1.5; a null context
		// gives a size of 0.
		FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams((context != null) ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics())) : 0, (context != null) ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics())) : 0);
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.phone_book);
		image.setLayoutParams(lpImage);
		UiUtils.applyTheme(context, image, true);
		imageContainer.addView(image);
	}

	private ArrayList<CallLogEntry> getCallLogList()
	{
		//We clean up old stuff
		if (completedCalls != null)
		{
			// Cleared first so callback checks only see calls from this query.
			completedCalls.clear();
		}

		ArrayList<CallLogEntry> cardList = new ArrayList<CallLogEntry>();

		String strOrder = CallLog.Calls.DATE + " DESC";
		String[] strFields =
				{
						CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.DATE, CallLog.Calls.NUMBER,
						CallLog.Calls.TYPE, CallLog.Calls.DURATION
				};

		//Set time values for todays date and todays date minus 3
		Calendar cal = Calendar.getInstance();

		// fromDate is now and toDate three days earlier, so the BETWEEN arguments run from the
		// earlier time to the later one.
		String fromDate = String.valueOf(cal.getTimeInMillis());
		cal.add(Calendar.DAY_OF_YEAR, -3);
		String toDate = String.valueOf(cal.getTimeInMillis());

		Logger.d(TAG, "fromDate = " + fromDate + "toDate = " + toDate);

		//Extract call log contents
		Cursor callsCursor = context.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				strFields,
				CallLog.Calls.DATE + " BETWEEN ? AND ?",
				new String[]
						{
								toDate, fromDate
						},
				strOrder
		);

		// A null cursor leaves the list empty, and createCallLogViews then sets createLog to
		// false.
		if (callsCursor != null)
		{
			Logger.d(TAG, "Cursor not null");
			final int numberColumnIndex = callsCursor.getColumnIndex(CallLog.Calls.NUMBER);
			final int dateColumnIndex = callsCursor.getColumnIndex(CallLog.Calls.DATE);
			final int nameColumnIndex = callsCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			final int typeColumnIndex = callsCursor.getColumnIndex(CallLog.Calls.TYPE);
			final int durationColumnIndex = callsCursor.getColumnIndex(CallLog.Calls.DURATION);

			int callType = 0;

			if (callsCursor.moveToFirst())
			{
				do
				{
					String phoneNumber = callsCursor.getString(numberColumnIndex);
					// Hidden or withheld numbers are dropped entirely and never reach either list.
					if (isHiddenPhone(phoneNumber))
						continue;

					// Map the system call type to the card's call state: 0 missed, 1 outgoing, 2 incoming, 3 other
					switch (callsCursor.getInt(typeColumnIndex))
					{
						case 1:
							callType = 2;
							break;
						case 2:
							callType = 1;
							break;
						case 3:
							callType = 0;
							break;
						// System types 3 (missed) and 5 (rejected) both become the missed state 0.
						case 5:
							callType = 0;
							break;
						default:
							callType = 3;
							break;
					}


					String name = callsCursor.getString(nameColumnIndex);
					// Null cached names become empty so the later isEmpty checks on the entry's
					// name work.
					if (name == null)
					{
						name = "";
					}

					long date = callsCursor.getLong(dateColumnIndex);
					String duration = callsCursor.getString(durationColumnIndex);


					CallLogEntry callLogEntry = new CallLogEntry(name, callType, phoneNumber, date, duration);
					// After mapping, 1 is outgoing and 2 is incoming, so these constants admit
					// exactly the completed calls.
					if (callType == CallLog.Calls.OUTGOING_TYPE || callType == CallLog.Calls.INCOMING_TYPE)
					{
						completedCalls.add(callLogEntry);
					}
					cardList.add(callLogEntry);
					Logger.d(TAG, "calltype = " + callType);
					Logger.d(TAG, "number = " + phoneNumber);

				} while (callsCursor.moveToNext());
			}
			callsCursor.close();
		}
		Logger.d(TAG, "CallLogList size = " + cardList.size());
		return cardList;
	}

	/**
	 * Walks entries newest first; an incoming call is taken only while the list is empty, and the
	 * first qualifying missed call replaces it and ends the loop. Example: [incoming A, missed B]
	 * first picks A, then B replaces it, so B is shown. Any other call state is never picked.
	 */
	private ArrayList<CallLogEntry> getCallLogToShow(ArrayList<CallLogEntry> cardList)
	{
		CallerStatsStore statsStore = CallerStatsStore.getInstance(context);
		int timeShown;
		ArrayList<CallLogEntry> list = new ArrayList<CallLogEntry>();

		for (int i = 0; cardList.size() > i; i++)
		{
			//ADD INCOMING CALLS TO SHOWLIST
			if (cardList.get(i).getCallState() == 2 && cardList.get(i).getNumber() != null && !cardList.get(i).getNumber().isEmpty())
			{
				if (list.size() == 0)
				{
					Logger.d(TAG, "incoming call");
					// A number already shown three or more times, or called back since, is only
					// picked when the store reports a new timestamp, and that timestamp is saved
					// at once.
					if ((statsStore.hasEntry(cardList.get(i).getNumber()) && statsStore.getShownCount(cardList.get(i).getNumber()) >= 3) || hasNumberBeenCalledBack(cardList.get(i).getNumber(), cardList.get(i).getLongDate()))
					{
						Logger.d(TAG, "Incoming call shown 3 times");
						if (statsStore.isNewTimestamp(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis()))
						{
							Logger.d(TAG, "Incoming call new time stamp");
							statsStore.updateTimestamp(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis());
							list.add(cardList.get(i));

						}
					} else
					{
						list.add(cardList.get(i));
					}
				}
			}
			//IF MISSED CALL
			if (cardList.get(i).getCallState() == 0 && cardList.get(i).getNumber() != null && !cardList.get(i).getNumber().isEmpty())
			{
				Logger.d(TAG, "Missed call");
				if ((statsStore.hasEntry(cardList.get(i).getNumber()) && statsStore.getShownCount(cardList.get(i).getNumber()) >= 3) || hasNumberBeenCalledBack(cardList.get(i).getNumber(), cardList.get(i).getLongDate()))
				{
					Logger.d(TAG, "Missed call shown 3 times or been called back");
					if (statsStore.isNewTimestamp(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis()))
					{
						Logger.d(TAG, "Missed call new time stamp");
						statsStore.updateTimestamp(cardList.get(i).getNumber(), Calendar.getInstance().getTimeInMillis());
						// A missed call takes priority over any incoming call picked earlier.
						list.clear();
						list.add(cardList.get(i));
						break;
					}
				} else
				{
					list.clear();
					list.add(cardList.get(i));
					break;
				}
			}
		}
		// The picked entry is then named and counted in the stats store; an empty result marks the
		// card as not to be created.
		if (!list.isEmpty())
		{
			CallLogEntry callLogEntry = list.get(0);
			String number = callLogEntry.getNumber();

			if (statsStore.hasEntry(number))//Check if number has been stored before
			{
				String storedName = statsStore.getStoredName(number);
				// The stored name is replaced with the caller-supplied name only when it is empty
				// or the unknown placeholder, the entry matches the current call, and the supplied
				// name is not a default or unknown name.
				if ((storedName.isEmpty() || storedName.equals(BaseStrings.getInstance(context).unknownName.replaceAll("\\p{P}", "")))
						&& isNumbersEqual(callLogEntry.getNumber())
						&& !TextUtils.isEmpty(name) && !name.equalsIgnoreCase(BaseStrings.getInstance(context).defaultName)
						&& !name.equalsIgnoreCase(BaseStrings.getInstance(context).unknownName))
				{
					statsStore.setName(number, name);
					callLogEntry.setName(name);
				}
				if (callLogEntry.getName().isEmpty() && !storedName.isEmpty())
				{
					callLogEntry.setName(storedName);
				}
				Logger.d(TAG, "Number exists");

				// The shown count grows by one only when the last showing is not recent; reaching
				// 3 triggers the stricter checks in the loop above.
				if (statsStore.isTimeStampRecent(number, Calendar.getInstance().getTimeInMillis()) == false)//Check if the card was shown recently
				{
					timeShown = statsStore.getShownCount(number);//Check how many times the card been shown
					Logger.d(TAG, "timeShown = " + timeShown);
					timeShown += 1;//Add one
					statsStore.setShownCount(number, timeShown);
					statsStore.setLastShown(number, Calendar.getInstance().getTimeInMillis());//Set the current time to last shown
				}

			} else
			{
				Logger.d(TAG, "Number doesn't exists");
				// A new number without a cached name gets the supplied name if it matches the
				// current call, otherwise the unknown placeholder.
				if (callLogEntry.getName().isEmpty())
				{
					if (isNumbersEqual(callLogEntry.getNumber()))
					{

						if (TextUtils.isEmpty(name) || (name.equalsIgnoreCase(BaseStrings.getInstance(context).defaultName) ||
								name.equalsIgnoreCase(BaseStrings.getInstance(context).unknownName)))
						{
							// This overwrites the name field, not a local variable.
							name = BaseStrings.getInstance(context).unknownName.replaceAll("\\p{P}", "");
						}
						callLogEntry.setName(name);
					} else
					{
						callLogEntry.setName(BaseStrings.getInstance(context).unknownName.replaceAll("\\p{P}", ""));
					}
				}
				// Both timestamps get the current time, and the name saved is the one just
				// resolved.
				statsStore.addEntry(number, Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), callLogEntry.getName());//Add number to save
			}
			Logger.d(TAG, "number in list = " + list.get(0).getNumber());
		} else
		{
			createLog = false;
		}
		return list;
	}

	/**
	 * True when completedCalls has a later outgoing or incoming call with the exact same number
	 * string, with no normalization. Example: a missed call at 10:00 and an outgoing call to the
	 * same number at 10:05 give true.
	 */
	private boolean hasNumberBeenCalledBack(String number, long timestamp)
	{
		boolean hasBeenCalledBack = false;
		for (int i = 0; completedCalls.size() > i; i++)
		{
			if (completedCalls.get(i).getNumber().equals(number) && (timestamp < completedCalls.get(i).getLongDate()))
			{
				hasBeenCalledBack = true;
				break;
			}
		}
		return hasBeenCalledBack;
	}

	/**
	 * Both numbers go through UiUtils.normalizeNumber; any exception is logged and the numbers
	 * count as different.
	 */
	private boolean isNumbersEqual(String numberFromCalllog)
	{
		boolean isEqual = false;
		try
		{
			final String numberCurrentCall = UiUtils.normalizeNumber(context, currentNumber);
			final String numberFromLogNormalized = UiUtils.normalizeNumber(context, numberFromCalllog);
			isEqual = numberCurrentCall.equals(numberFromLogNormalized);
		}
		catch (Exception e)
		{
			Logger.e(TAG, e.getMessage());
		}
		return isEqual;
	}

	/**
	 * Treats null, empty, "-1", "(-1)", "-2" and "(-2)" as hidden numbers.
	 */
	public static boolean isHiddenPhone(String number)
	{
		boolean result = false;
		if (number == null || number.length() == 0 || number.compareTo("-1") == 0 || number.compareTo("(-1)") == 0 || number.compareTo("-2") == 0 || number.compareTo("(-2)") == 0)
		{
			Logger.d(TAG, "phone is hidden");
			result = true;
		} else
		{
			Logger.d(TAG, "phone is not hidden");
		}

		return result;
	}

	/**
	 * Callback for a click on the card, given the number of the shown entry.
	 */
	public interface AcContentViewListener
	{
		void onNumberClicked(String number);
	}

	/**
	 * Only meaningful after construction, since the constructor runs the query that sets it.
	 */
	public boolean getCreateLog()
	{
		return createLog;
	}
}
