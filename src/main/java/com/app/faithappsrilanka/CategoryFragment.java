/*
 * Shows the list of subcategories, lets the user filter and re-sort it, and opens three search
 * dialogs: by keyword, by city and near the user's location. Typing in the search box calls
 * filter() on the current CategoryRecyclerAdapter. The "Most popular" and "A to Z" tabs replace
 * that adapter with a new one. Each search dialog collects inputs into name/value pairs and starts
 * a SearchPlaceTask, and setSearchResponse turns a JSON result into PlaceItem lists for the result
 * activities. A GoogleApiClient is built in onCreateView and connected from onStart to onStop, and
 * several callbacks write the device location into the shared PrefUtils.mLastLocation, which the
 * near-me search reads.
 */
package com.app.faithappsrilanka;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.faithappsrilanka.apicall.SearchPlaceTask;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three search tiles, as the GoogleApiClient connection and
 * failure callback, and as a location listener, though the update registrations shown here pass
 * the hosting activity as the listener. It also implements the scroll callback of
 * ObservableScrollView with an empty body.
 */
public class CategoryFragment extends Fragment implements OnClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener, ObservableScrollView.Callbacks {
	RecyclerView categoryItemRecycler;

	RelativeLayout rippleSearchByKeyword, rippleSearchByCity, rippleSearchNearMe;
	/**
	 * City id picked in the city autocomplete of a search dialog; 0 means no city picked. Each
	 * search dialog starts it at 0, so a pick from an earlier dialog is not searched again.
	 */
	int selectedCityID;
	EditText autoCompleteSubCategories;
	/**
	 * Database access used to read and rewrite the stored set of main categories chosen for
	 * near-me search.
	 */
	DatabaseHelper helperDb;
	LinearLayout linMostPopular, linAtoZ;
	/**
	 * Current list adapter. It is replaced by the tab methods, so listeners that call rcAdapter
	 * read this field at call time and always reach the newest adapter.
	 */
	CategoryRecyclerAdapter rcAdapter;

	/*
	 * Location API
	 */

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Shared by onConnected, the near-me button handlers and the permission and settings
	 * callbacks. It stays null until one of the first two has built it.
	 */
	private LocationRequest mLocationRequest;
	/**
	 * Request code given to startResolutionForResult when location settings need the user's
	 * consent. onActivityResult matches it.
	 */
	protected static final int REQUEST_CHECK_SETTINGS = 1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The view is inflated without a parent, so the layout's root layout parameters are not
		// resolved against a container.
		View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.category_fragment, null);

		// Builds the client before onStart connects it. The fragment lifecycle runs onCreateView
		// first, so mGoogleApiClient is set by the time onStart calls connect().
		buildGoogleApiClient();
		((FaithAppMainActivity) getActivity()).setToolbarTitle("Categoies");
		helperDb = new DatabaseHelper(getActivity());
		initializeView(rootView);
		setListenerToView();

		// The adapter gets a new list copied from PrefUtils.SUBCATEGORYLIST. filter() clears and
		// refills the adapter's list, so handing over the shared list itself would empty the list
		// it refills from.
		rcAdapter = new CategoryRecyclerAdapter(getActivity(),
				new ArrayList<SubCategoryItem>(PrefUtils.SUBCATEGORYLIST));
		categoryItemRecycler.setAdapter(rcAdapter);
		categoryItemRecycler.setNestedScrollingEnabled(false);
		// getItem reads the adapter's current, possibly filtered list, so the tapped position maps
		// to the row actually shown.
		categoryItemRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), categoryItemRecycler,
				new RecyclerItemClickListener.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// Opens the places screen for the tapped subcategory, with main_cat_id
						// explicitly null to mark that no main category was chosen.
						PlaceByCategoryFragment mainCategoryFragment = new PlaceByCategoryFragment();
						Bundle bundle = new Bundle();
						bundle.putSerializable("main_cat_id", null);
						bundle.putSerializable("subcat_id", rcAdapter.getItem(position));
						mainCategoryFragment.setArguments(bundle);

						// Replaces whatever sits in the main activity's frame layout. No
						// back-stack entry is added, so Back does not return to this list.
						getFragmentManager().beginTransaction()
								.replace(R.id.mainActivityframelayout, mainCategoryFragment).commit();
					}

					@Override
					public void onItemLongClick(View view, int position) {

					}
				}));

		// Tab buttons rebuild the adapter. Any filter text stays in the box but is not reapplied
		// to the new adapter.
		linMostPopular.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mostPopularTab();
			}
		});

		linAtoZ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				atozTab();
			}
		});

		//////////////////////////// Auto Complete//////////////////////
		autoCompleteSubCategories.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters on every keystroke; the full text is passed each time, so deleting
				// characters widens the result again.
				rcAdapter.filter(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		return rootView;
	}

	/**
	 * Handles the result of the location-settings prompt. On RESULT_OK, when permission allows, it
	 * registers location updates and stores the last known location. On API 23 and above
	 * without location permission, it asks for it under code 1001, which
	 * onRequestPermissionsResult then handles. RESULT_CANCELED and any other request code do
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CHECK_SETTINGS:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if (PermissionUtils.isLocationPermissionGranted(getActivity()))
					LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
							(FaithAppMainActivity) getActivity());
				// Runtime permissions exist only from API 23. Below that the permission is granted
				// at install, so the last location is read directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!PermissionUtils.isLocationPermissionGranted(getActivity())) {
						PermissionUtils.requestPermissions(CategoryFragment.this, 1001, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
					} else {
						if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
					}

				} else {
					PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				}
				break;
			case Activity.RESULT_CANCELED:
				break;
			}
			break;
		}
	}

	/**
	 * All three search tiles share this fragment's onClick, which tells them apart by view id.
	 */
	private void setListenerToView() {
		rippleSearchByKeyword.setOnClickListener(this);
		rippleSearchByCity.setOnClickListener(this);
		rippleSearchNearMe.setOnClickListener(this);

	}

	/**
	 * Binds views from the inflated layout. It must run before setListenerToView and before the
	 * adapter is attached, because both use the fields set here.
	 */
	private void initializeView(View rootView) {
		linMostPopular = (LinearLayout) rootView.findViewById(R.id.linMostPopular);
		linAtoZ = (LinearLayout) rootView.findViewById(R.id.linAtoZ);
		categoryItemRecycler = (RecyclerView) rootView.findViewById(R.id.categoryItemRecycler);
		// Row size does not depend on adapter content, so RecyclerView can skip re-measuring
		// itself when the data changes.
		categoryItemRecycler.setHasFixedSize(true);
		categoryItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

		rippleSearchByKeyword = (RelativeLayout) rootView.findViewById(R.id.rippleSearchByKeyword);
		rippleSearchByCity = (RelativeLayout) rootView.findViewById(R.id.rippleSearchByCity);
		rippleSearchNearMe = (RelativeLayout) rootView.findViewById(R.id.rippleSearchNearMe);

		autoCompleteSubCategories = (EditText) rootView.findViewById(R.id.autoCompleteSubCategories);
		loadSearchIconImage(rootView);
	}

	/**
	 * Loads the three search tile icons from URLs that PrefUtils looks up by their item names.
	 */
	void loadSearchIconImage(View rootView) {

		// Any exception thrown while looking up or loading an icon is swallowed, so the tiles keep
		// whatever images the layout gives them.
		try {
			String KeywordIcon = PrefUtils.getImageItem("Keyword Search Icon").getSplash_icons();
			String CityIcon = PrefUtils.getImageItem("City Search Icon").getSplash_icons();
			String NearByIcon = PrefUtils.getImageItem("Nearby Search Icon").getSplash_icons();
			ImageView imgSearchKeywordIcon = (ImageView) rootView.findViewById(R.id.imgSearchKeywordIcon);
			ImageView imgSearchCityIcon = (ImageView) rootView.findViewById(R.id.imgSearchCityIcon);
			ImageView imgSearchNearByIcon = (ImageView) rootView.findViewById(R.id.imgSearchNearByIcon);

			Picasso.with(getActivity()).load(KeywordIcon).into(imgSearchKeywordIcon);
			Picasso.with(getActivity()).load(CityIcon).into(imgSearchCityIcon);
			Picasso.with(getActivity()).load(NearByIcon).into(imgSearchNearByIcon);
		} catch (Exception e) {
		}

	}

	/**
	 * Public entry for filtering the list from outside this fragment. The null check covers calls
	 * made before onCreateView has created the adapter.
	 */
	public void setTextChangeQuery(String searchText) {
		System.out.println("Text Change ..." + searchText);
		if (rcAdapter != null) {
			rcAdapter.filter(searchText);
		}
	}

	/**
	 * Each tile opens the same dialog builder with a different tabIndex: 0 for keyword, 1 for
	 * city, 2 for near me. That index drives every branch in showAlertForSearch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rippleSearchByKeyword:
			showAlertForSearch("Search", "Search Places by keyword or Unique id", 0);
			break;
		case R.id.rippleSearchByCity:
			showAlertForSearch("Search", "Search Places by City", 1);

			break;
		case R.id.rippleSearchNearMe:
			showAlertForSearch("Search", "Search Places Near Me", 2);
			break;
		}
	}

	/**
	 * Holder for one sub_cat_item row: the category name and its icon.
	 */
	public class RecyclerViewHolders extends RecyclerView.ViewHolder {

		public TextView txtCategoryName;
		public ImageView imgCategoryImage;

		public RecyclerViewHolders(View itemView) {
			super(itemView);
			txtCategoryName = (TextView) itemView.findViewById(R.id.txtCategoryName);
			imgCategoryImage = (ImageView) itemView.findViewById(R.id.imgCategoryImage);
		}

	}

	/**
	 * Adapter for the subcategory list. itemListAdapter is the list that is displayed and that
	 * filter() rewrites in place.
	 */
	class CategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The constructor keeps itemListAdapter as the caller's list object itself, while itemList
		 * gets a separate copy.
		 */
		private List<SubCategoryItem> itemListAdapter, itemList;
		private Context context;

		public CategoryRecyclerAdapter(Context context, List<SubCategoryItem> itemList) {
			this.context = context;
			this.itemListAdapter = itemList;
			this.itemList = new ArrayList<SubCategoryItem>();
			this.itemList.addAll(itemList);
		}

		/**
		 * Matching is case-insensitive substring matching on the category name. For example, "chu"
		 * matches "Church" because both sides are lowercased. Matches are always refilled from
		 * PrefUtils.SUBCATEGORYLIST in that list's order, so after filtering, the order no longer
		 * follows the Most popular sort.
		 */
		public void filter(String charText) {
			charText = charText.toLowerCase();
			itemListAdapter.clear();
			// Empty text restores every subcategory rather than showing nothing.
			if (charText.length() == 0) {
				itemListAdapter.addAll(PrefUtils.SUBCATEGORYLIST);
			} else {
				for (SubCategoryItem wp : PrefUtils.SUBCATEGORYLIST) {
					if (wp.getCat_name().toLowerCase().contains(charText)) {
						itemListAdapter.add(wp);
					}
				}
			}

			System.out.println("refresh List "+itemListAdapter.size());
			notifyDataSetChanged();
		}

		/**
		 * Position refers to the filtered list currently displayed, not to
		 * PrefUtils.SUBCATEGORYLIST.
		 */
		public SubCategoryItem getItem(int position) {
			return itemListAdapter.get(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.sub_cat_item, parent, false);
			return new RecyclerViewHolders(v);
		}

		/**
		 * Binds the name, then the icon. A null or empty icon URL falls back to a bundled
		 * drawable.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder rHolder, final int i) {
			RecyclerViewHolders holder = (RecyclerViewHolders) rHolder;
			holder.txtCategoryName.setText(itemListAdapter.get(i).getCat_name());

			if (itemListAdapter.get(i).getCat_icon() != null && !itemListAdapter.get(i).getCat_icon().equals("")) {
				Glide.with(getActivity())
						.load(itemListAdapter.get(i).getCat_icon())
						.into(holder.imgCategoryImage);
			}else {
				// Setting the default explicitly matters because holders are recycled. Without it,
				// a row without an icon could keep the image of a row bound earlier.
				holder.imgCategoryImage.setImageResource(R.drawable.sub_cat_default_icon);
			}

		}

		@Override
		public int getItemCount() {
			return this.itemListAdapter.size();
		}

	}

	/**
	 * Turns a JSON array of places into PlaceItem objects and opens a result screen. isListResult
	 * chooses the list activity over the map activity, isLoadPicture is forwarded to the list
	 * screen, and isPromoOnly keeps only places whose is_promo is "1". Any exception, such as a
	 * null array element, is printed and the method does nothing more.
	 */
	public void setSearchResponse(JSONArray places, boolean isListResult, boolean isLoadPicture, boolean isPromoOnly) {
		try {
			ArrayList<PlaceItem> filterPlaces = new ArrayList<PlaceItem>();
			// A null or empty array shows the "No Result" dialog and opens no screen.
			if (places == null || places.length() <= 0) {
				PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
			} else {
				for (int i = 0; i < places.length(); i++) {
					JSONObject jsonObject = places.optJSONObject(i);
					PlaceItem placeItem = new PlaceItem(jsonObject.toString());
					// With promo filtering on, a result of 5 places of which 2 have is_promo "1"
					// leaves 2 in filterPlaces.
					if (isPromoOnly) {
						if (placeItem.getIs_promo().equals("1")) {
							filterPlaces.add(placeItem);
						}
					} else {
						filterPlaces.add(placeItem);
					}

				}

				// Results are handed over through static fields on both result activities rather
				// than through the intent. Both get the same list object.
				SearchResultActivity.placeItems = filterPlaces;
				SearchMapResultActivity.itemPlaces = filterPlaces;

				// When promo filtering removes every place, the list path falls through to the
				// else branch, and its inner check shows "No Result" instead of opening an empty
				// screen.
				if (isListResult && filterPlaces.size() > 0) {
					Intent intent = new Intent(getActivity(), SearchResultActivity.class);
					intent.putExtra("isLoadPicture", isLoadPicture);
					startActivity(intent);
				} else {
					if (filterPlaces.size() > 0) {
						startActivity(new Intent(getActivity(), SearchMapResultActivity.class));
					} else {
						PrefUtils.showAlertDialog(getActivity(), "No Result", getString(R.string.no_place_founr));
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs once the client connects. It prepares a high-accuracy request with a 100 ms interval
	 * and, if permission is held, registers updates and stores the last known location.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {
		mLocationRequest = LocationRequest.create()
				.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(100);
		// Without either location permission, it returns after building the request. No updates
		// are registered and PrefUtils.mLastLocation is left as it was.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
				(FaithAppMainActivity) getActivity());
		// getLastLocation can return null when no fix is cached. The near-me search checks for
		// null before using the value.
		PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * Keeps the shared location current. Every near-me search reads PrefUtils.mLastLocation at the
	 * moment its button is pressed.
	 */
	@Override
	public void onLocationChanged(Location location) {
		PrefUtils.mLastLocation = location;
	}

	/**
	 * A failed connection replaces the client with a fresh, unconnected one. It is connected by
	 * the next onStart call.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		buildGoogleApiClient();
	}

	/**
	 * Builds a client for the location services API, with this fragment receiving connection and
	 * failure callbacks.
	 */
	synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
	}

	/**
	 * Reads connectivity from ConnectivityReceiver. When offline, it shows a message anchored to
	 * the category list. Callers skip the search task on false but still dismiss their dialog.
	 */
	private boolean checkConnection() {
		boolean isConnected = ConnectivityReceiver.isConnected();
		if (!isConnected) {
			PrefUtils.showSnackbarForErrorOrSuccess(categoryItemRecycler, "Sorry! Not connected to internet", isConnected);
		}
		return isConnected;
	}

	/**
	 * Highlights the popular tab and shows all subcategories sorted by CustomComparator, most
	 * popular first.
	 */
	void mostPopularTab() {

		linMostPopular.setBackgroundResource(R.drawable.button_green_select);
		linAtoZ.setBackgroundResource(R.drawable.button_black_default);

		List<SubCategoryItem> popularList = new ArrayList<SubCategoryItem>();
		popularList.addAll(PrefUtils.SUBCATEGORYLIST);

		// Sorts a copy, so PrefUtils.SUBCATEGORYLIST keeps its own order for filter() and atozTab.
		Collections.sort(popularList,new CustomComparator());
		List<SubCategoryItem> popularListCopy = new ArrayList<SubCategoryItem>();
		for (int i=0;i<popularList.size();i++){
			popularListCopy.add(popularList.get(i));
		}

		// A new adapter replaces the old one, and since rcAdapter is reassigned, the text watcher
		// filters this new adapter from now on.
		rcAdapter = new CategoryRecyclerAdapter(getActivity(), popularListCopy);
		categoryItemRecycler.setAdapter(rcAdapter);

	}


	/**
	 * Highlights the A to Z tab and shows a copy of PrefUtils.SUBCATEGORYLIST in that list's own
	 * order. No sorting is done here.
	 */
	void atozTab() {
		List<SubCategoryItem> popularList = new ArrayList<SubCategoryItem>();
		popularList.addAll(PrefUtils.SUBCATEGORYLIST);
		linMostPopular.setBackgroundResource(R.drawable.button_black_default);
		linAtoZ.setBackgroundResource(R.drawable.button_green_select);
		rcAdapter = new CategoryRecyclerAdapter(getActivity(), popularList);
		categoryItemRecycler.setAdapter(rcAdapter);
	}

	/**
	 * Builds the search dialog for tabIndex 0 (keyword), 1 (city) or 2 (near me). Which sections
	 * are visible, which buttons exist and how the request pairs are filled all depend on that
	 * index. The List Results and Map Results handlers are replaced after show() with listeners
	 * that validate input and start a SearchPlaceTask.
	 */
	public void showAlertForSearch(String title, String message, int tabIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		selectedCityID = 0;
		View layoutView = LayoutInflater.from(getActivity()).inflate(R.layout.search_alert_dialog, null);
		final EditText edtSearchKeyword = (EditText) layoutView.findViewById(R.id.edtSearchKeyword);
		LinearLayout linSearchByCity = (LinearLayout) layoutView.findViewById(R.id.linSearchByCity);
		AutoCompleteTextView autoCompleteCity = (AutoCompleteTextView) layoutView.findViewById(R.id.autoCompleteCity);
		LinearLayout linSearchNearMe = (LinearLayout) layoutView.findViewById(R.id.linSearchNearMe);
		final TextView txtSelectedCategory = (TextView) layoutView.findViewById(R.id.txtSelectedCategory);
		CheckBox chkIsLoadPicture = (CheckBox) layoutView.findViewById(R.id.chkIsLoadPicture);
		CheckBox chkPromoOnly = (CheckBox) layoutView.findViewById(R.id.chkPromoOnly);

		// The keyword tab uses the inner SelectMainCategoryKeyWordAdapter, and the other tabs use
		// SelectMainCategoryAdapter. The casts in the button handlers below rely on this pairing.
		final SelectableAdapter<?> adapter = tabIndex == 0 ? new SelectMainCategoryKeyWordAdapter() : new SelectMainCategoryAdapter(getActivity());

		// Main category ids saved for near-me search. The keyword search also falls back to them
		// when nothing is picked in the dialog.
		final List<Integer> selectedCatList = helperDb.getSelectedNearbyUserCat();
		// For near me, the label is prefilled with the names of the saved categories in saved
		// order. Saved ids [3, 7] whose names are A and B give "A, B".
		if (tabIndex == 2 && selectedCatList != null && selectedCatList.size() > 0) {
			txtSelectedCategory.setText("");
			for (int i = 0; i < selectedCatList.size(); i++) {
				for (int j = 0; j < PrefUtils.MAINCATEGORY.size(); j++) {
					if (PrefUtils.MAINCATEGORY.get(j).getMaincat_id() == selectedCatList.get(i)) {
						txtSelectedCategory.append(PrefUtils.MAINCATEGORY.get(j).getCat_name());
						// The separator depends on the position in the saved list, not on whether
						// a matching category was found.
						if (i != selectedCatList.size() - 1) {
							txtSelectedCategory.append(", ");
						}

					}
				}
			}
		}
		// Keyword and near-me searches show the near-me section, and city search shows the city
		// section instead.
		if (tabIndex == 0) {
			linSearchByCity.setVisibility(View.GONE);
			linSearchNearMe.setVisibility(View.VISIBLE);
		} else {
			if (tabIndex == 1) {
				linSearchByCity.setVisibility(View.VISIBLE);
				linSearchNearMe.setVisibility(View.GONE);
			} else {
				if (tabIndex == 2) {
					linSearchByCity.setVisibility(View.GONE);
					linSearchNearMe.setVisibility(View.VISIBLE);
				}
			}
		}

		// Supplies city suggestions for the autocomplete. Picking one sets selectedCityID through
		// the item listener below.
		final AutoCompleteCityAdapter autoCompleteCityAdapter = new AutoCompleteCityAdapter(getActivity(), R.layout
				.list_autosearch_add, -1);

		autoCompleteCity.setAdapter(autoCompleteCityAdapter);

		builder.setView(layoutView);
		// This empty listener only makes the button exist. It is replaced after show() so a tap
		// does not close the dialog by itself.
		builder.setPositiveButton("List Results", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Map Results is offered only for city and near-me searches.
		if (tabIndex == 1 || tabIndex == 2) {
			builder.setNegativeButton("Map Results", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
		}
		autoCompleteCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityItem item = autoCompleteCityAdapter.getCityItem(position);
				// Stores the id of the tapped suggestion. Typing a city name without tapping a
				// suggestion leaves the value this dialog last stored, or 0.
				selectedCityID = item.getCity_id();

			}
		});

		// The category picker shares this dialog's adapter, so selections made there are what the
		// search buttons read.
		txtSelectedCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainCategoryDialog(txtSelectedCategory, adapter, tabIndex);
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
		// Buttons are wired after show() so the dialog stays open when input is invalid
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name/value pairs sent with the search. Keys start with "all_", and empty strings
				// mark fields that do not apply.
				List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();

				if (tabIndex == 0) {
					// The keyword is required. Returning here leaves the dialog open with an error
					// on the field.
					if (edtSearchKeyword.getText().toString().trim().equals("")) {
						edtSearchKeyword.setError("Enter keyword");
						return;
					}
					// Builds a comma-separated id list. Picked rows whose categories have ids 10
					// and 14 give "10,14".
					String maincatIds = "";
					if (adapter.getSelectedItemCount() > 0) {
						for (int i = 0; i < adapter.getSelectedItemCount(); i++) {
							maincatIds += ((SelectMainCategoryKeyWordAdapter) adapter).getItem
									(((SelectMainCategoryKeyWordAdapter) adapter).getSelectedItems().get(i)).getMaincat_id();
							if (i != adapter.getSelectedItemCount() - 1) {
								maincatIds += ",";
							}
						}
					} else {
						// With no rows picked, the saved near-me categories are used instead. An
						// empty saved list gives an empty string.
						for (int i = 0; i < selectedCatList.size(); i++) {
							maincatIds += selectedCatList.get(i);
							if (i != selectedCatList.size() - 1) {
								maincatIds += ",";
							}
						}
					}

					pairs.add(new Pair<String, String>("all_keywords", edtSearchKeyword.getText()
							.toString().trim()));

					// The keyword search always sends empty city, latitude and longitude.
					pairs.add(new Pair<String, String>("all_city_id", ""));
					pairs.add(new Pair<String, String>("all_lat", ""));
					pairs.add(new Pair<String, String>("all_lng", ""));
					pairs.add(new Pair<String, String>("all_main_category", maincatIds));
					// The true third argument marks this as the list-results path; the Map Results
					// handler passes false.
					if (checkConnection()) {
						new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked(),
								chkPromoOnly.isChecked()).execute();
					}

					// Dismissed even when offline, after checkConnection has shown its message.
					dialog.dismiss();
				} else {
					// The city search sends only the keyword, which may be empty, and the city id.
					// No category or coordinates are added.
					if (tabIndex == 1) {
						pairs.add(new Pair<String, String>("all_keywords", edtSearchKeyword.getText()
								.toString().trim()));
						pairs.add(new Pair<String, String>("all_city_id", String.valueOf
								(selectedCityID)));
						// 0 means no city was picked from the suggestions, so the dialog stays
						// open with an error.
						if (selectedCityID == 0) {
							autoCompleteCity.setError("Choose City");
						} else {
							if (checkConnection()) {
								new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked(),
										chkPromoOnly.isChecked()).execute();
							}

							dialog.dismiss();
						}
					} else if (tabIndex == 2) {
						// Near-me search first asks location services whether high-accuracy
						// settings are met. The check runs asynchronously, and its callback only
						// refreshes the stored location, asks for the location permission or starts
						// the settings prompt.
						mLocationRequest = LocationRequest.create()
								.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
								.setInterval(100);
						LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
								.addLocationRequest(mLocationRequest);
						PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
								.checkLocationSettings(mGoogleApiClient, builder.build());
						// The callback runs later, so the code after this block does not wait for
						// it and uses whatever location is stored now.
						result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

							@Override
							public void onResult(LocationSettingsResult result) {
								final Status status = result.getStatus();
								final LocationSettingsStates state = result.getLocationSettingsStates();

								switch (status.getStatusCode()) {
								case LocationSettingsStatusCodes.SUCCESS:
									// All location settings are satisfied. The client can initialize location
									// requests here.
									if (PermissionUtils.isLocationPermissionGranted(getActivity()))
										LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
												(FaithAppMainActivity) getActivity());
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
										if (!PermissionUtils.isLocationPermissionGranted(getActivity())) {
											PermissionUtils.requestPermissions(CategoryFragment.this, 1001, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
										} else {
											if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
												return;
											}
											PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
										}

									} else {
										PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
									}

									break;
								case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
									// Location settings are not satisfied. But could be fixed by showing the user
									// a dialog.
									try {
										// Show the dialog by calling startResolutionForResult(),
										// and check the result in onActivityResult().
										status.startResolutionForResult(
												getActivity(),
												REQUEST_CHECK_SETTINGS);
									} catch (IntentSender.SendIntentException e) {
										// Ignore the error.
									}
									break;
								}
							}
						});
						// Without a stored location, nothing is sent and the dialog stays open
						// with no message. A later tap can succeed once a location has arrived.
						if (PrefUtils.mLastLocation != null) {
							// Categories picked in this dialog take precedence over the saved
							// near-me categories.
							if (adapter.getSelectedItemCount() > 0) {
								String maincatIds = "";
								for (int i = 0; i < adapter.getSelectedItemCount(); i++) {
									maincatIds += ((SelectMainCategoryAdapter) adapter).getItem
											(((SelectMainCategoryAdapter) adapter).getSelectedItems().get(i))
											.getMaincat_id();
									if (i != adapter.getSelectedItemCount() - 1) {
										maincatIds += ",";
									}
								}
								pairs.add(new Pair<String, String>("all_keywords",
										edtSearchKeyword.getText().toString().trim()));
								pairs.add(new Pair<String, String>("all_city_id", ""));
								pairs.add(new Pair<String, String>("all_lat", String.valueOf
										(PrefUtils.mLastLocation.getLatitude())));
								pairs.add(new Pair<String, String>("all_lng", String.valueOf
										(PrefUtils.mLastLocation.getLongitude())));
								pairs.add(new Pair<String, String>("all_main_category", maincatIds));

								if (checkConnection()) {
									new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked(),
											chkPromoOnly.isChecked()).execute();
								}

								dialog.dismiss();
							} else {
								// With neither picked nor saved categories, the search is refused
								// with a toast.
								if (selectedCatList.size() > 0) {
									String maincatIds = "";
									for (int i = 0; i < selectedCatList.size(); i++) {
										maincatIds += selectedCatList.get(i);
										if (i != selectedCatList.size() - 1) {
											maincatIds += ",";
										}
									}
									pairs.add(new Pair<String, String>("all_keywords",
											edtSearchKeyword.getText().toString().trim()));
									pairs.add(new Pair<String, String>("all_city_id", ""));
									pairs.add(new Pair<String, String>("all_lat", String.valueOf
											(PrefUtils.mLastLocation.getLatitude())));
									pairs.add(new Pair<String, String>("all_lng", String.valueOf
											(PrefUtils.mLastLocation.getLongitude())));
									pairs.add(new Pair<String, String>("all_main_category",
											maincatIds));

									if (checkConnection()) {
										new SearchPlaceTask(getActivity(), pairs, true, chkIsLoadPicture.isChecked()
												, chkPromoOnly.isChecked()).execute();
									}

									dialog.dismiss();
								} else {
									// The dialog stays open so the user can choose categories
									// through the label.
									Toast.makeText(getActivity(), "Please select at least one category",
											Toast.LENGTH_LONG).show();
								}
							}

						}
					}

				}

			}
		});
		// Map Results follows the same steps as List Results for city and near-me searches. It
		// differs only in passing false where that handler passes true to SearchPlaceTask.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
				// A city id of 0 again blocks the search and keeps the dialog open.
				if (tabIndex == 1) {
					pairs.add(new Pair<String, String>("all_keywords", edtSearchKeyword.getText()
							.toString().trim()));
					pairs.add(new Pair<String, String>("all_city_id", String.valueOf
							(selectedCityID)));
					if (selectedCityID == 0) {
						autoCompleteCity.setError("Choose City");
					} else {
						if (checkConnection()) {
							new SearchPlaceTask(getActivity(), pairs, false, chkIsLoadPicture.isChecked(),
									chkPromoOnly.isChecked()).execute();
						}

						dialog.dismiss();
					}
				} else if (tabIndex == 2) {
					// Rebuilds the high-accuracy request and starts the same asynchronous settings
					// check as the list path. The search below still runs on the location already
					// stored.
					mLocationRequest = LocationRequest.create()
							.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
							.setInterval(100);
					LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
							.addLocationRequest(mLocationRequest);
					PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
							.checkLocationSettings(mGoogleApiClient, builder.build());
					result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

						@Override
						public void onResult(LocationSettingsResult result) {
							final Status status = result.getStatus();
							final LocationSettingsStates state = result.getLocationSettingsStates();

							switch (status.getStatusCode()) {
							case LocationSettingsStatusCodes.SUCCESS:
								// All location settings are satisfied. The client can initialize location
								// requests here.
								if (PermissionUtils.isLocationPermissionGranted(getActivity()))
									LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
											(FaithAppMainActivity) getActivity());
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
									if (!PermissionUtils.isLocationPermissionGranted(getActivity())) {
										PermissionUtils.requestPermissions(CategoryFragment.this, 1001, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
									} else {
										if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
											return;
										}
										PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
									}

								} else {
									PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
								}

								break;
							case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
								// Location settings are not satisfied. But could be fixed by showing the user
								// a dialog.
								try {
									// Show the dialog by calling startResolutionForResult(),
									// and check the result in onActivityResult().
									status.startResolutionForResult(
											getActivity(),
											REQUEST_CHECK_SETTINGS);
								} catch (IntentSender.SendIntentException e) {
									// Ignore the error.
								}
								break;
							}
						}
					});
					// A null stored location means nothing happens on this tap.
					if (PrefUtils.mLastLocation != null) {
						if (adapter.getSelectedItemCount() > 0) {
							String maincatIds = "";
							for (int i = 0; i < adapter.getSelectedItemCount(); i++) {
								maincatIds += ((SelectMainCategoryAdapter) adapter).getItem
										(((SelectMainCategoryAdapter) adapter).getSelectedItems().get(i)).getMaincat_id();
								if (i != adapter.getSelectedItemCount() - 1) {
									maincatIds += ",";
								}
							}
							pairs.add(new Pair<String, String>("all_keywords", edtSearchKeyword
									.getText().toString().trim()));
							pairs.add(new Pair<String, String>("all_city_id", ""));
							pairs.add(new Pair<String, String>("all_lat", String.valueOf
									(PrefUtils.mLastLocation.getLatitude())));
							pairs.add(new Pair<String, String>("all_lng", String.valueOf
									(PrefUtils.mLastLocation.getLongitude())));
							pairs.add(new Pair<String, String>("all_main_category", maincatIds));

							if (checkConnection()) {
								new SearchPlaceTask(getActivity(), pairs, false, chkIsLoadPicture.isChecked(),
										chkPromoOnly.isChecked()).execute();
							}

							dialog.dismiss();
						} else {
							// Falls back to the saved near-me categories when none are picked, and
							// toasts when both are empty.
							if (selectedCatList.size() > 0) {
								String maincatIds = "";
								for (int i = 0; i < selectedCatList.size(); i++) {
									maincatIds += selectedCatList.get(i);
									if (i != selectedCatList.size() - 1) {
										maincatIds += ",";
									}
								}
								pairs.add(new Pair<String, String>("all_keywords",
										edtSearchKeyword.getText().toString().trim()));
								pairs.add(new Pair<String, String>("all_city_id", ""));
								pairs.add(new Pair<String, String>("all_lat", String.valueOf
										(PrefUtils.mLastLocation.getLatitude())));
								pairs.add(new Pair<String, String>("all_lng", String.valueOf
										(PrefUtils.mLastLocation.getLongitude())));
								pairs.add(new Pair<String, String>("all_main_category",
										maincatIds));

								if (checkConnection()) {
									new SearchPlaceTask(getActivity(), pairs, false, chkIsLoadPicture.isChecked(),
											chkPromoOnly.isChecked()).execute();
								}

								dialog.dismiss();
							} else {
								Toast.makeText(getActivity(), "Please select at least one category",
										Toast.LENGTH_LONG).show();
							}
						}

					}

				}
			}
		});

	}

	/**
	 * Spinner adapter over a list of cities that shows each city's name. It keeps its own
	 * reference to the list for count and lookup.
	 */
	class CityAdapter extends ArrayAdapter<CityItem> {
		List<CityItem> itemList;

		public CityAdapter(Context context, int resource, List<CityItem> itemList) {
			super(context, resource, itemList);
			this.itemList = itemList;

		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		/**
		 * Inflates a fresh spinner_textview row on every call instead of reusing convertView.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.spinner_textview, null);
			TextView txtItemText = (TextView) view.findViewById(R.id.txtItemText);
			txtItemText.setText(itemList.get(position).getCity_name());
			return view;

		}

		/**
		 * Dropdown rows use the same layout as the closed spinner.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public CityItem getItem(int position) {
			return itemList.get(position);

		}
	}

	/**
	 * Selectable list of every entry in PrefUtils.MAINCATEGORY for the keyword search. Selection
	 * state comes from SelectableAdapter, and the holder receives this adapter as its click
	 * listener.
	 */
	class SelectMainCategoryKeyWordAdapter extends SelectableAdapter<MainCategoryRecyclerViewHolder> implements
			ClickListener {



		@Override
		public MainCategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.select_main_cate_item, null);

			return new MainCategoryRecyclerViewHolder(this, v);
		}

		/**
		 * Binds name, icon and checkbox. The checkbox shows isSelected, so after toggleSelection
		 * the row must be rebound to show the change.
		 */
		@Override
		public void onBindViewHolder(MainCategoryRecyclerViewHolder holder, final int i) {

			final int position = i;
			holder.txtCategoryName.setText(PrefUtils.MAINCATEGORY.get(position).getCat_name());

			if (PrefUtils.MAINCATEGORY.get(i).getCat_icon() != null && !PrefUtils.MAINCATEGORY.get(i).getCat_icon()
					.equals("")) {
				Picasso.with(getActivity()).load(PrefUtils.MAINCATEGORY.get(i).getCat_icon()).fit()
						.into(holder.imgMainCategoryIcon, new com.squareup.picasso.Callback() {
							@Override
							public void onSuccess() {

							}

							@Override
							public void onError() {

							}
						});
			} else {
				holder.imgMainCategoryIcon.setImageResource(R.mipmap.ic_launcher);
				Picasso.with(getActivity()).load(R.mipmap.ic_launcher).fit().into(holder.imgMainCategoryIcon);
			}
			// Setting the checkbox on every bind keeps recycled rows from showing another row's
			// state.
			holder.chkSelecttion.setChecked(isSelected(position));

		}

		@Override
		public int getItemCount() {
			return PrefUtils.MAINCATEGORY.size();
		}

		/**
		 * A tap flips the selection of that position.
		 */
		@Override
		public void onItemClicked(int position) {
			toggleSelection(position);
		}

		public CategoryItem getItem(int position) {
			return PrefUtils.MAINCATEGORY.get(position);
		}

		/**
		 * A long press also toggles. Returning true consumes it, so the release is not also taken as
		 * a click.
		 */
		@Override
		public boolean onItemLongClicked(int position) {
			toggleSelection(position);
			return true;
		}
	}

	/**
	 * Shows a category picker that uses the given adapter, so selections survive closing and
	 * reopening it. On Done, it writes the chosen names into the label and, for near-me search
	 * (searchType 2), replaces the saved category set. Select All is shown only for keyword
	 * search, and Deselect All only for near me.
	 */
	public void showMainCategoryDialog(final TextView txtSelectedCategory, final SelectableAdapter<?> adapter,
									   int searchType) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Category");
		builder.setCancelable(false);
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.select_main_dialog, null);
		final CheckBox chkSelectAll = (CheckBox) dialogView.findViewById(R.id.chkSelectAll);
		TextView txtDeselectAll = (TextView) dialogView.findViewById(R.id.txtDeselectAll);
		if (searchType == 0) {
			chkSelectAll.setVisibility(View.VISIBLE);
		} else if (searchType == 2) {
			txtDeselectAll.setVisibility(View.VISIBLE);
		}
		RecyclerView selectMainCategoryRecycler = (RecyclerView) dialogView.findViewById(R.id.selectMainCategory);
		selectMainCategoryRecycler.setHasFixedSize(true);
		selectMainCategoryRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
		selectMainCategoryRecycler.setAdapter(adapter);
		builder.setView(dialogView);

		// For near me, each saved id that matches a main category selects that category's position
		// in the adapter, unless an earlier opening already did.
		final ArrayList<Integer> selectedCatList = helperDb.getSelectedNearbyUserCat();
		if (searchType == 2 && selectedCatList != null && selectedCatList.size() > 0) {
			for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
				for (int j = 0; j < selectedCatList.size(); j++) {
					if (PrefUtils.MAINCATEGORY.get(i).getMaincat_id() == selectedCatList.get(j) && !adapter.isSelected(i)) {
						adapter.toggleSelection(i);
					}

				}
			}
		}

		// Checking selects every unselected position and unchecking deselects every selected one.
		// Positions run over PrefUtils.MAINCATEGORY, which is the list both adapters are indexed
		// against.
		chkSelectAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					chkSelectAll.setText("Deselect All");
					for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
						if (!adapter.isSelected(i)) {
							adapter.toggleSelection(i);
						}
					}
				} else {
					chkSelectAll.setText("Select All");
					for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
						if (adapter.isSelected(i)) {
							adapter.toggleSelection(i);
						}
					}
				}
			}
		});
		// Clears every selection, leaving unselected rows untouched.
		txtDeselectAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < PrefUtils.MAINCATEGORY.size(); i++) {
					if (adapter.isSelected(i)) {
						adapter.toggleSelection(i);
					}
				}
			}
		});

		// Rebuilds the label from the selected positions. Names A and C give "A, C". For near me,
		// the saved set is rewritten to match.
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				txtSelectedCategory.setText("");
				// Near me clears the saved categories first, so the loop below leaves exactly the
				// current selection stored.
				if (searchType == 2) {
					helperDb.deleteNearByCat();
				}
				// The cast follows the same pairing as in showAlertForSearch: type 0 holds the
				// keyword adapter, and every other type holds SelectMainCategoryAdapter.
				for (int i = 0; i < adapter.getSelectedItemCount(); i++) {
					int mainCatId = -1;
					if (searchType == 0) {
						txtSelectedCategory.append(PrefUtils.MAINCATEGORY.get(((SelectMainCategoryKeyWordAdapter)
								adapter).getSelectedItems().get(i)).getCat_name());
						mainCatId = PrefUtils.MAINCATEGORY.get(((SelectMainCategoryKeyWordAdapter) adapter)
								.getSelectedItems().get(i)).getMaincat_id();
					} else {
						txtSelectedCategory.append(PrefUtils.MAINCATEGORY.get(((SelectMainCategoryAdapter) adapter)
								.getSelectedItems().get(i)).getCat_name());
						mainCatId = PrefUtils.MAINCATEGORY.get(((SelectMainCategoryAdapter) adapter)
								.getSelectedItems().get(i)).getMaincat_id();
					}
					// No separator after the last selected name.
					if (i != adapter.getSelectedItems().size() - 1) {
						txtSelectedCategory.append(", ");
					}
					// The presence check skips ids that are already stored, so duplicates are not
					// inserted.
					if (searchType == 2 && !helperDb.isSelectedNearByCat(String.valueOf(mainCatId))) {
						helperDb.addNearByInterestCat(mainCatId);
					}
				}
				// An empty selection resets the label to its prompt text and warns with a toast.
				if (adapter != null && adapter.getSelectedItemCount() <= 0) {
					txtSelectedCategory.setText("Choose Category");
					Toast.makeText(getActivity(), "Please choose at least one category", Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
				}
			}

		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Orders subcategories by getMost_populars parsed as an integer, highest first. Values 5, 12
	 * and 3 sort to 12, 5, 3. A non-numeric value makes parseInt throw NumberFormatException,
	 * which stops the sort.
	 */
	public class CustomComparator implements Comparator<SubCategoryItem> {

		@Override
		public int compare(SubCategoryItem c1, SubCategoryItem c2)
		{

			// Comparing with ifs rather than subtraction avoids int overflow for far-apart values.
			int c1Vote = Integer.parseInt(c1.getMost_populars());
			int c2Vote = Integer.parseInt(c2.getMost_populars());


			if(c2Vote == c1Vote){
				return 0;
			}
			// A larger c1 returns -1, which places c1 first and gives the descending order.
			if(c2Vote < c1Vote){
				return -1;
			}

			else {
				return 1;
			}
		}
	}

	/*
	 * Location API
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Code 1001 is the location permission request made in onActivityResult and in the
		// settings callbacks. Any other code goes to the superclass.
		switch (requestCode) {

		// Only the first result is checked. An empty array means the request was cancelled, and
		// then nothing is registered.
		case 1001: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Re-checks both permissions before using the location API. The registration uses
				// mLocationRequest, which onConnected or a near-me button set earlier.
				if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
						(FaithAppMainActivity) getActivity());
				PrefUtils.mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

			}
			// Returning here keeps code 1001 from also reaching the superclass.
			return;
		}

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	/**
	 * Connecting here triggers onConnected, which starts location updates when permission is held.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	/**
	 * Disconnecting ends the location updates this client started; onStart connects again and
	 * onConnected starts them anew.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Disconnects only a connected client. A client that never connected or already failed is left
	 * as it is.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

	/**
	 * Required by ObservableScrollView.Callbacks. Scroll changes need no handling here.
	 */
	@Override
	public void onScrollChanged() {

	}
}
