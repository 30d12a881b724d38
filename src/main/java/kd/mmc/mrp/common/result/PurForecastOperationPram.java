/*
 * Parameters of a purchase-forecast publish or unpublish: who and when, stamped on each changed
 * entry, and the status and operation names used in warnings.
 */
package kd.mmc.mrp.common.result;

import java.util.Date;

/**
 * All fields are final and set only in the constructor, and there are no setters.
 */
public class PurForecastOperationPram {
    private final Long publisher;
    private final Date publishDateTime;
    private final Long modifier;
    private final Date modifyDateTime;
    private final String enableStatusName;
    private final String operateName;

    /**
     * Each argument is stored as given, with no null checks.
     */
    public PurForecastOperationPram(Long publisher, Date publishDateTime, Long modifier, Date modifyDateTime,
            String enableStatusName, String operateName) {
        this.publisher = publisher;
        this.publishDateTime = publishDateTime;
        this.modifier = modifier;
        this.modifyDateTime = modifyDateTime;
        this.enableStatusName = enableStatusName;
        this.operateName = operateName;
    }

    /**
     * Each getter returns the held reference itself, not a copy, so the Date getters hand out the
     * same Date objects the caller passed in.
     */
    public Long getPublisher() {
        return publisher;
    }

    public Date getPublishDateTime() {
        return publishDateTime;
    }

    public Long getModifier() {
        return modifier;
    }

    public Date getModifyDateTime() {
        return modifyDateTime;
    }

    public String getEnableStatusName() {
        return enableStatusName;
    }

    public String getOperateName() {
        return operateName;
    }
}
