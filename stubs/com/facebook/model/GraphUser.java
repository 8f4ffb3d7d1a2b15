// Stand-in for the Facebook SDK 3 GraphUser, a sign-in service that can't run here: one entry of
// the "data" of /me/friends.
package com.facebook.model;

public class GraphUser {
  private final String id;
  private final String name;

  public GraphUser(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  /** The text of its row in the picker. */
  @Override
  public String toString() {
    return name;
  }
}
