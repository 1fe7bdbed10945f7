/*
 * Declares getter and setter pairs for a subtitle's language, type and link, all held as strings.
 */
package io.realm;

public interface LocalSubtitleRealmProxyInterface {
    public String realmGet$language();
    public void realmSet$language(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
}
