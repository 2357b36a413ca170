/*
 * A mutable pairing of a numeric uid with a user account string.
 */
package co.zalrador.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;
}
