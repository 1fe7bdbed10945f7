/*
 * Declares getter and setter pairs for four fields: the id, title and link strings and a boolean
 * cachable flag.
 */
package io.realm;

public interface LocalChannelRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public boolean realmGet$cachable();
    public void realmSet$cachable(boolean value);
    public String realmGet$link();
    public void realmSet$link(String value);
}
