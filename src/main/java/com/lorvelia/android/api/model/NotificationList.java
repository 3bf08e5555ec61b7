/*
 * Response wrapper whose payload is a list of notification content entries.
 */
package com.lorvelia.android.api.model;

import java.util.List;

public class NotificationList extends BaseModel {
    public List<NotificationContent> payload;
}
