/*
 * Handles the message that finishes a storage index: it builds a StorageIndexFile from storage_id
 * and index_path, runs split, move, index and clear in that order, then calls complete and replies
 * SUCCESS.
 */
package org.ixrilix.keyword.storage.api;

import org.json.JSONObject;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.storage.StorageIndexFile;
import org.ixrilix.keyword.storage.StorageIndexManager;
import org.ixrilix.open.api.ApiMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexFile extends ApiMessage{
	private static final Logger logger = LoggerFactory.getLogger(IndexFile.class);
	
	@Override
	public void execute(String message) {
		StorageIndexFile storageIndexFile = null;
		
		try {
			JSONObject obj = new JSONObject(message);
			storageIndexFile = new StorageIndexFile(obj.getString("storage_id"), obj.getString("index_path"));
			storageIndexFile.split();
			storageIndexFile.move();
			storageIndexFile.index();
			storageIndexFile.clear();
			
			StorageIndexManager.getInstance().complete(storageIndexFile, false);
			
			sendMessage("SUCCESS");
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
			// Any failure calls complete with isError true, which only drops the runMap entry; its
			// own exception is logged separately so FAIL is still sent.
			try {
				StorageIndexManager.getInstance().complete(storageIndexFile, true);
			} catch (Exception ee) {
				logger.error(ExceptionUtil.getStackTrace(ee));
			}
			
			sendMessage("FAIL");
		}
	}
}
