/*
 * Column slice of a block: startX and width are in block columns.
 */
package com.torberix.vipimage;

public class ImageSegment {
  public ImageBlock block;
  public int startX;
  public int width;
}
