/*
 * Reads files made of a fixed 32-byte checksum header followed by a payload. verifyChecksum reads
 * the header, hashes the remaining bytes with FileUtil.computeChecksum, and compares the two
 * strings ignoring case. It throws ChecksumException on a mismatch. openPastHeader instead returns
 * a stream already positioned at the payload. Each method opens the file on its own, so the two
 * can be called in any order.
 */
package com.ixneren.common.checksummedfile;

import com.ixneren.common.FileUtil;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

public class ChecksummedFile {
  /**
   * File header format.
   * Line 1: checksum (32 bytes)
   */
  private static class Header {
    private String checksum;
    
    Header(String checksum) {
      this.checksum = checksum;
    }
    
    /**
     * readFully throws EOFException if the file holds fewer than 32 bytes; the bytes are decoded
     * with the platform default charset.
     */
    static Header readHeader(DataInputStream dis) 
        throws IOException {
      byte[] checksum = new byte[32];
      
      dis.readFully(checksum);
      
      return new Header(new String(checksum));
    }

    String getChecksum() {
      return checksum;
    }
  }
  
  private String filePath;
  
  /**
   * This evaluates to 32, the length of a checksum string built from 32 NUL chars.
   */
  private static final int HEADER_SIZE = new Header(new String(new char[32])).getChecksum().length();
  
  public ChecksummedFile(String filePath) {
    this.filePath = filePath;
  }
  
  public InputStream openPastHeader() throws IOException {
    FileInputStream fis = new FileInputStream(filePath);
    // Skips the header one byte at a time; the caller owns the returned stream and must close it.
    for (int i=0; i<HEADER_SIZE; i++) {
      fis.read();
    }
    return fis;
  }
  
  public void verifyChecksum() throws IOException, NoSuchAlgorithmException {
    FileInputStream fileIs = new FileInputStream(filePath);
    DataInputStream dis = new DataInputStream(fileIs);
    
    try {
      Header header = Header.readHeader(dis);
      
      String headerChecksum = header.getChecksum();
      String calculatedChecksum = FileUtil.computeChecksum(dis); 

      // A mismatch surfaces as an IOException subclass, so callers that catch only IOException
      // also catch it.
      if (!headerChecksum.equalsIgnoreCase(calculatedChecksum)) {
        throw new ChecksumException(headerChecksum, calculatedChecksum);
      }
    } finally {
      // Closing the DataInputStream also closes the underlying FileInputStream; an error while
      // closing is ignored so it cannot replace a ChecksumException.
      try {
        dis.close();
      } catch (IOException e) {
      }
    }
  }
  
  public static class ChecksumException extends IOException {
    public ChecksumException(String expected, String actual) {
      super("Checksum mismatch. Expected [" + expected + "]. Actual [" + actual + "].");
    }
  }
}
