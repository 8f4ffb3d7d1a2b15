/*
 * Tests two shared helpers. ChecksummedFile checks a file whose text starts with a checksum of the
 * rest and reads the body past it. OneTimeSignal lets one thread wait until another signals it.
 */
package com.ixneren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixneren.common.checksummedfile.ChecksummedFile;
import com.ixneren.common.concurrent.OneTimeSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CommonHelpersTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Builds a file as checksum then body, with the checksum in upper case, which verifyChecksum
   * must still accept.
   */
  private File writeChecksummed(String body) throws Exception {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    String checksum = FileUtil.computeChecksum(new ByteArrayInputStream(bytes));
    File file = folder.newFile();
    Files.write(file.toPath(), (checksum.toUpperCase() + body).getBytes(StandardCharsets.UTF_8));
    return file;
  }

  @Test
  public void checksummedFileVerifiesAndReadsPastHeader() throws Exception {
    // The header is the checksum text, and openPastHeader must return just "payload".
    File file = writeChecksummed("payload");
    ChecksummedFile checksummed = new ChecksummedFile(file.getPath());
    checksummed.verifyChecksum();
    try (InputStream in = checksummed.openPastHeader()) {
      assertEquals("payload", new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
  }

  @Test
  public void changedChecksummedFileThrows() throws Exception {
    File file = writeChecksummed("payload");
    // Appending one byte after the write makes the body no longer match its header.
    Files.write(file.toPath(), "!".getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
    try {
      new ChecksummedFile(file.getPath()).verifyChecksum();
      // Reached only if no ChecksumException was thrown.
      fail("a changed file must not verify");
    } catch (ChecksummedFile.ChecksumException expected) {
    }
  }

  @Test
  public void oneTimeSignalReleasesWaiterOnceSignalled() throws Exception {
    OneTimeSignal signal = new OneTimeSignal();
    // The signal may come before or while the test waits; either way await returns and the flag
    // reads true.
    new Thread(signal::signal).start();
    signal.await();
    assertTrue(signal.isSignaled());
  }
}
