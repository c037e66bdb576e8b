/*
 * Database row that records one storage's keyword index run: its server, index path, bulk job,
 * completion flag and start and end times. The storage id is the only primary key column.
 */
package org.ixrilix.keyword.storage;

import org.ixrilix.common.data.database.Table;
import org.ixrilix.common.data.database.annotation.Column;
import org.ixrilix.common.data.database.annotation.DateTime;
import org.ixrilix.common.data.database.annotation.FlagBoolean;
import org.ixrilix.common.data.database.annotation.PrimaryKey;

@Table(name = "TB_ARA_STORAGE_KEYWORD_ANAL")
public class StorageIndex {

	@PrimaryKey(seq = 1)
	@Column(name = "ID_STORAGE")
	String storageId;

	@Column(name = "CD_SERVER")
	String serverCode;

	@Column(name = "PATH_INDEX")
	String path;

	@Column(name = "ID_BULK_JOB")
	String jobId;

	@FlagBoolean
	@Column(name = "FG_COMPLETE")
	boolean isComplete = false;

	@DateTime
	@Column(name = "DT_START")
	long startTime;

	/**
	 * endTime is a boxed Long, so it can be null, unlike the primitive startTime.
	 */
	@DateTime
	@Column(name = "DT_END")
	Long endTime;

}
