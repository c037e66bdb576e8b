/*
 * Handles an API request by rebuilding the keyword-analysis search index and replying "SUCCESS",
 * or "FAIL" followed by the exception's stack trace.
 */
package org.ixrilix.keyword.api;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.open.api.ApiMessage;

public class Indexing extends ApiMessage {

    /**
     * @see ApiMessage#execute(String)
     */
    @Override
    public void execute(String in) {

        try {

            // 검색 인덱스 생성
            ServiceKeywordAnalysis.getInstance().getKeywordAnalysis().setIndex(null, null);

            communication.sendMessage("SUCCESS");

        } catch (Exception e) {

            // The stack trace is appended directly after "FAIL" with no separator.
            communication.sendMessage("FAIL" + ExceptionUtil.getStackTrace(e));
        }
    }
}
