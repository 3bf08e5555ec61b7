/*
 * Holds one notification as a sent date-time string and a detail string.
 */
package com.lorvelia.android.api.model;

public class NotificationContent {
    public String SentDateTime ;
    public String NotificationDetail ;
}
