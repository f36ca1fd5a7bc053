/*
 * Holds a display name paired with a feed URL string; it implements Serializable so instances can
 * be written out with Java serialization, and setters let either value be replaced.
 */
package com.ixratia.freemusicbox;

import java.io.Serializable;

public class Country implements Serializable{
 
    String name, feedurl;
 
 
    public Country(String name, String feedurl) {
        this.name = name;
        this.feedurl = feedurl;
    }
 
 
    public String getFeed() {
        return feedurl;
    }
 
    public String getName() {
        return name;
    }
 
 
    public void setFeed(String feed) {
        this.feedurl = feed;
    }
 
    public void setName(String name) {
        this.name = name;
    }
}
