/*
 * Stand-in for the encoding settings of the old com.sun.image.codec.jpeg codec (see JPEGCodec):
 * only the quality, which JPEGImageEncoder passes to the javax.imageio writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
  float quality = 0.75f;

  /**
   * Quality from 0 to 1. The writer's own tables follow it, so the second argument changes
   * nothing here.
   */
  public void setQuality(float quality, boolean forceBaseline) {
    this.quality = quality;
  }
}
