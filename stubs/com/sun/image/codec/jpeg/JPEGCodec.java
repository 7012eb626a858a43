/*
 * Stand-in for the JPEG codec that old JDKs shipped as com.sun.image.codec.jpeg, which current
 * JDKs and the registries lack. It holds only the members StripChartJPEG calls and hands the work
 * on to the JDK's javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

  public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
    return new JPEGEncodeParam();
  }

  public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
    return new JPEGImageEncoder(out);
  }
}
