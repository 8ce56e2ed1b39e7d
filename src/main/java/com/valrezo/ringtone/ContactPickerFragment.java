/*
 * Shows contacts in a list fed by a cursor loader and narrowed by the search field, whose every
 * edit restarts the loader. Each tap reads the tapped row's _ID and display name. If the launching
 * intent carried a data Uri, the tap writes that Uri into the contact's CUSTOM_RINGTONE, may show
 * an interstitial, and finishes the activity; otherwise it passes the contact on to
 * ActivitySelectRingtoneForContact.start. ContactCursorAdapter draws each row as the name plus a
 * two-letter badge coloured by MaterialPalette.pickColor.
 */
package com.valrezo.ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.valrezo.tools.DisplayUtils;

import java.util.Locale;

import ringtone.makeg.R;

/**
 * Lists contacts for picking. If the launching intent carries a data Uri, a tap sets that Uri as
 * the contact's custom ringtone and finishes the activity. Without one, the tap hands the contact
 * to ActivitySelectRingtoneForContact.start.
 */
public final class ContactPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks, TextWatcher
{
	/**
	 * Static, so it is shared by all instances; afterTextChanged bumps it when restarting the
	 * loader throws a NullPointerException.
	 */
	private static int loaderId = 101;
	private ContactCursorAdapter adapter;
	private TextView searchFilter;
	private View rootView;
	private Uri dataUri;
	private ListView listView;
	private InterstitialAd interstitialAd;
	private Object cachedObject;

	@Override
	public final void onLoadFinished(Loader loader, Object data)
	{
		Cursor c = (Cursor) data;
		// The adapter is null-checked here, unlike in onLoaderReset.
		if (adapter != null)
			adapter.swapCursor(c);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Activity a = getActivity();
		Intent i = a.getIntent();
		if (i != null)
		{
			// Whether this is null decides the tap mode: non-null assigns the Uri directly, null
			// hands the contact on.
			dataUri = i.getData();
		}
		cachedObject = null;
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.choose_contact, container, false);
		listView = (ListView) rootView.findViewById(android.R.id.list);
		try
		{
			if (adapter == null)
			{
				adapter = new ContactCursorAdapter(getActivity());
				listView.setAdapter(adapter);
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id)
				{
					Cursor cursor = adapter.getCursor();
					if (cursor != null && cursor.moveToPosition(position))
					{
						// Both columns come from CONTACT_PROJECTION; getColumnIndexOrThrow throws
						// if the cursor lacks one.
						String cId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

						String displayName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME));

						if (dataUri != null)
						{
							assignRingtone(getActivity(), cId, displayName, dataUri);
							AppPrefs.incrementSessionCount();
							// The interstitial shows only if AdHelper allows it and an ad has
							// finished loading, and the time is recorded only when it shows;
							// finish runs either way.
							if (AdHelper.canShowInterstitial())
							{
								if (interstitialAd != null && interstitialAd.isLoaded())
								{
									interstitialAd.show();
									AdHelper.recordInterstitialTime();
								}
							}
							getActivity().finish();
						}
						else
						{
							ActivitySelectRingtoneForContact.start(getActivity(), cId, displayName);
						}
					}
				}
			});
		}
		catch (SecurityException se)
		{
			DebugLog.initialize();
		}

		searchFilter = (TextView) rootView.findViewById(R.id.search_filter);
		if (searchFilter != null)
		{
			searchFilter.addTextChangedListener(this);
		}
		listView.requestFocusFromTouch();

		if (AdHelper.shouldShowAds())
		{
			interstitialAd = new InterstitialAd(getActivity());
			interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
			AdHelper.loadInterstitial(interstitialAd);
			// Loads a fresh ad after each close, so a later tap can have one ready.
			interstitialAd.setAdListener(new AdListener()
			{
				@Override
				public final void onAdClosed()
				{
					AdHelper.loadInterstitial(interstitialAd);
				}
			});
		}

		// onCreateLoader reads searchFilter's text, so the field must be looked up before this
		// call.
		getLoaderManager().initLoader(loaderId, null, this);

		return rootView;
	}


	/**
	 * Sets the ringtone as the contact's custom ringtone and says so.
	 */
	static void assignRingtone(Activity activity, String cId, String displayName, Uri ringtone)
	{
		// Appends the id as a path segment, e.g. id "42" targets the contacts Uri plus "/42"; with
		// no selection, the update touches just that row.
		Uri updateUri = Uri.withAppendedPath(getContactsUri(), cId);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtone.toString());
		activity.getContentResolver().update(updateUri, values, null, null);
		// The toast reads the success string, a space, then the contact's name.
		String str = activity.getResources().getText(R.string.success_contact_ringtone) + " " + displayName;
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}

	public static Uri getContactsUri()
	{
		return ContactsContract.Contacts.CONTENT_URI;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public void afterTextChanged(Editable s)
	{
		try
		{
			// Restarting runs onCreateLoader again, which picks up the current search text.
			getLoaderManager().restartLoader(loaderId, null, this);
		}
		catch (NullPointerException e)
		{
			// Falls back to a new loader under the next id instead of reusing the one that failed.
			loaderId++;
			getLoaderManager().initLoader(loaderId, null, this);
		}

	}

	/**
	 * The ? is bound to "%text%", so typing "ann" matches "Joanne"; with search text, the
	 * has_phone_number filter is dropped.
	 */
	private static final String SELECTION = "(DISPLAY_NAME LIKE ?)";
	private static final String QUERY_SELECTION = "has_phone_number = '1'";

	private static final String[] CONTACT_PROJECTION =
	{
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.CUSTOM_RINGTONE,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.LAST_TIME_CONTACTED,
			ContactsContract.Contacts.STARRED,
			ContactsContract.Contacts.TIMES_CONTACTED
	};

	private boolean permissionRequested;

	// Builds the contacts query; asks for READ_CONTACTS first where it is not yet granted.
	@SuppressWarnings("deprecation")
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		final Loader<Cursor> l;
		String selection = QUERY_SELECTION;
		String[] selectionArgs = null;
		String searchText = searchFilter.getText().toString();
		if (searchText != null && searchText.length() > 0)
		{
			selection = SELECTION;
			selectionArgs = new String[]{"%" + searchText + "%"};
		}

		boolean hasContactsPermission = true;
		Activity a = getActivity();
		// On API 23 and up without READ_CONTACTS, the permission is requested at most once per
		// fragment instance, and a null loader is returned, so no cursor arrives.
		if (DisplayUtils.isAtLeastApi23() && (a.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED))
		{
			hasContactsPermission = false;
			a.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
			if (!permissionRequested)
			{
				a.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 505);
				permissionRequested = true;
			}
		}

		// Sort order: starred contacts first, then by times contacted, then by last contact time,
		// then by name A to Z.
		if (hasContactsPermission)
			l = new CursorLoader(getActivity(), getContactsUri(), CONTACT_PROJECTION, selection, selectionArgs, "STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
		else
			l = null;
		return l;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Restarts the loader whatever the result; if permission was granted, the query now runs,
		// and if it was denied, onCreateLoader returns null again without asking again.
		afterTextChanged(null);
	}

	@Override
	public final void onLoaderReset(Loader loader)
	{
		adapter.swapCursor(null);
	}

	public static final class ContactCursorAdapter extends CursorAdapter
	{
		/**
		 * Holds a row's two TextViews in the view's tag, so bindView needs no findViewById.
		 */
		static final class ContactRowHolder
		{
			public TextView nameView;
			public TextView artView;
		}

		public ContactCursorAdapter(Context context)
		{
			// Starts without a cursor; onLoadFinished supplies one through swapCursor.
			super(context, null);

		}

		// The newView method is used to inflate a new view and return it,
		// you don't bind any data to the view at this point.
		@Override
		public final View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.contact_row, null, true);

			ContactRowHolder c = new ContactRowHolder();

			c.nameView = (TextView) v.findViewById(R.id.row_display_name);
			c.artView = (TextView) v.findViewById(R.id.name_art);

			v.setTag(c);
			return v;
		}

		// The bindView method is used to bind all data to a given view
		// such as setting the text on a TextView.
		@Override
		public final void bindView(View view, Context context, Cursor cursor)
		{
			ContactRowHolder r = (ContactRowHolder) view.getTag();
			String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			r.nameView.setText(name);
			// Runs after the name is set on the row, so "Unknown" appears only in the badge and
			// its colour, never as the row text.
			if (name.length() == 0)
				name = "Unknown";
			// Takes up to two characters and trims them, so "Ann" gives "AN" and "J Doe" gives
			// "J".
			String initials = name.substring(0, Math.min(name.length(), 2)).trim();
			r.artView.setText(initials.toUpperCase(Locale.getDefault()));
			int position = cursor.getPosition();
			// The index is the first char times the row position, modulo the palette size of 57.
			// Row 0 always gets the first entry. 'A' (65) at row 2 gives 130 % 57 = 16. A
			// contact's colour therefore changes when its position changes.
			MaterialPalette.ColorPair col = MaterialPalette.pickColor(name.charAt(0) * position);
			// MULTIPLY tints the badge's background drawable with the chosen colour.
			r.artView.getBackground().setColorFilter(col.background, PorterDuff.Mode.MULTIPLY);
			r.artView.setTextColor(col.foreground);
		}
	}

}
