package com.pritavex.sdk.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * This class holds the contents of /proc/<PID>/statm and provides methods for
 * accessing the resultant tokenized fields.
 */
final class ProcessStatm extends ProcFile
{

	// The fields in the statm object
	protected final String[] tokens;

	/**
	 * Reads the statm object from the proc filesystem via a file IO operation
	 * 
	 * @param pid
	 *            the Process ID of the process whose fields we are looking up
	 * @return a ProcessStatm object filled with the contents of the file.
	 * @throws IOException if there are issues reading the statm file
	 */
	protected static ProcessStatm readStatm(int pid) throws IOException
	{
		// No existence check is made here, unlike readStat. Any read error comes from the
		// constructor.
		String statmPath = String.format(java.util.Locale.US, "/proc/%d/statm", pid);
		return new ProcessStatm(statmPath);
	}

	/**
	 * Constructs a new ProcessStatm object from the given statm file.
	 * 
	 * @param filename
	 *            The file to read the statm data from
	 * @throws IOException if there are issues reading the file
	 */
	private ProcessStatm(String filename) throws IOException
	{
		super(filename);
		tokens = contents.split("\\s+");
	}

	private ProcessStatm(Parcel source)
	{
		super(source);
		tokens = source.createStringArray();
	}

	/**
	 * Get the total program size
	 * 
	 * @return the first statm field multiplied by 1024
	 */
	protected long getVirtualSize()
	{
		// Long arithmetic, e.g. "2500" gives 2,560,000. Non-numeric input throws
		// NumberFormatException.
		long virtualSize = Long.parseLong(tokens[0]) * 1024;
		return virtualSize;
	}

	/**
	 * Get the resident set size
	 * 
	 * @return the second statm field multiplied by 1024
	 */
	protected long getResidentSize()
	{
		long residentSize = Long.parseLong(tokens[1]) * 1024;
		return residentSize;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		//write the super's version of the parcel first
		// so it reads it back in first
		super.writeToParcel(dest, flags);

		// Must stay in the same order that ProcessStatm(Parcel) reads: superclass fields first,
		// then tokens.
		dest.writeStringArray(tokens);
	}

	protected static final Parcelable.Creator<ProcessStatm> CREATOR = new Parcelable.Creator<ProcessStatm>()
	{
		@Override
		public ProcessStatm createFromParcel(Parcel source)
		{
			return new ProcessStatm(source);
		}

		@Override
		public ProcessStatm[] newArray(int size)
		{
			return new ProcessStatm[size];
		}
	};

	@Override
	public boolean equals(Object other)
	{
		// Equality comes only from ProcFile. tokens take no part in it.
		return super.equals(other);
	}

	@Override
	public int hashCode()
	{
		return super.hashCode();
	}
}
