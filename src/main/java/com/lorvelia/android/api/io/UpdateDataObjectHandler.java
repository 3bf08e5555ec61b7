/*
 * Replaces the app's cached reference tables with the contents of one server update payload, in a
 * single content-provider batch. parse first appends a delete for each table. It then asks one
 * small inner handler per payload section to turn that section's records into insert operations,
 * appends them in a fixed order, and hands the whole list to the provider in one applyBatch call.
 * The payload's timestamp is saved to preferences only after that call returns. Any exception
 * inside that sequence, including one caused by a null section, is caught and reported as a false
 * result. The handlers keep no state and each returns a fresh list, so the order in which parse
 * appends their output decides the order in which rows are inserted.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.AboutUsRecord;
import com.lorvelia.android.api.model.ContactUsRecord;
import com.lorvelia.android.api.model.CopyrightRecord;
import com.lorvelia.android.api.model.DisclaimerRecord;
import com.lorvelia.android.api.model.FacebookURLRecord;
import com.lorvelia.android.api.model.GlobalScorePointExpirationRecord;
import com.lorvelia.android.api.model.HotlineNumberRecord;
import com.lorvelia.android.api.model.MainMenuListRecord;
import com.lorvelia.android.api.model.PrivacyStatementRecord;
import com.lorvelia.android.api.model.ScrollableBannerInfoRecord;
import com.lorvelia.android.api.model.ServiceCentreCategoryInfoRecord;
import com.lorvelia.android.api.model.ServiceCentreListRecord;
import com.lorvelia.android.api.model.SubAppListRecord;
import com.lorvelia.android.api.model.UpdateData;
import com.lorvelia.android.api.model.UpdateDataContent;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one payload for one parse call. The instance keeps no result, so the boolean returned by
 * parse is the only signal of success or failure.
 */
public class UpdateDataObjectHandler {
	/**
	 * Used only to reach the ContentResolver in parse.
	 */
	private Context mContext;
	/**
	 * Response wrapper. Its isSuccess flag gates parse, and its payload supplies every section
	 * read there.
	 */
	private UpdateData mUpdateData;

	/**
	 * Stores both references without checks. A null context or null update data is dereferenced in
	 * parse before the try block, so that NullPointerException reaches the caller instead of
	 * becoming a false result.
	 */
	public UpdateDataObjectHandler(Context context, UpdateData updateData) {
		mContext = context;
		mUpdateData = updateData;
	}

	/**
	 * Parses the update data.
	 */
	public boolean parse() {
		// A response flagged unsuccessful returns false before any operation is built, so the
		// stored tables and the update stamp stay as they were.
		if (!mUpdateData.isSuccess) {
			return false;
		}

		// Set only in the catch block; the method returns its negation.
		boolean hasError = false;
		// Obtained outside the try, so a failure here is not turned into a false result.
		final ContentResolver resolver = mContext.getContentResolver();
		// Collects deletes first and inserts after them. applyBatch runs operations in list order,
		// so old rows are removed before the new ones are added.
		ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

		// payload may be null. The first section read inside the try then throws and is caught,
		// giving false with nothing applied to the provider.
		final UpdateDataContent content = mUpdateData.payload;

		try {
			// Must come first, because deletes appended after the inserts would remove the freshly
			// inserted rows in the same batch. The method adds to this same list and returns it,
			// so its return value is ignored here.
			TruncateAllTables(batchOperations);

			// Each handler builds its own list of inserts, which is appended here in this fixed
			// order. A null section list makes its handler throw before applyBatch is reached. For
			// example, if SubAppListResult is null, the main-menu inserts already built are
			// discarded and no delete or insert reaches the provider.
			batchOperations.addAll(new MainMenuListHandler().parse(content.MainMenuListResult));
			batchOperations.addAll(new SubAppListHandler().parse(content.SubAppListResult));
			batchOperations.addAll(new ScrollableBannerInfoHandler().parse(content.ScrollableBannerInfoResult));
			// GlobalScorePointExpiration and ServiceCentreCategoryInfo are read from payload
			// fields without the Result suffix that the other sections use.
			batchOperations.addAll(new GlobalScorePointExpirationHandler().parse(content.GlobalScorePointExpiration));
			batchOperations.addAll(new ServiceCentreListHandler().parse(content.ServiceCentreListResult));
			// The Facebook URL and hotline number sections are single records, not lists. Each
			// yields exactly one insert.
			batchOperations.addAll(new FacebookURLHandler().parse(content.FacebookURLResult));
			batchOperations.addAll(new HotlineNumberHandler().parse(content.HotlineNumberResult));
			batchOperations.addAll(new AboutUsHandler().parse(content.AboutUsResult));
			batchOperations.addAll(new PrivacyStatementHandler().parse(content.PrivacyStatementResult));
			batchOperations.addAll(new CopyrightHandler().parse(content.CopyrightResult));
			batchOperations.addAll(new DisclaimerHandler().parse(content.DisclaimerResult));
			batchOperations.addAll(new ContactUsHandler().parse(content.ContactUsResult));
			batchOperations.addAll(new ServiceCentreCategoryInfoHandler().parse(content.ServiceCentreCategoryInfo));

			// All deletes and inserts go to the provider under this authority in one call. An
			// OperationApplicationException or RemoteException from it lands in the catch below
			// and skips the stamp update.
			resolver.applyBatch("com.lorvelia.android.provider.TwghProvider", batchOperations);
			// The update stamp is stored only once the tables hold this payload.
			AppPref.setLastUpdateDataStamp(content.LatestUpdateTimeStamp);
		} catch (Exception e) {
			// Every failure collapses into this flag: a null section, building an operation, or
			// applying the batch. The exception is only printed, so callers see just false.
			hasError = true;
			e.printStackTrace();
		}

		// True only when the batch was applied and the stamp was stored.
		return !hasError;
	}

	/**
	 * Appends one delete per table to the caller's list and returns that same list. Each delete
	 * carries no selection or arguments. There are fourteen deletes: thirteen for the tables that
	 * parse refills, plus CmRecordList. No handler here inserts into CmRecordList, so each update
	 * batch deletes from it and adds nothing back.
	 */
	private ArrayList<ContentProviderOperation> TruncateAllTables(
			ArrayList<ContentProviderOperation> batchOperations) {
		// delete old data
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.MainMenuListRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.SubAppListRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.ScrollableBannerInfoRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.GlobalScorePointExpirationRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.ServiceCentreListRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.FacebookURLRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.HotlineNumberRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.AboutUsRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.PrivacyStatementRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.CopyrightRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.DisclaimerRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.ContactUsRecord.CONTENT_URI).build());
		batchOperations.add(ContentProviderOperation.newDelete(TwghContent.ServiceCentreCategoryInfoRecord.CONTENT_URI).build());
        batchOperations.add(ContentProviderOperation.newDelete(TwghContent.CmRecordList.CONTENT_URI).build());

		return batchOperations;
	}

	/**
	 * Turns each main-menu record into one insert, keeping list order. An empty list gives no
	 * inserts, so that table receives no new rows in this batch.
	 */
	private class MainMenuListHandler {
		public ArrayList<ContentProviderOperation> parse(List<MainMenuListRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			// The size is read once into l. A null list throws here, and parse catches it, which
			// fails the whole update.
			for (int i = 0, l = list.size(); i < l; i++) {
				parseMainMenuListRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		/**
		 * Writes thirteen columns. Ten come from the record; three are fixed values written here
		 * instead of taken from the payload.
		 */
		private void parseMainMenuListRecord(MainMenuListRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.MainMenuListRecord.CONTENT_URI);

			builder.withValue(TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ID.getName(), item.MainMenuID);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_EN.getName(), item.MainMenuItem_EN);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_TC.getName(), item.MainMenuItem_TC);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_SC.getName(), item.MainMenuItem_SC);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.ICON_LINK.getName(), item.IconLink);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_TC.getName(), item.ReDirectURL_TC);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_SC.getName(), item.ReDirectURL_SC);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_EN.getName(), item.ReDirectURL_EN);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.MENU_TYPE.getName(), item.MenuType);
			// Every server-supplied menu row gets the same three fixed values: this expiry date
			// string, an empty sub-menu id, and IS_CUSTOM false. For example, a record with
			// MainMenuID 5 and IsDefault true is stored with those three constants beside its own
			// ten values.
			builder.withValue(TwghContent.MainMenuListRecord.Columns.EXPIRY_DATE.getName(), "2099-12-30");
			builder.withValue(TwghContent.MainMenuListRecord.Columns.SUB_MENU_ID.getName(), "");
			builder.withValue(TwghContent.MainMenuListRecord.Columns.IS_CUSTOM.getName(), false);
			builder.withValue(TwghContent.MainMenuListRecord.Columns.IS_DEFAULT.getName(), item.IsDefault);

			batchOperations.add(builder.build());
		}
	}

	/**
	 * One insert per sub-app record in list order. All nine columns are copied straight from the
	 * record, with no defaults or conversion.
	 */
	private class SubAppListHandler {
		public ArrayList<ContentProviderOperation> parse(List<SubAppListRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseSubAppListRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseSubAppListRecord(SubAppListRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TwghContent.SubAppListRecord.CONTENT_URI);

			builder.withValue(TwghContent.SubAppListRecord.Columns.APP_ID.getName(), item.AppID);
			builder.withValue(TwghContent.SubAppListRecord.Columns.APP_NAME_EN.getName(), item.AppName_EN);
			builder.withValue(TwghContent.SubAppListRecord.Columns.APP_NAME_TC.getName(), item.AppName_TC);
			builder.withValue(TwghContent.SubAppListRecord.Columns.APP_NAME_SC.getName(), item.AppName_SC);
			// The iOS link and identifier are stored alongside the Android pair; this handler
			// filters neither.
			builder.withValue(TwghContent.SubAppListRecord.Columns.IOSLINK.getName(), item.IOSLink);
			builder.withValue(TwghContent.SubAppListRecord.Columns.IOSIDENTIFIER.getName(), item.IOSIdentifier);
			builder.withValue(TwghContent.SubAppListRecord.Columns.ANDROID_LINK.getName(), item.AndroidLink);
			builder.withValue(TwghContent.SubAppListRecord.Columns.ANDROID_IDENTIFIER.getName(), item.AndroidIdentifier);
			builder.withValue(TwghContent.SubAppListRecord.Columns.APP_ICON_LINK.getName(), item.AppIconLink);

			batchOperations.add(builder.build());
		}
	}

	/**
	 * One insert per banner record, with ten columns all copied from the record.
	 */
	private class ScrollableBannerInfoHandler {
		public ArrayList<ContentProviderOperation> parse(List<ScrollableBannerInfoRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseScrollableBannerInfoRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseScrollableBannerInfoRecord(ScrollableBannerInfoRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.ScrollableBannerInfoRecord.CONTENT_URI);

			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.SCROLLABLE_BANNER_ID.getName(), item.ScrollableBannerID);
			// IS_URL is copied as given. URL and ArticleID are both stored regardless of its
			// value; choosing between them is left to readers of the table.
			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.IS_URL.getName(), item.isURL);
			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.URL.getName(), item.URL);
			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.ARTICLE_ID.getName(), item.ArticleID);
			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.SCROLLABLE_BANNER_LINK.getName(), item.ScrollableBannerLink);

			// The record's unsuffixed URL field fills the URL column, while URL_EN and URL_SC are
			// written separately. No URL_TC column is set here.
			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.URL_EN.getName(), item.URL_EN);
			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.URL_SC.getName(), item.URL_SC);

			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.TITLE_TC.getName(), item.Title_TC);

			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.TITLE_EN.getName(), item.Title_EN);

			builder.withValue(TwghContent.ScrollableBannerInfoRecord.Columns.TITLE_SC.getName(), item.Title_SC);
			batchOperations.add(builder.build());
		}
	}

	/**
	 * Each record yields one row with two columns, the id and the expiry date. Both are copied
	 * unchanged, so the date is stored in whatever form the payload carries.
	 */
	private class GlobalScorePointExpirationHandler {
		public ArrayList<ContentProviderOperation> parse(List<GlobalScorePointExpirationRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseGlobalScorePointExpirationRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseGlobalScorePointExpirationRecord(GlobalScorePointExpirationRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.GlobalScorePointExpirationRecord.CONTENT_URI);

			builder.withValue(TwghContent.GlobalScorePointExpirationRecord.Columns.EXPIRY_DATE_ID.getName(), item.ExpiryDateID);
			builder.withValue(TwghContent.GlobalScorePointExpirationRecord.Columns.EXPIRY_DATE.getName(), item.ExpiryDate);

			batchOperations.add(builder.build());
		}
	}

	/**
	 * One insert per service centre, with twenty-two columns copied unchanged. They cover
	 * three-language names, addresses, descriptions and keywords, plus phone and fax numbers,
	 * service hours, coordinates, a hotline flag and category ids.
	 */
	private class ServiceCentreListHandler {
		public ArrayList<ContentProviderOperation> parse(List<ServiceCentreListRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseServiceCentreListRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseServiceCentreListRecord(ServiceCentreListRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.ServiceCentreListRecord.CONTENT_URI);

			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.IS_HOTLINE.getName(), item.IsHotline);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_ID.getName(), item.CentreHotlineID);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName(), item.CentreHotlineName_EN);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName(), item.CentreHotlineName_TC);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName(), item.CentreHotlineName_SC);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.ADDRESS_EN.getName(), item.Address_EN);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.ADDRESS_TC.getName(), item.Address_TC);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.ADDRESS_SC.getName(), item.Address_SC);
			// CATEGORY_ID and SUB_CATEGORY_ID share field names with the category table written by
			// ServiceCentreCategoryInfoHandler. Nothing here checks that a matching category row
			// exists in the same payload.
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.CATEGORY_ID.getName(), item.CategoryID);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.SERVICE_HOUR.getName(), item.ServiceHour);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.PHONE1.getName(), item.Phone1);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.PHONE2.getName(), item.Phone2);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.FAX.getName(), item.Fax);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.DESCRIPTION_EN.getName(), item.Description_EN);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.DESCRIPTION_TC.getName(), item.Description_TC);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.DESCRIPTION_SC.getName(), item.Description_SC);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.KEYWORD_EN.getName(), item.Keyword_EN);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.KEYWORD_TC.getName(), item.Keyword_TC);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.KEYWORD_SC.getName(), item.Keyword_SC);
			// Latitude and longitude pass through with whatever type the record declares. There is
			// no parsing or range check here.
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.LATITUDE.getName(), item.Latitude);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.LONGITUDE.getName(), item.Longitude);
			builder.withValue(TwghContent.ServiceCentreListRecord.Columns.SUB_CATEGORY_ID.getName(), item.SubCategoryID);

			batchOperations.add(builder.build());
		}
	}

	/**
	 * Takes a single record rather than a list and always returns a one-element list, so the table
	 * receives exactly one row per update. A null record throws and fails the whole parse.
	 */
	private class FacebookURLHandler {
		public ArrayList<ContentProviderOperation> parse(FacebookURLRecord item) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.FacebookURLRecord.CONTENT_URI);

			builder.withValue(TwghContent.FacebookURLRecord.Columns.FACEBOOK_URL.getName(), item.FacebookURL);
			batchOperations.add(builder.build());

			return batchOperations;
		}
	}

	/**
	 * Same single-record shape as the Facebook handler: one row, one column, per update. A null
	 * HotlineNumberResult fails the whole parse.
	 */
	private class HotlineNumberHandler {
		public ArrayList<ContentProviderOperation> parse(HotlineNumberRecord item) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.HotlineNumberRecord.CONTENT_URI);

			builder.withValue(TwghContent.HotlineNumberRecord.Columns.HOTLINE_NUMBER.getName(), item.HotlineNumber);
			batchOperations.add(builder.build());

			return batchOperations;
		}
	}

	/**
	 * One insert per record, carrying the three language versions of the text. A list of two
	 * records gives two rows, inserted in list order.
	 */
	private class AboutUsHandler {
		public ArrayList<ContentProviderOperation> parse(List<AboutUsRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseAboutUsRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseAboutUsRecord(AboutUsRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.AboutUsRecord.CONTENT_URI);

			builder.withValue(TwghContent.AboutUsRecord.Columns.ABOUT_US_EN.getName(), item.AboutUs_EN);
			builder.withValue(TwghContent.AboutUsRecord.Columns.ABOUT_US_TC.getName(), item.AboutUs_TC);
			builder.withValue(TwghContent.AboutUsRecord.Columns.ABOUT_US_SC.getName(), item.AboutUs_SC);
			batchOperations.add(builder.build());
		}
	}

	/**
	 * Same shape as the about-us handler, for privacy statement text. An empty list leaves this
	 * table with no new rows after the batch.
	 */
	private class PrivacyStatementHandler {
		public ArrayList<ContentProviderOperation> parse(List<PrivacyStatementRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parsePrivacyStatementRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parsePrivacyStatementRecord(PrivacyStatementRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.PrivacyStatementRecord.CONTENT_URI);

			builder.withValue(TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_EN.getName(), item.PrivacyStatement_EN);
			builder.withValue(TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_TC.getName(), item.PrivacyStatement_TC);
			builder.withValue(TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_SC.getName(), item.PrivacyStatement_SC);
			batchOperations.add(builder.build());
		}
	}

	private class CopyrightHandler {
		public ArrayList<ContentProviderOperation> parse(List<CopyrightRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseCopyrightRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseCopyrightRecord(CopyrightRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.CopyrightRecord.CONTENT_URI);

			builder.withValue(TwghContent.CopyrightRecord.Columns.COPYRIGHT_EN.getName(), item.Copyright_EN);
			builder.withValue(TwghContent.CopyrightRecord.Columns.COPYRIGHT_TC.getName(), item.Copyright_TC);
			builder.withValue(TwghContent.CopyrightRecord.Columns.COPYRIGHT_SC.getName(), item.Copyright_SC);
			batchOperations.add(builder.build());
		}
	}

	/**
	 * One row per disclaimer record with its three language texts.
	 */
	private class DisclaimerHandler {
		public ArrayList<ContentProviderOperation> parse(List<DisclaimerRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseDisclaimerRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseDisclaimerRecord(DisclaimerRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.DisclaimerRecord.CONTENT_URI);

			// The columns are set in the order EN, SC, TC, unlike the sibling handlers. This has
			// no effect, because values are keyed by column name, not position.
			builder.withValue(TwghContent.DisclaimerRecord.Columns.DISCLAIMER_EN.getName(), item.Disclaimer_EN);
			builder.withValue(TwghContent.DisclaimerRecord.Columns.DISCLAIMER_SC.getName(), item.Disclaimer_SC);
			builder.withValue(TwghContent.DisclaimerRecord.Columns.DISCLAIMER_TC.getName(), item.Disclaimer_TC);
			batchOperations.add(builder.build());
		}
	}

	/**
	 * One row per contact-us record, with its three language texts copied unchanged.
	 */
	private class ContactUsHandler {
		public ArrayList<ContentProviderOperation> parse(List<ContactUsRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseContactUsRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseContactUsRecord(ContactUsRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.ContactUsRecord.CONTENT_URI);

			builder.withValue(TwghContent.ContactUsRecord.Columns.CONTACT_US_EN.getName(), item.ContactUs_EN);
			builder.withValue(TwghContent.ContactUsRecord.Columns.CONTACT_US_TC.getName(), item.ContactUs_TC);
			builder.withValue(TwghContent.ContactUsRecord.Columns.CONTACT_US_SC.getName(), item.ContactUs_SC);
			batchOperations.add(builder.build());
		}
	}

	/**
	 * Each row pairs a category id and its three names with a sub-category id, its three names and
	 * an order value. Nothing here merges or deduplicates categories, so repeated category values
	 * in the payload become repeated rows.
	 */
	private class ServiceCentreCategoryInfoHandler {
		public ArrayList<ContentProviderOperation> parse(List<ServiceCentreCategoryInfoRecord> list) throws IOException {
			final ArrayList<ContentProviderOperation> batchOperations = Lists.newArrayList();

			for (int i = 0, l = list.size(); i < l; i++) {
				parseServiceCentreCategoryInfoRecord(list.get(i), batchOperations);
			}

			return batchOperations;
		}

		private void parseServiceCentreCategoryInfoRecord(ServiceCentreCategoryInfoRecord item, ArrayList<ContentProviderOperation> batchOperations) {
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.ServiceCentreCategoryInfoRecord.CONTENT_URI);

			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_ID.getName(), item.CategoryID);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_NAME_EN.getName(), item.CategoryName_EN);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_NAME_SC.getName(), item.CategoryName_SC);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_NAME_TC.getName(), item.CategoryName_TC);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_ID.getName(), item.SubCategoryID);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_NAME_EN.getName(), item.SubCategoryName_EN);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_NAME_SC.getName(), item.SubCategoryName_SC);
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_NAME_TC.getName(), item.SubCategoryName_TC);
			// SUB_CATEGORY_ORDER is stored as given. This handler does not sort, so insertion
			// order follows the payload list, not this value.
			builder.withValue(TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_ORDER.getName(), item.SubCategoryOrder);
			
			batchOperations.add(builder.build());
		}
	}

}
