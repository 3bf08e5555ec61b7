/*
 * Response wrapper whose payload is a list of CheckFavItemRecord entries.
 */
package com.lorvelia.android.api.model;

import java.util.List;

public class CheckFavItem extends BaseModel {
    public List<CheckFavItemRecord> payload;
}
