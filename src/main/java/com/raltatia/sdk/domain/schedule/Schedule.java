/*
 * Holds an immutable set of timing settings and run state for a scheduled task: its type, delays
 * and period in milliseconds, repeat and execution counts, execution timestamps and four flags.
 * Instances come from a full constructor or a masked one that swaps in a default for each set bit.
 * A schedule is changed by copying it through copy$default, which keeps the fields named by the
 * mask bits. DEFAULT and MANUAL are shared presets, reachable directly or through Companion. As a
 * Parcelable, writeToParcel and ScheduleCreator.createFromParcel must agree on field order, and
 * equals and hashCode both cover all fourteen fields.
 */
package com.raltatia.sdk.domain.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import j.a0.d.g_2;
import j.a0.d.k_2;

public final class Schedule implements Parcelable {
    /**
     * Every field is final, so a changed schedule is a new instance made by copy or copy$default.
     */
    public final boolean backoffEnabled;
    public final boolean consentRequired;
    public final int currentExecutionCount;
    public final long initialDelayInMillis;
    public final long lastSuccessfulExecutionTime;
    public final boolean manualExecution;
    public final int repeatCount;
    public final long repeatPeriodInMillis;
    public final boolean rescheduleForTriggers;
    public final long scheduleExecutionTime;
    public final ScheduleType scheduleType;
    public final long spacingDelayInMillis;
    public final long startingExecutionTime;
    public final long timeAddedInMillis;

    /**
     * Static access to the two presets; the g_2 overload only delegates to the no-argument
     * constructor.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(g_2 marker) {
            this();
        }

        public final Schedule getManualSchedule() {
            return Schedule.manualSchedule();
        }

        public final Schedule getDefaultSchedule() {
            return Schedule.defaultSchedule();
        }
    }

    public static final Companion Companion = new Companion(null);
    /**
     * Mask 4067 sets bits 1, 2 and 32 through 2048, so scheduleType becomes FIXED_WINDOW,
     * timeAddedInMillis and the three execution times become -1, and the rest become 0 or false.
     * Bit 8192 is clear, so consentRequired takes the passed false, unlike new Schedule(), which
     * yields true. MANUAL is built from DEFAULT with mask 12287, which sets every bit but 4096, so
     * only manualExecution changes. Static fields initialize in textual order, so DEFAULT must
     * stay declared above MANUAL.
     */
    public static final Schedule DEFAULT = new Schedule(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, 4067, null);
    // The default schedule with manual execution turned on.
    public static final Schedule MANUAL = copy$default(DEFAULT, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, true, false, 12287, null);
    /**
     * Rebuilds a Schedule from a Parcel filled by writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new ScheduleCreator();

    public static final Schedule manualSchedule() {
        return MANUAL;
    }

    public static final Schedule defaultSchedule() {
        return DEFAULT;
    }

    public static final class ScheduleCreator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            k_2.c(parcel, "in");
            // Reads must mirror writeToParcel's order exactly: the type name, three longs,
            // repeatCount, four longs, currentExecutionCount, then four ints where any nonzero
            // value becomes true. Enum.valueOf throws if the stored name matches no ScheduleType
            // constant.
            return new Schedule(Enum.valueOf(ScheduleType.class, parcel.readString()), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readLong(), parcel.readInt(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new Schedule[size];
        }
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Stores the fourteen values as given, with no range checks. The defaults use -1 for
     * timeAddedInMillis and the three execution times, and hasStartingExecutionTime reads -1 as no
     * starting time.
     */
    public Schedule(ScheduleType scheduleType2, long timeAddedInMillis2, long initialDelayInMillis2, long repeatPeriodInMillis2, int repeatCount2, long startingExecutionTime2, long lastSuccessfulExecutionTime2, long scheduleExecutionTime2, long spacingDelayInMillis2, int currentExecutionCount2, boolean backoffEnabled2, boolean rescheduleForTriggers2, boolean manualExecution2, boolean consentRequired2) {
        k_2.c(scheduleType2, "scheduleType");
        this.scheduleType = scheduleType2;
        this.timeAddedInMillis = timeAddedInMillis2;
        this.initialDelayInMillis = initialDelayInMillis2;
        this.repeatPeriodInMillis = repeatPeriodInMillis2;
        this.repeatCount = repeatCount2;
        this.startingExecutionTime = startingExecutionTime2;
        this.lastSuccessfulExecutionTime = lastSuccessfulExecutionTime2;
        this.scheduleExecutionTime = scheduleExecutionTime2;
        this.spacingDelayInMillis = spacingDelayInMillis2;
        this.currentExecutionCount = currentExecutionCount2;
        this.backoffEnabled = backoffEnabled2;
        this.rescheduleForTriggers = rescheduleForTriggers2;
        this.manualExecution = manualExecution2;
        this.consentRequired = consentRequired2;
    }

    // Each set bit in mask replaces the matching argument with its default value.
    public Schedule(ScheduleType scheduleType2, long timeAddedInMillis2, long initialDelayInMillis2, long repeatPeriodInMillis2, int repeatCount2, long startingExecutionTime2, long lastSuccessfulExecutionTime2, long scheduleExecutionTime2, long spacingDelayInMillis2, int currentExecutionCount2, boolean backoffEnabled2, boolean rescheduleForTriggers2, boolean manualExecution2, boolean consentRequired2, int mask, g_2 defaultConstructorMarker) {
        // Bits follow parameter order, from 1 for scheduleType up to 8192 for consentRequired.
        // Defaults are FIXED_WINDOW; -1 for timeAddedInMillis, startingExecutionTime,
        // lastSuccessfulExecutionTime and scheduleExecutionTime; 0 for the delays, period and
        // counts; false for the other three flags; and true for consentRequired. For example, mask
        // 2 with timeAddedInMillis2 = 500 stores -1.
        this((mask & 1) != 0 ? ScheduleType.FIXED_WINDOW : scheduleType2, (mask & 2) != 0 ? -1 : timeAddedInMillis2, (mask & 4) != 0 ? 0 : initialDelayInMillis2, (mask & 8) != 0 ? 0 : repeatPeriodInMillis2, (mask & 16) != 0 ? 0 : repeatCount2, (mask & 32) != 0 ? -1 : startingExecutionTime2, (mask & 64) != 0 ? -1 : lastSuccessfulExecutionTime2, (mask & 128) != 0 ? -1 : scheduleExecutionTime2, (mask & 256) != 0 ? 0 : spacingDelayInMillis2, (mask & 512) != 0 ? 0 : currentExecutionCount2, (mask & 1024) != 0 ? false : backoffEnabled2, (mask & 2048) != 0 ? false : rescheduleForTriggers2, (mask & 4096) != 0 ? false : manualExecution2, (mask & 8192) != 0 ? true : consentRequired2);
    }

    public Schedule() {
        // 16383 is 2^14 - 1, which sets all fourteen bits, so every field takes its default and
        // the null type becomes FIXED_WINDOW.
        this(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, false, false, false, 16383, null);
    }

    /**
     * Reads nothing from this: every field comes from the arguments, so keeping existing values
     * has to go through copy$default.
     */
    public final Schedule copy(ScheduleType scheduleType2, long timeAddedInMillis2, long initialDelayInMillis2, long repeatPeriodInMillis2, int repeatCount2, long startingExecutionTime2, long lastSuccessfulExecutionTime2, long scheduleExecutionTime2, long spacingDelayInMillis2, int currentExecutionCount2, boolean backoffEnabled2, boolean rescheduleForTriggers2, boolean manualExecution2, boolean consentRequired2) {
        ScheduleType scheduleType3 = scheduleType2;
        k_2.c(scheduleType3, "scheduleType");
        Schedule schedule = new Schedule(scheduleType3, timeAddedInMillis2, initialDelayInMillis2, repeatPeriodInMillis2, repeatCount2, startingExecutionTime2, lastSuccessfulExecutionTime2, scheduleExecutionTime2, spacingDelayInMillis2, currentExecutionCount2, backoffEnabled2, rescheduleForTriggers2, manualExecution2, consentRequired2);
        return schedule;
    }

    // Each set bit in mask keeps the matching value of the given schedule.
    public static Schedule copy$default(Schedule schedule, ScheduleType scheduleType2, long timeAddedInMillis2, long initialDelayInMillis2, long repeatPeriodInMillis2, int repeatCount2, long startingExecutionTime2, long lastSuccessfulExecutionTime2, long scheduleExecutionTime2, long spacingDelayInMillis2, int currentExecutionCount2, boolean backoffEnabled2, boolean rescheduleForTriggers2, boolean manualExecution2, boolean consentRequired2, int mask, Object marker) {
        // Bit positions match the masked constructor. Mask 16383 returns a schedule equal to the
        // given one, mask 0 takes every value from the arguments, and mask 12287 keeps everything
        // but manualExecution.
        ScheduleType type = (mask & 1) != 0 ? schedule.scheduleType : scheduleType2;
        long timeAdded = (mask & 2) != 0 ? schedule.timeAddedInMillis : timeAddedInMillis2;
        long initialDelay = (mask & 4) != 0 ? schedule.initialDelayInMillis : initialDelayInMillis2;
        long repeatPeriod = (mask & 8) != 0 ? schedule.repeatPeriodInMillis : repeatPeriodInMillis2;
        int count = (mask & 16) != 0 ? schedule.repeatCount : repeatCount2;
        long startingTime = (mask & 32) != 0 ? schedule.startingExecutionTime : startingExecutionTime2;
        long lastSuccessfulTime = (mask & 64) != 0 ? schedule.lastSuccessfulExecutionTime : lastSuccessfulExecutionTime2;
        long executionTime = (mask & 128) != 0 ? schedule.scheduleExecutionTime : scheduleExecutionTime2;
        long spacingDelay = (mask & 256) != 0 ? schedule.spacingDelayInMillis : spacingDelayInMillis2;
        int executionCount = (mask & 512) != 0 ? schedule.currentExecutionCount : currentExecutionCount2;
        boolean backoff = (mask & 1024) != 0 ? schedule.backoffEnabled : backoffEnabled2;
        boolean reschedule = (mask & 2048) != 0 ? schedule.rescheduleForTriggers : rescheduleForTriggers2;
        boolean manual = (mask & 4096) != 0 ? schedule.manualExecution : manualExecution2;
        // consentRequired is resolved by overwriting its parameter rather than a local, with the
        // same effect as the other fields.
        if ((mask & 8192) != 0) {
            consentRequired2 = schedule.consentRequired;
        }
        return schedule.copy(type, timeAdded, initialDelay, repeatPeriod, count, startingTime, lastSuccessfulTime, executionTime, spacingDelay, executionCount, backoff, reschedule, manual, consentRequired2);
    }

    @Override
    public String toString() {
        return "Schedule(scheduleType=" + this.scheduleType + ", timeAddedInMillis=" + this.timeAddedInMillis + ", initialDelayInMillis=" + this.initialDelayInMillis + ", repeatPeriodInMillis=" + this.repeatPeriodInMillis + ", repeatCount=" + this.repeatCount + ", startingExecutionTime=" + this.startingExecutionTime + ", lastSuccessfulExecutionTime=" + this.lastSuccessfulExecutionTime + ", scheduleExecutionTime=" + this.scheduleExecutionTime + ", spacingDelayInMillis=" + this.spacingDelayInMillis + ", currentExecutionCount=" + this.currentExecutionCount + ", backoffEnabled=" + this.backoffEnabled + ", rescheduleForTriggers=" + this.rescheduleForTriggers + ", manualExecution=" + this.manualExecution + ", consentRequired=" + this.consentRequired + ")";
    }

    @Override
    public int hashCode() {
        // Combines the same fourteen fields that equals compares, multiplying by 31 between each.
        // Longs fold as (int)(v ^ (v >>> 32)), booleans add 1 or 0, and a null type adds 0. Keep
        // both methods on the same field set so that equal schedules hash alike.
        ScheduleType type = this.scheduleType;
        int result = (type != null ? type.hashCode() : 0) * 31;
        long timeAdded = this.timeAddedInMillis;
        long initialDelay = this.initialDelayInMillis;
        long repeatPeriod = this.repeatPeriodInMillis;
        result = ((((result + (int) (timeAdded ^ (timeAdded >>> 32))) * 31 + (int) (initialDelay ^ (initialDelay >>> 32))) * 31 + (int) (repeatPeriod ^ (repeatPeriod >>> 32))) * 31 + this.repeatCount) * 31;
        long startingTime = this.startingExecutionTime;
        long lastSuccessfulTime = this.lastSuccessfulExecutionTime;
        long executionTime = this.scheduleExecutionTime;
        long spacingDelay = this.spacingDelayInMillis;
        result = (((((result + (int) (startingTime ^ (startingTime >>> 32))) * 31 + (int) (lastSuccessfulTime ^ (lastSuccessfulTime >>> 32))) * 31 + (int) (executionTime ^ (executionTime >>> 32))) * 31 + (int) (spacingDelay ^ (spacingDelay >>> 32))) * 31 + this.currentExecutionCount) * 31;
        int backoff = this.backoffEnabled ? 1 : 0;
        result = (result + backoff) * 31;
        int reschedule = this.rescheduleForTriggers ? 1 : 0;
        result = (result + reschedule) * 31;
        int manual = this.manualExecution ? 1 : 0;
        result = (result + manual) * 31;
        int consent = this.consentRequired ? 1 : 0;
        return result + consent;
    }

    @Override
    public boolean equals(Object obj) {
        // The same instance is equal at once. Otherwise obj must be a Schedule (null fails
        // instanceof), with scheduleType matching through k_2.a and every other field equal by ==.
        if (this != obj) {
            if (obj instanceof Schedule) {
                Schedule schedule = (Schedule) obj;
                if (k_2.a(this.scheduleType, schedule.scheduleType) && this.timeAddedInMillis == schedule.timeAddedInMillis && this.initialDelayInMillis == schedule.initialDelayInMillis && this.repeatPeriodInMillis == schedule.repeatPeriodInMillis && this.repeatCount == schedule.repeatCount && this.startingExecutionTime == schedule.startingExecutionTime && this.lastSuccessfulExecutionTime == schedule.lastSuccessfulExecutionTime && this.scheduleExecutionTime == schedule.scheduleExecutionTime && this.spacingDelayInMillis == schedule.spacingDelayInMillis && this.currentExecutionCount == schedule.currentExecutionCount && this.backoffEnabled == schedule.backoffEnabled && this.rescheduleForTriggers == schedule.rescheduleForTriggers && this.manualExecution == schedule.manualExecution && this.consentRequired == schedule.consentRequired) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final boolean isBackoffEnabled() {
        return this.backoffEnabled;
    }

    public final boolean isConsentRequired() {
        return this.consentRequired;
    }

    public final int getCurrentExecutionCount() {
        return this.currentExecutionCount;
    }

    /**
     * True for 0 and above; -1, the default, and any lower value mean no starting time.
     */
    public final boolean hasStartingExecutionTime() {
        return this.startingExecutionTime > -1;
    }

    public final long getInitialDelayInMillis() {
        return this.initialDelayInMillis;
    }

    public final long getLastSuccessfulExecutionTime() {
        return this.lastSuccessfulExecutionTime;
    }

    public final boolean isManualExecution() {
        return this.manualExecution;
    }

    // The first run waits the initial delay, later runs the repeat period.
    public final long getDelayInMillis() {
        // For example, initialDelayInMillis 5000 and repeatPeriodInMillis 60000 give 5000 at count
        // 0 and 60000 at count 1 or more, and also at negative counts.
        return this.currentExecutionCount == 0 ? this.initialDelayInMillis : this.repeatPeriodInMillis;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

    public final long getRepeatPeriodInMillis() {
        return this.repeatPeriodInMillis;
    }

    public final boolean isRescheduleForTriggers() {
        return this.rescheduleForTriggers;
    }

    public final long getScheduleExecutionTime() {
        return this.scheduleExecutionTime;
    }

    public final ScheduleType getScheduleType() {
        return this.scheduleType;
    }

    public final long getSpacingDelayInMillis() {
        return this.spacingDelayInMillis;
    }

    public final long getStartingExecutionTime() {
        return this.startingExecutionTime;
    }

    public final long getTimeAddedInMillis() {
        return this.timeAddedInMillis;
    }

    public final boolean isImmediate() {
        // Needs both delays below 30000 ms and repeatCount exactly -1. An initial delay of 0, a
        // period of 10000 and repeatCount -1 give true, but DEFAULT, with repeatCount 0, gives
        // false.
        return this.initialDelayInMillis < 30000 && this.repeatPeriodInMillis < 30000 && this.repeatCount == -1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        k_2.c(parcel, "parcel");
        // Writes in the order createFromParcel reads. The type goes by enum name, so the reading
        // side needs a ScheduleType constant of the same name.
        parcel.writeString(this.scheduleType.name());
        parcel.writeLong(this.timeAddedInMillis);
        parcel.writeLong(this.initialDelayInMillis);
        parcel.writeLong(this.repeatPeriodInMillis);
        parcel.writeInt(this.repeatCount);
        parcel.writeLong(this.startingExecutionTime);
        parcel.writeLong(this.lastSuccessfulExecutionTime);
        parcel.writeLong(this.scheduleExecutionTime);
        parcel.writeLong(this.spacingDelayInMillis);
        parcel.writeInt(this.currentExecutionCount);
        // Booleans go out as 1 or 0 and are read back as true for any nonzero int.
        parcel.writeInt(this.backoffEnabled ? 1 : 0);
        parcel.writeInt(this.rescheduleForTriggers ? 1 : 0);
        parcel.writeInt(this.manualExecution ? 1 : 0);
        parcel.writeInt(this.consentRequired ? 1 : 0);
    }
}
