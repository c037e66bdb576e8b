/*
 * Creates the keyword analysis service at startup, but only when the configured keyword engine
 * code equals the running engine's code or the keyword service flag is true.
 */
package org.ixrilix.keyword;

import org.ixrilix.IxrilixInitializer;
import org.ixrilix.common.annotation.Priority;
import org.ixrilix.common.config.Config;
import org.ixrilix.engine.IxrilixEngine;

@Priority(seq = 0x7FFFFFF5)
public class KeywordInitializer implements IxrilixInitializer {
    @Override
    public void init() {
        String keywordEngineCode = Config.getConfig(KeywordConfig.ENGINE_CODE.key());

        IxrilixEngine ixrilixEngine = IxrilixEngine.getInstance();

        if((ixrilixEngine != null && keywordEngineCode != null && keywordEngineCode.equals(ixrilixEngine.getCode()))
                || Config.getBoolean(KeywordConfig.SERVICE_FLAG.key(), (Boolean) KeywordConfig.SERVICE_FLAG.defaultValue())) {
            // The call is made only to force creation of the singleton, whose constructor performs
            // all setup; later calls return the same instance.
            ServiceKeywordAnalysis.getInstance();
        }
    }
}
