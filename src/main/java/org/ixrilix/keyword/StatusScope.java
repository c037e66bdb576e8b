/*
 * Enumerates the scopes FULL, TITLE and BODY, with no behavior attached.
 */
package org.ixrilix.keyword;

public enum StatusScope {
    FULL,
    TITLE,
    BODY
}
