package com.norvarel.game.words.request.model;

/**
 * A resource the server hands the user's session.
 */
public class ResourceInfo {

  public String value;
}
