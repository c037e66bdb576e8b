package org.ixrilix.ara.bulk.job.vo;

import org.ixrilix.common.data.database.Table;

/**
 * Stand-in for the engine's bulk job config row (TB_ARA_BULK_JOB_CONFIG).
 */
@Table(name = "TB_ARA_BULK_JOB_CONFIG")
public class BulkJobConfigVo {

    private String ID_BULK_JOB;
    private String CD_CONFIG;
    private String VAL_CONFIG;

    public void setID_BULK_JOB(String ID_BULK_JOB) {
        this.ID_BULK_JOB = ID_BULK_JOB;
    }

    public void setCD_CONFIG(String CD_CONFIG) {
        this.CD_CONFIG = CD_CONFIG;
    }

    public void setVAL_CONFIG(String VAL_CONFIG) {
        this.VAL_CONFIG = VAL_CONFIG;
    }
}
