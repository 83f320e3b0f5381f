package com.pritavex.sdk.framework;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

/**
 * This class holds the contents of /proc/<PID>/stat and provides methods for
 * accessing the resultant tokenized fields.
 */
final class ProcessStat extends ProcFile
{

	// The fields in the stat object
	private final String[] tokens;

	/**
	 * Reads the stat object from the proc filesystem via a file IO operation
	 * 
	 * @param pid
	 *            : The Process ID of the process whose fields we are looking up
	 * @return a ProcessStat object filled with the contents of the file, or
	 *         null if the file can't be accessed
	 * @throws IOException if there are problems reading the stat file
	 */
	protected static ProcessStat readStat(int pid) throws IOException
	{
		// null remains the result when the file is missing, is not a regular file, is unreadable,
		// or checking it throws.
		ProcessStat ps = null;
		// Example: pid 1234 gives "/proc/1234/stat".
		String statPath = String.format(java.util.Locale.US, "/proc/%d/stat", pid);
		try
		{
			// protect against not having file access
			File statFile = new File(String.format(java.util.Locale.US, "/proc/%d/stat", pid));

			// only run if we can access the file
			if (!statFile.exists() || !statFile.isFile() || !statFile.canRead())
			{
				return ps;
			}
		}
		catch (Exception e)
		{
			Logger.log(LogLevel.DEBUG.minCode, ProcessStat.class.getSimpleName(), "Can't access: " + statPath, null);
			return ps;
		}

		// The read happens only here. An IOException from the constructor reaches the caller.
		ps = new ProcessStat(statPath);
		return ps;
	}

	/**
	 * Constructs a new ProcessStat object from the given stat file.
	 * 
	 * @param filename
	 *            The file to read the ProcessStat data from
	 * @throws IOException if there are issues reading from the filename
	 */
	private ProcessStat(String filename) throws IOException
	{
		super(filename);
		// The fixed indexes below assume the parenthesised name holds no whitespace. A name with
		// spaces would shift every later field.
		tokens = contents.split("\\s+");
	}

	private ProcessStat(Parcel source)
	{
		super(source);
		tokens = source.createStringArray();
	}

	/**
	 * Returns the name of the process, after stripping off the decoration
	 * parens around it.
	 * 
	 * @return The name of the process
	 */
	String getName()
	{
		// Removes every parenthesis, including any inside the name itself.
		String name = tokens[1].replace("(", "");
		name = name.replace(")", "");
		return name;
	}

	/**
	 * Returns a char representing the process state.
	 */
	protected char getState()
	{
		char state = tokens[2].charAt(0);
		return state;
	}

	/**
	 * Returns the TTY number
	 */
	protected int getTtyNumber()
	{
		int ttyNumber = Integer.parseInt(tokens[6]);
		return ttyNumber;
	}

	/**
	 * Returns the minor faults of this process.
	 */
	protected int getMinorFaults()
	{
		int minorFaults = Integer.parseInt(tokens[9]);
		return minorFaults;
	}

	/**
	 * Returns the time the process started after system boot
	 */
	protected long getStartTime()
	{
		long startTime = Long.parseLong(tokens[21]);
		return startTime;
	}

	/**
	 * Returns the process's priority
	 */
	int getTaskPriority()
	{
		// Index 40 needs at least 41 tokens, or an ArrayIndexOutOfBoundsException is thrown.
		int taskPriority = Integer.parseInt(tokens[40]);
		return taskPriority;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		//write the super's version of the parcel first
		// so it reads it back in first
		super.writeToParcel(dest, flags);

		// Must stay in the same order that ProcessStat(Parcel) reads: superclass fields first,
		// then tokens.
		dest.writeStringArray(tokens);
	}

	protected static final Parcelable.Creator<ProcessStat> CREATOR = new Parcelable.Creator<ProcessStat>()
	{
		@Override
		public ProcessStat createFromParcel(Parcel source)
		{
			return new ProcessStat(source);
		}

		@Override
		public ProcessStat[] newArray(int size)
		{
			return new ProcessStat[size];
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
