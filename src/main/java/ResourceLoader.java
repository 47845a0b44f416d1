/*
 * Loads images from the application's resources or over HTTP, and reads text resources byte by
 * byte with an optional XOR mask. On failure it returns a blank image or whatever text was read,
 * instead of throwing. openResource, readLine and readRecords share one static input stream, so
 * each readLine carries on where the last read on that stream stopped. readRecords opens its own
 * stream before reading lines; readText opens, reads everything and closes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ResourceLoader {
  /**
   * Current resource stream, set by openResource and readRecords and read by readLine.
   */
  private static InputStream stream;

  /**
   * The name is taken from the resource root. An IOException, such as for a missing image, yields
   * ListMenu's blank image.
   */
  public static Image loadImage(final String fileName) {
    try {
      return Image.createImage("/" + fileName);
    } catch (final IOException e) {
      return ListMenu.getBlankImage();
    }
  }

  /**
   * Fetches an image over HTTP after changing the first gzip=1 in the address to gzip=0. A non-200
   * status is only logged and the body is still decoded. Any exception returns the blank image,
   * and the connection is closed in the finally block whenever it was opened.
   */
  public static Image downloadImage(String address) {
    int responseCode;
    Engine.log("TRYING TO DOWNLOAD IMAGE. URL: " + address);
    DataInputStream dis = null;
    HttpConnection connection = null;
    Image image = null;
    // request the image without gzip compression
    try {
      if (address.indexOf("gzip=1") != -1) {
        int pos = address.indexOf("gzip=1");
        address = address.substring(0, pos) + "gzip=0" + address.substring(pos + 6);
      }
      connection = (HttpConnection) Connector.open(address);
      if ((responseCode = connection.getResponseCode()) != HttpConnection.HTTP_OK) Engine.log("ERROR DURING IMAGE DOWNLOADING. CODE: " + responseCode);
      dis = connection.openDataInputStream();
      int length = (int) connection.getLength();
      Engine.log("IMAGE LENGTH: " + length);
      byte[] data = null;
      // With a known length the body is read in one call; with -1 it is copied one byte at a time
      // until the end of the stream.
      if (length != -1) {
        data = new byte[length];
        dis.readFully(data);
      } else {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int ch = 0;
        while ((ch = dis.read()) != -1)
          baos.write(ch);
        data = baos.toByteArray();
      }
      dis.close();
      image = Image.createImage(data, 0, data.length);
      Engine.collectGarbage();
      return image;
    } catch (Exception e) {
      Engine.log("IMAGE LOADING FAILED :-( " + e.toString());
      e.printStackTrace();
    } finally {
      try {
        connection.close();
      } catch (Exception e) {
      }
    }
    return ListMenu.getBlankImage();
  }

  public static void openResource(String fileName) {
    try {
      stream = FW.fw.getClass().getResourceAsStream("/" + fileName);
    } catch (Exception e) {
    }
  }

  private static void closeStream() {
    try {
      // try to close stream
      stream.close();
    } catch (Exception e) {
    }
  }

  /**
   * Reads from the shared stream, XORing each byte with the low 8 bits of xorSeed and casting it
   * straight to char with no charset decoding. With LFDetect, CR or LF ends the line, but line
   * breaks met before any character are skipped. Without it, the rest of the stream is read. End
   * of stream or an exception returns what was read so far, which may be empty.
   */
  public static String readLine(int xorSeed, boolean LFDetect) {
    StringBuffer data = new StringBuffer();
    try {
      byte[] buffer = new byte[2];
      boolean done = false;
      // line breaks before the first character are skipped
      while (!done) {
        int bytes = 0;
        while (!(((bytes = stream.read(buffer, 0, 1)) == 0) | (bytes == -1))) {
          buffer[0] = (byte) ((int) buffer[0] ^ xorSeed);
          if (LFDetect && ((buffer[0] == 10) | (buffer[0] == 13))) break;
          done = true;
          data.append((char) buffer[0]);
        }
        if (bytes == -1) break;
      }
    } catch (Exception e) {
      return data.toString();
    }
    System.gc();
    return data.toString();
  }

  /**
   * Skips initialRecord lines, then appends up to recordsToRead lines with no separators, stopping
   * early at a line equal to ###. For example, 2 and 3 skip two lines and join the next three.
   * With strCodec, each line passes through TextCodec.normalizeCodepage first. Exceptions are
   * swallowed and the text gathered so far is returned.
   */
  public static String readRecords(
      String fileName, int initialRecord, int recordsToRead, boolean strCodec, int xorSeed) {
    StringBuffer input = new StringBuffer();
    try {
      stream = FW.fw.getClass().getResourceAsStream("/" + fileName);
      // skip starting records
      for (int i = 0; i < initialRecord; i++) {
        ResourceLoader.readLine(xorSeed, true);
      }
      for (int i = 0; i < recordsToRead; i++) {
        StringBuffer line = new StringBuffer();
        line.append(ResourceLoader.readLine(xorSeed, true));
        if (line.toString().equals("###")) break;
        if (strCodec) {
          input.append(TextCodec.normalizeCodepage(line.toString()));
        } else {
          input.append(line.toString());
        }
      }
      stream.close();
    } catch (Exception e) {
    }
    return input.toString();
  }

  /**
   * Reads a whole resource as one string with no XOR and no line splitting, then drops the stream
   * reference.
   */
  public static String readText(String text) {
    StringBuffer input = new StringBuffer();
    try {
      ResourceLoader.openResource(text);
      input.append(ResourceLoader.readLine(0, false));
      ResourceLoader.closeStream();
    } catch (Exception e) {
      return Engine.textError;
    }
    stream = null;
    return input.toString();
  }

}
