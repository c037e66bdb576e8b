/*
 * Handles an API request by running a full reindex and replying "SUCCESS", or "FAIL" followed by
 * the stack trace.
 */
package org.ixrilix.keyword.api;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.open.api.ApiMessage;

public class ReIndex extends ApiMessage {

    /**
     * @see ApiMessage#execute(String)
     */
    @Override
    public void execute(String in) {

        try {

            // Fully qualified because this API class has the same simple name as the index-package
            // class.
            org.ixrilix.keyword.index.ReIndex.getInstance().index();

            communication.sendMessage("SUCCESS");

        } catch (Exception e) {

            communication.sendMessage("FAIL" + ExceptionUtil.getStackTrace(e));
        }
    }
}
