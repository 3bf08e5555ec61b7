/*
 * Groups the sections delivered in one update, from text pages and menus to banners, expiry dates,
 * service centres, categories and apps.
 */
package com.lorvelia.android.api.model;

import java.util.List;

public class UpdateDataContent {
    public List<DisclaimerRecord> DisclaimerResult;
    public List<AboutUsRecord> AboutUsResult;
    public List<PrivacyStatementRecord> PrivacyStatementResult;
    public List<CopyrightRecord> CopyrightResult;
    public List<ContactUsRecord> ContactUsResult;
    /**
     * The hotline number and Facebook URL are single records, while every other section is a list
     * and may hold any number of entries.
     */
    public HotlineNumberRecord HotlineNumberResult;
    public FacebookURLRecord FacebookURLResult;
    public List<MainMenuListRecord> MainMenuListResult;
    public List<ScrollableBannerInfoRecord> ScrollableBannerInfoResult;
    public List<GlobalScorePointExpirationRecord> GlobalScorePointExpiration;
    public List<ServiceCentreListRecord> ServiceCentreListResult;
    public List<ServiceCentreCategoryInfoRecord> ServiceCentreCategoryInfo;
    public List<SubAppListRecord> SubAppListResult;
    /**
     * The latest update timestamp is a plain string and is not parsed here.
     */
    public String LatestUpdateTimeStamp;
}
