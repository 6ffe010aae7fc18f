/*
 * Pairs a ChangesTO with the time bounds it covers, held as two Long values. Nothing here checks
 * that the from moment precedes the to moment, and either bound may be null.
 */
package com.quabetro.izdorov.model.dto;

public class ChangesFromTimeMomentTO {

    private Long fromTimeMoment;
    private Long toTimeMoment;
    /**
     * Starts null, unlike the buckets inside ChangesTO, which are created up front.
     */
    private ChangesTO changes;

    public Long getFromTimeMoment() {
        return fromTimeMoment;
    }

    public void setFromTimeMoment(Long fromTimeMoment) {
        this.fromTimeMoment = fromTimeMoment;
    }

    public Long getToTimeMoment() {
        return toTimeMoment;
    }

    public void setToTimeMoment(Long toTimeMoment) {
        this.toTimeMoment = toTimeMoment;
    }

    public ChangesTO getChanges() {
        return changes;
    }

    public void setChanges(ChangesTO changes) {
        this.changes = changes;
    }

}
