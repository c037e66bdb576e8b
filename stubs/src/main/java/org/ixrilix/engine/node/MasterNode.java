package org.ixrilix.engine.node;

import org.ixrilix.engine.IxrilixEngine;

/**
 * Stand-in for the cluster master lookup: this engine is the master, unless another code is set,
 * as when another engine of the cluster holds the bulk jobs.
 */
public class MasterNode {

    private static String masterEngineCode = null;

    public static String getMasterEngineCode() {
        return masterEngineCode == null ? IxrilixEngine.getInstance().getCode() : masterEngineCode;
    }

    public static void setMasterEngineCode(String engineCode) {
        masterEngineCode = engineCode;
    }
}
