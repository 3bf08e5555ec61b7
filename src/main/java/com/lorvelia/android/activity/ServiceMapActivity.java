/*
 * Shows service centres as markers on a map and lets the user open a centre's detail screen or a
 * list of the shown centres. The activity adds a map fragment, and once the map is ready it limits
 * the camera, turns on location when allowed, and restarts a cursor loader whose query is built
 * from intent extras: either one record id, or a list of category ids plus an optional keyword.
 * Each loaded cursor goes to a background task that turns rows into markers, hands them one by one
 * to the main thread, stores their ids, and finally fits the camera to them. Tapping an info
 * window runs a second task that finds the centre again by its shown name and address and opens
 * the detail screen.
 */
package com.lorvelia.android.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.fragment.CustomMapFragment;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The loader is only started from onMapReady, so the two callback sets run in that order and
 * marker code can rely on the map.
 */
public class ServiceMapActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, OnMapReadyCallback {
	/**
	 * Set in onCreate and used by onMapReady for its permission checks.
	 */
	Context context;
	/**
	 * When this int extra is present (not -1), only that record is loaded; otherwise
	 * EXTRA_CATE_IDS must hold an ArrayList of category id strings, and EXTRA_KEYWORD is an
	 * optional filter.
	 */
	public static final String EXTRA_RECORD_ID = "EXTRA_RECORD_ID";
	public static final String EXTRA_CATE_IDS = "EXTRA_CATE_IDS";
	public static final String EXTRA_KEYWORD = "EXTRA_KEYWORD";
	/**
	 * Kept so a newer cursor or a loader reset can cancel the running task.
	 */
	private UpdateMarkersTask mUpdateMarkersTask;
	/**
	 * Record ids of the rows turned into markers, filled by UpdateMarkersTask and passed to the
	 * list screen; null until a non-empty cursor has been processed.
	 */
	private int[] mDisplayRecordIds;

	/**
	 * The column order in PROJECTION must match the index constants below; changing one means
	 * changing the other.
	 */
	private interface LocationQuery {
		static final String[] PROJECTION = {
				TwghContent.ServiceCentreListRecord.Columns.CATEGORY_ID.getName(), // 0

				TwghContent.ServiceCentreListRecord.Columns.LATITUDE.getName(), // 1

				TwghContent.ServiceCentreListRecord.Columns.LONGITUDE.getName(), // 2

				TwghContent.ServiceCentreListRecord.Columns._ID.getName(), // 3

				TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName(), // 4

				TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName(), // 5

				TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName(), // 6

				TwghContent.ServiceCentreListRecord.Columns.ADDRESS_EN.getName(), // 7

				TwghContent.ServiceCentreListRecord.Columns.ADDRESS_TC.getName(), // 8

				TwghContent.ServiceCentreListRecord.Columns.ADDRESS_SC.getName(), // 9
		};

		static final int PROJECTION_COL_CATE_ID = 0;

		static final int PROJECTION_COL_LAT = 1;
		static final int PROJECTION_COL_LNG = 2;
		static final int PROJECTION_COL_RECORD_ID = 3;

		static final int PROJECTION_COL_NAME_EN = 4;
		static final int PROJECTION_COL_NAME_TC = 5;
		static final int PROJECTION_COL_NAME_SC = 6;

		static final int PROJECTION_COL_ADDR_EN = 7;
		static final int PROJECTION_COL_ADDR_TC = 8;
		static final int PROJECTION_COL_ADDR_SC = 9;
	}

	private static final int LOADER_LOCATION = 0;
	/**
	 * Start target of the camera, and where onCameraIdle sends the camera when its target leaves
	 * HONG_KONG_BOUNDS; the float literals are widened to double.
	 */
	private static final LatLng MAP_INIT_POS = new LatLng(22.3964f, 114.109f);

	/**
	 * South-west corner first, then north-east, as LatLngBounds needs.
	 */
	private static final LatLngBounds HONG_KONG_BOUNDS = new LatLngBounds(new LatLng(22.17, 113.83),
			new LatLng(22.56, 114.4));

	/**
	 * Also used as the highest zoom allowed after the camera is fitted to the markers.
	 */
	private static final int MAP_INIT_ZOOM = 12;
	/**
	 * Padding in pixels around the marker box when the camera is fitted.
	 */
	private static final int MAP_BOUND_PADDING = 50;
	private static final float MAX_ZOOM_LEVEL = 18f;
	private static final float MIN_ZOOM_LEVEL = 10f;

	private GoogleMap mGoogleMap;
	private CustomMapFragment mMapFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTrackerHelper.trackScreen(this, "SERVICE_CENTER_MAP");
		setContentView(R.layout.activity_service_map);
		// Starts the async map load before any permission prompt, so onMapReady may run with or
		// without a grant.
		initView();

		context = this;

		// This is asked only when neither location permission is granted. Both are asked at once,
		// since the map and the detail screen need both. onMapReady checks both again and asks
		// again if neither is granted.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
					1);
		}
	}

	private void setupMap() {
	}

	private void initView() {
		setActionBarTitle(R.string.service_map_title);
		setActionBarRightBtnImgRes(R.drawable.service_map_list);
		mMapFragment = CustomMapFragment.newInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.service_map_frame, mMapFragment).commit();
		// Runs the add now, so the fragment is attached before getMapAsync is called on it.
		getSupportFragmentManager().executePendingTransactions();
		mMapFragment.getMapAsync(this);
	}

	@Override
	public void onMapReady(final GoogleMap googleMap) {
		if (googleMap == null) {
			mMapFragment.getMapAsync(this);
		}
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		// The target limit and the idle listener below both keep the camera near the same box.
		googleMap.setLatLngBoundsForCameraTarget(HONG_KONG_BOUNDS);
		googleMap.setMinZoomPreference(MIN_ZOOM_LEVEL);
		googleMap.setMaxZoomPreference(MAX_ZOOM_LEVEL);

		// Fine or coarse location must be granted before the my-location layer is turned on,
		// since setMyLocationEnabled needs a location permission.
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			googleMap.setMyLocationEnabled(true);
		} else {
			// Fine and coarse are asked in two calls with the same code 2;
			// onRequestPermissionsResult ignores codes and checks the real grants again.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					2);
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
					2);


		}

		// keep the camera inside Hong Kong
		googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
			@Override
			public void onCameraIdle() {
				// For example, if a pan ends with the target at latitude 22.6, north of 22.56, the
				// camera jumps to MAP_INIT_POS; newLatLng keeps the current zoom.
				final LatLng target = googleMap.getCameraPosition().target;
				if (!HONG_KONG_BOUNDS.contains(target)) {
					googleMap.moveCamera(CameraUpdateFactory.newLatLng(MAP_INIT_POS));
				}
			}
		});

		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				AppLog.e("onInfoWindowClick");
				findRecordIdAndShowDetail(marker);

			}
		});

		// A first view before any markers exist; UpdateMarkersTask later moves the camera to fit
		// them.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(MAP_INIT_POS,
				MAP_INIT_ZOOM));

		// restartLoader is asynchronous, so onLoadFinished runs later on the main thread, after
		// mGoogleMap is set below.
		initData();

		mGoogleMap = googleMap;
	}

	private void initData() {
		// restartLoader drops any earlier loader with this id, so each call builds a fresh query
		// from the current intent extras.
		getSupportLoaderManager().restartLoader(LOADER_LOCATION, null, this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A location allowed at the prompt turns the my-location layer on once the map is ready.
		if (mGoogleMap != null
				&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			mGoogleMap.setMyLocationEnabled(true);
		}
	}


	/**
	 * Markers hold no record id, so the id is found by matching the marker title and snippet
	 * against the name and address columns of the current language.
	 */
	private class ShowMarkerDetailTask extends AsyncTask<Void, Void, Void> {
		private String mmMarkerSnippt;
		private String mmMarkerTitle;
		private int mmRecordId;

		public ShowMarkerDetailTask(Marker marker) {
			mmMarkerSnippt = marker.getSnippet();
			mmMarkerTitle = marker.getTitle();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}

		@Override
		protected Void doInBackground(Void... param) {
			// Chosen the same way as in UpdateMarkersTask (English, else TC when isHk, else SC),
			// so these are the columns that filled the marker.
			final String selectionByTitle = AppLanguage.isEn() ? TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName()
					: AppLanguage.isHk() ? TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName()
					: TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName();
			final String selectionByAddr = AppLanguage.isEn() ? TwghContent.ServiceCentreListRecord.Columns.ADDRESS_EN.getName()
					: AppLanguage.isHk() ? TwghContent.ServiceCentreListRecord.Columns.ADDRESS_TC.getName()
					: TwghContent.ServiceCentreListRecord.Columns.ADDRESS_SC.getName();
			String whereStatement = selectionByTitle + " = ?"
					+ " and " + selectionByAddr + " = ?";
			// Stays 0 when no row matches, and the detail screen is then opened with 0; when
			// several rows share a name and address, the first row returned is used.
			int recordId = 0;

			Cursor cursor = getContentResolver().query(TwghContent.ServiceCentreListRecord.CONTENT_URI,
					new String[]{TwghContent.ServiceCentreListRecord.Columns._ID.getName()},
					whereStatement,
					new String[]{mmMarkerTitle, mmMarkerSnippt},
					null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				recordId = cursor.getInt(0);
			}

			if (cursor != null) {
				cursor.close();
			}

			mmRecordId = recordId;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showLoadingDialog(false);
			Intent intent = new Intent(ServiceMapActivity.this, ServiceDetailActivity.class);
			// The literal key equals EXTRA_RECORD_ID.
			intent.putExtra("EXTRA_RECORD_ID", mmRecordId);
			startActivity(intent);
		}
	}

	private void findRecordIdAndShowDetail(Marker marker) {
		// Each tap starts its own task with its own loading dialog.
		ShowMarkerDetailTask task = new ShowMarkerDetailTask(marker);

		task.execute();
	}

	@Override
	protected void onActionBarRightBtnClick() {
		Intent i = new Intent(this, ServiceListActivity.class);
		// Sends null when no marker has been loaded yet.
		i.putExtra("EXTRA_LIST_IDS", mDisplayRecordIds);
		startActivity(i);
	}

	private String arrayItemsToString(String[] array) {
		// For example, {"X","Y"} gives "[X, Y]", and removing the brackets leaves "X, Y".
		return Arrays.toString(array).replaceAll("\\[|\\]", "");
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (LOADER_LOCATION != id) {
			return null;
		}

		// make where statement
		String categoryId = null;
		// The default -1 stands for no record id given.
		if (getIntent().getIntExtra(EXTRA_RECORD_ID, -1) == -1) {

			ArrayList<String> list = getIntent().getStringArrayListExtra(EXTRA_CATE_IDS);
			String[] aryCateIds = list.toArray(new String[list.size()]);

			// For example, ids X and Y give "X, Y", then "'X','Y'", and the next line makes
			// "category_id in ('X','Y')"; an empty list gives in ('').
			categoryId = "'" + arrayItemsToString(aryCateIds).replace(", ", "','") + "'"; // sqlite
			categoryId = TwghContent.ServiceCentreListRecord.Columns.CATEGORY_ID.getName() + " in " + "(" + categoryId + ")";
		} else {
			categoryId = TwghContent.ServiceCentreListRecord.Columns._ID.getName() + " = " + getIntent().getIntExtra(EXTRA_RECORD_ID, -1);
		}

		String keyword = getIntent().getStringExtra(EXTRA_KEYWORD);

		if (TextUtils.isEmpty(keyword)) {
			keyword = "";
		}
		// An empty or missing keyword becomes "%%", which matches every non-null keyword value.
		keyword = "%" + keyword + "%";
		// Only rows with IS_HOTLINE = 0 are loaded.
		String whereStatement = TwghContent.ServiceCentreListRecord.Columns.IS_HOTLINE.getName() + " = 0 and " + categoryId + " and ("
				+ TwghContent.ServiceCentreListRecord.Columns.KEYWORD_EN.getName() + " like ? or "
				+ TwghContent.ServiceCentreListRecord.Columns.KEYWORD_SC.getName() + " like ? or "
				+ TwghContent.ServiceCentreListRecord.Columns.KEYWORD_TC.getName() + " like ?" + ")";
		// The same pattern is bound three times, once for each language's keyword column.
		String[] whereArgs = {keyword, keyword, keyword};

		// A null sort order leaves row order, and so marker order, to the provider.
		return new CursorLoader(this,
				TwghContent.ServiceCentreListRecord.CONTENT_URI,
				LocationQuery.PROJECTION,
				whereStatement,
				whereArgs,
				null // sortOrder
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_LOCATION) {
			// A new cursor cancels the previous marker task, which stops after its current row, so
			// two tasks do not add markers and overwrite mDisplayRecordIds at the same time.
			// Markers already added stay on the map because the map is never cleared here.
			if (mUpdateMarkersTask != null) {
				mUpdateMarkersTask.cancel(true);
			}
			mUpdateMarkersTask = new UpdateMarkersTask();
			mUpdateMarkersTask.execute(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// The loader is about to close the cursor the task reads, so the task is stopped first.
		if (loader.getId() == LOADER_LOCATION) {
			if (mUpdateMarkersTask != null) {
				mUpdateMarkersTask.cancel(true);
			}
		}
	}

	private class UpdateMarkersTask extends AsyncTask<Cursor, MarkerOptions, Void> {
		/**
		 * Rebuilt in each doInBackground run and read by onPostExecute.
		 */
		LatLngBounds.Builder mmLatLngBoundsBuilder = null;

		/**
		 * Maps a category id to a marker icon; any id not listed falls back to marker_other.
		 */
		private int getIconRes(String cateId) {
			if (cateId.equals("SC000001")) {
				return R.drawable.marker_medical;
			} else if (cateId.equals("SC000002")) {
				return R.drawable.marker_edu;

			} else if (cateId.equals("SC000003")) {
				return R.drawable.marker_social;
			} else if (cateId.equals("SC000004")) {
				return R.drawable.marker_other;
			}

			return R.drawable.marker_other;

		}

		@Override
		protected Void doInBackground(Cursor... params) {
			mmLatLngBoundsBuilder = new LatLngBounds.Builder();
			Cursor data = params[0];
			// With no rows nothing is published and mDisplayRecordIds keeps its old value; the
			// empty builder then makes build() throw in onPostExecute, which the catch there
			// absorbs.
			if (data != null && data.getCount() > 0) {
				// Sized to the row count; if the task is cancelled partway, the rest of the
				// entries stay 0.
				mDisplayRecordIds = new int[data.getCount()];
				// The language is read once per run, so every marker uses the same columns.
				int nameColIndex = AppLanguage.isEn() ? LocationQuery.PROJECTION_COL_NAME_EN
						: AppLanguage.isHk() ? LocationQuery.PROJECTION_COL_NAME_TC
								: LocationQuery.PROJECTION_COL_NAME_SC;

				int addrColIndex = AppLanguage.isEn() ? LocationQuery.PROJECTION_COL_ADDR_EN
						: AppLanguage.isHk() ? LocationQuery.PROJECTION_COL_ADDR_TC
								: LocationQuery.PROJECTION_COL_ADDR_SC;

				data.moveToFirst();
				int counter = 0;
				do {
					final double lat = data.getDouble(LocationQuery.PROJECTION_COL_LAT);
					final double lng = data.getDouble(LocationQuery.PROJECTION_COL_LNG);
					final int iconRes = getIconRes(data.getString(LocationQuery.PROJECTION_COL_CATE_ID));
					final BitmapDescriptor markerIcon = BitmapDescriptorFactory
							.fromResource(iconRes);
					final LatLng markerLatLng = new LatLng(lat, lng);

					final MarkerOptions options = new MarkerOptions()
							.position(markerLatLng)
							.icon(markerIcon)
							.title(data.getString(nameColIndex))
							.snippet(data.getString(addrColIndex));
					mmLatLngBoundsBuilder.include(markerLatLng);

					// The map may only be changed on the main thread, so the options are sent to
					// onProgressUpdate instead of being added here.
					publishProgress(options);
					mDisplayRecordIds[counter] = data.getInt(LocationQuery.PROJECTION_COL_RECORD_ID);
					counter++;
				} while (!isCancelled() && data.moveToNext());
			}

			return null;

		}

		@Override
		protected void onProgressUpdate(MarkerOptions... values) {
			super.onProgressUpdate(values);
			if (values.length > 0) {
				// publishProgress sends one options object per call, so only the first value is
				// used.
				mGoogleMap.addMarker(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			try {
				// For example, one marker gives a zero-size box, so the fit zooms in as far as the
				// max zoom preference allows (18), and the next check brings it back to 12.
				mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mmLatLngBoundsBuilder.build(),
						MAP_BOUND_PADDING));

				if (mGoogleMap.getCameraPosition().zoom > MAP_INIT_ZOOM) {
					mGoogleMap.moveCamera(CameraUpdateFactory.zoomTo(MAP_INIT_ZOOM));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
