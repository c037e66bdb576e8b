/*
 * Handles the message that starts storage indexing by passing the JSON text to runIndex, replying
 * SUCCESS on true and FAIL already on false.
 */
package org.ixrilix.keyword.storage.api;

import org.json.JSONObject;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.storage.StorageIndexManager;
import org.ixrilix.open.api.ApiMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakeIndex extends ApiMessage {
	private static final Logger logger = LoggerFactory.getLogger(MakeIndex.class);

	@Override
	public void execute(String message) {
		try {
			StorageIndexManager storageIndexManager = StorageIndexManager.getInstance();
			if (storageIndexManager.runIndex(message) == true) {

				sendMessage("SUCCESS");
			} else {
				sendMessage("FAIL already");
			}
		} catch (Exception e) {

			// An exception may leave the storage registered in runMap, so error removes it to let
			// a later request run; the reply is FAIL followed by the stack trace.
			try {
				JSONObject param = new JSONObject(message);
				String storageId = param.getString("storage_id");
				StorageIndexManager storageIndexManager = StorageIndexManager.getInstance();
				storageIndexManager.error(storageId);
			} catch (Exception ee) {
				logger.error(ExceptionUtil.getStackTrace(ee));
			}

			sendMessage("FAIL" + ExceptionUtil.getStackTrace(e));
			logger.error(ExceptionUtil.getStackTrace(e));
		}
	}
}
