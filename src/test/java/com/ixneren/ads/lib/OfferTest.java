/*
 * Checks how Offer turns an id into its click URL: a leading dot is prefixed with com.ixneren, a
 * link passes through unchanged, and a full package becomes a store link.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OfferTest {
  @Test
  public void clickUrlForShortIdLinkAndPackage() {
    assertEquals("market://details?id=com.ixneren.photo", new Offer(".photo").getClickUrl());
    assertEquals("http://example.com/x", new Offer("http://example.com/x").getClickUrl());
    assertEquals("market://details?id=org.some.app", new Offer("org.some.app").getClickUrl());
  }
}
