package com.pritavex.sdk.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * This class holds the contents of /proc/<PID>/status and provides methods for
 * parsing the status file
 */
final class ProcessStatus extends ProcFile
{

	/**
	 * Reads the status object from the proc filesystem via a file IO operation
	 * 
	 * @param pid
	 *            : The Process ID of the process whose fields we are looking up
	 * @return a ProcessStatus object filled with the contents of the file
	 * @throws IOException if there are issues reading the file
	 */
	protected static ProcessStatus readStatus(int pid) throws IOException
	{
		String statusPath = String.format(java.util.Locale.US, "/proc/%d/status", pid);
		return new ProcessStatus(statusPath);
	}

	/**
	 * Constructs a new ProcessStatus object from the given status file.
	 * 
	 * @param filename
	 *            The file to read the ProcessStatus data from
	 * @throws IOException if there are issues reading the file
	 */
	private ProcessStatus(String filename) throws IOException
	{
		super(filename);
	}

	private ProcessStatus(Parcel source)
	{
		super(source);
	}

	/**
	 * Gets an arbitrary field value according to the name
	 * 
	 * @param fieldName
	 *            The name of the field to return
	 * @return the value of the field as stored in a string
	 */
	protected String getField(String fieldName)
	{
		// Rescans the whole file on every call. Returns null if no line starts with fieldName
		// followed by ":".
		String[] lines = contents.split("\n");
		String field = null;
		for (String line : lines)
		{
			if (line.startsWith(fieldName + ":"))
			{
				// Example: "Uid:\t10123\t10123" gives "10123\t10123". A line with nothing after
				// the colon throws ArrayIndexOutOfBoundsException.
				field = (line.split(fieldName + ":"))[1].trim();
				break;
			}
		}
		return field;
	}

	/**
	 * Returns the UID of the process
	 * 
	 * @return The UID of the process (-1 if not found)
	 */
	protected int getUid()
	{

		int uid = -1;

		try
		{
			String uidText = this.getField("Uid");
			if (uidText != null)
			{
				// Takes the first number of the Uid line.
				uid = Integer.parseInt(uidText.split("\\s+")[0]);
			}
		}
		catch (Exception ex)
		{
			// Any lookup or parse failure yields -1.
			uid = -1;
		}

		return uid;
	}

	protected static final Parcelable.Creator<ProcessStatus> CREATOR = new Parcelable.Creator<ProcessStatus>()
	{
		@Override
		public ProcessStatus createFromParcel(Parcel source)
		{
			return new ProcessStatus(source);
		}

		@Override
		public ProcessStatus[] newArray(int size)
		{
			return new ProcessStatus[size];
		}
	};
}
