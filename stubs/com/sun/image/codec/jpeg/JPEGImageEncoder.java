/*
 * Stand-in for the encoder of the old com.sun.image.codec.jpeg codec (see JPEGCodec): writes the
 * image as a JPEG through the JDK's javax.imageio writer, with the quality that was set.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
  OutputStream out;

  JPEGImageEncoder(OutputStream out) {
    this.out = out;
  }

  public void encode(BufferedImage bi, JPEGEncodeParam jep) throws IOException {
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam iwp = writer.getDefaultWriteParam();
    iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    iwp.setCompressionQuality(jep.quality);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    writer.setOutput(ios);
    writer.write(null, new IIOImage(bi, null, null), iwp);
    ios.flush();
    writer.dispose();
  }
}
