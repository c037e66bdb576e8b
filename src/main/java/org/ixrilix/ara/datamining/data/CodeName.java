/*
 * Mutable holder pairing a code string with a display name; both stay null until set.
 */
package org.ixrilix.ara.datamining.data;

/**
 * 코드와 이름
 */
public class CodeName {

    /**
     * Shared zero-length array that can be returned as an empty result without allocating a new
     * one.
     */
    public static final CodeName[] EMPTY_ARRAY = new CodeName[0];

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
