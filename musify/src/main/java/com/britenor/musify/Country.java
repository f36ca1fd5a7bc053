/*
 * Holds a country's display name and a feed URL string with getters and setters; being
 * Serializable, it can be carried in Intent extras or Bundles.
 */
package com.britenor.musify;

import java.io.Serializable;

public class Country implements Serializable {
  String name;
  String feedurl;
 
  public Country(String name, String feedurl){
    this.name=name;
    this.feedurl=feedurl;
  }

  public String getFeed(){
    return feedurl;
  }

  public String getName(){
    return name;
  }

  public void setFeed(String feed){
    this.feedurl=feed;
  }

  public void setName(String name){
    this.name=name;
  }
}
