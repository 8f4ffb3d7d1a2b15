/*
 * Plain holder that AdsService.load fills: the getters hand out the live lists, which load fills
 * in place, and the two id lists name offers of the offers list by their id.
 */
package com.ixneren.ads.lib;

import java.util.ArrayList;
import java.util.List;

/** The offers there are to show: all of them, those of the offer wall, and the full-screen ones. */
public class AvailableAds {
  private final List<Offer> offers = new ArrayList<>();
  private final List<String> offerwallOfferIds = new ArrayList<>();
  private final List<String> fullScreenOfferIds = new ArrayList<>();
  private String offerwallName;

  public List<Offer> getOffers() {
    return offers;
  }

  public boolean hasFullScreenOffers() {
    return !fullScreenOfferIds.isEmpty();
  }

  public boolean hasOfferWall() {
    return !offerwallOfferIds.isEmpty();
  }

  /**
   * A linear scan that returns the first offer with an equal id, so a duplicate id resolves to the
   * earliest offer; null when none matches.
   */
  public Offer getOfferById(String id) {
    for (Offer offer : offers) {
      if (offer.getId().equals(id)) {
        return offer;
      }
    }
    return null;
  }

  public List<String> getOfferwallOfferIds() {
    return offerwallOfferIds;
  }

  public List<String> getFullScreenOfferIds() {
    return fullScreenOfferIds;
  }

  public String getOfferwallName() {
    return offerwallName;
  }

  void setOfferwallName(String offerwallName) {
    this.offerwallName = offerwallName;
  }

  @Override
  public String toString() {
    return "AvailableAds{offers=" + offers + ", offerwall=" + offerwallName + " "
        + offerwallOfferIds + ", fullScreen=" + fullScreenOfferIds + '}';
  }
}
