package com.adobe.dps.contentviewer.library.preview;

import java.util.concurrent.atomic.AtomicLong;

/**
 * How urgent a preview load is. Natural order puts the most urgent first: covers in view before
 * the memory prefetch before the disk prefetch, and within one reason the earlier request first.
 */
public class PreviewLoadPriority implements Comparable<PreviewLoadPriority> {

    /**
     * Why a preview is loaded, most urgent first.
     */
    public static enum LoadReason {
        IN_VIEW, MEMORY_PRE_CACHE, DISK_PRE_CACHE
    }

    public final LoadReason reason;
    public final long sequence;

    public PreviewLoadPriority(LoadReason reason, long sequence) {
        this.reason = reason;
        this.sequence = sequence;
    }

    @Override
    public int compareTo(PreviewLoadPriority other) {
        int result = reason.compareTo(other.reason);
        if (result == 0) {
            result = sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PreviewLoadPriority)) {
            return false;
        }
        PreviewLoadPriority other = (PreviewLoadPriority) o;
        return reason == other.reason && sequence == other.sequence;
    }

    @Override
    public int hashCode() {
        return reason.hashCode() * 31 + (int) (sequence ^ (sequence >>> 32));
    }

    @Override
    public String toString() {
        return reason + "#" + sequence;
    }

    /**
     * Makes the priorities of one load reason, each later one less urgent than the one before.
     */
    public static class PreviewLoadPriorityGenerator {
        private static final AtomicLong _sequence = new AtomicLong(0);
        private final LoadReason _reason;

        public PreviewLoadPriorityGenerator(LoadReason reason) {
            _reason = reason;
        }

        public PreviewLoadPriority generate() {
            return new PreviewLoadPriority(_reason, _sequence.incrementAndGet());
        }
    }
}
