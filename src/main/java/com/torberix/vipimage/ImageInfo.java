/*
 * Holds an image's path, size and index; index starts at 0.
 */
package com.torberix.vipimage;

//! 图片信息
public class ImageInfo {
  public int height;
  public int index;
  public String path;
  public int width;

  public ImageInfo() {
    super();
    this.index = 0;
  }
}
