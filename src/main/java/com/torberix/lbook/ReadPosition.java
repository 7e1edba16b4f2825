/*
 * A mutable holder for a position: an offset, a length and a title.
 */
package com.torberix.lbook;

public class ReadPosition {
    public long offset;
    public long length;
    public String title;
}
