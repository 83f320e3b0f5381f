package com.pritavex.sdk.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring buffer holding recent log messages.
 *
 * @exclude
 */
class LogRingBuffer
{
    /**
     * There are 11 slots, but drainMessages returns at most the 10 most recent messages, oldest
     * first.
     */
    private static final int CAPACITY = 11;
    private static final int LAST_INDEX = CAPACITY - 1;

    // next index to write to
    private int writeIndex = 0;
    // index of the most recently written message
    private int lastIndex = 0;
    // index of the oldest message to be read
    private int count = 0;
    // has the ring buffer wrapped around yet?
    private boolean wrapped = false;

    private String[] messages;
    private boolean empty = true;

    protected LogRingBuffer()
    {
        writeIndex = 0;
        count = 0;
        lastIndex = 0;
        messages = new String[CAPACITY];
    }

    /**
     * Add a formatted text message to the ring buffer.
     * @param logMsg text to log
     */
    protected void add(String logMsg)
    {
        messages[writeIndex] = logMsg;
        empty = false;
        advanceIndices();
    }

    private void advanceIndices()
    {
        lastIndex = writeIndex;
        if (wrapped)
        {
            wrapped = false;
            count += 1;
        }
        else if (count <= lastIndex)
        {
            // Before the first wrap, count stays 0 until slot 9 is written, then trails lastIndex
            // by 9. After 11 adds, lastIndex is 10 and count is 1.
            count = (lastIndex + 1 - LAST_INDEX < 0) 
                    ? count : lastIndex + 1 - LAST_INDEX;
        }
        else
        {
            // After the wrap, count stays 2 ahead of lastIndex modulo CAPACITY. After 12 adds,
            // lastIndex is 0 and count is 2, so a drain returns slots 2..10 and then 0.
            count = CAPACITY + (lastIndex + 1) - LAST_INDEX;
        }
        if (count == CAPACITY)
        {
            count = 0;
        }

        if (writeIndex == LAST_INDEX)
        {
            writeIndex = 0;
            wrapped = true;
        }
        else
        {
            writeIndex += 1;
        }
    }

    /**
     * Reset the ring buffer.
     */
    protected void reset()
    {
        writeIndex = 0;
        lastIndex = 0;
        count = 0;
        wrapped = false;
        empty = true;
    }

    protected boolean isEmpty()
    {
        return empty;
    }

    /**
     * Returns the buffered messages oldest first and resets the buffer. The list is empty if
     * nothing was added since the last reset.
     */
    protected List<String> drainMessages()
    {
        List<String> logs = new ArrayList<String>();
        if (!this.isEmpty())
        {
            int i = 0;
            if (count < lastIndex)
            {
                for (i = count; i < lastIndex + 1; i++)
                    logs.add(messages[i]);
            }
            else if (count > lastIndex)
            {
                for (i = count; i < CAPACITY; i++)
                    logs.add(messages[i]);
                for (i = 0; i < lastIndex + 1; i++)
                    logs.add(messages[i]);
            }
            else if (count == 0 && lastIndex == 0)
            {
                logs.add(messages[0]);
            }
            this.reset();
        }
        return logs;
    }
}
