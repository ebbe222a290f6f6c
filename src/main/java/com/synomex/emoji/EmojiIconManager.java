/*
 * Singleton that supplies emoji icons grouped by category. loadEmojiIcon picks a source from the
 * stored sync date. If no import has happened, a background task reads emoji.json from assets,
 * replaces the stored emojicons with the parsed entries, records the sync time and then rebuilds
 * the map from the database. Otherwise the map is read from the database straight away.
 * getEmojiIconByCategory reads whatever map is current.
 */
package com.synomex.emoji;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.synomex.R;
import com.synomex.emoji.model.Emojicon;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiIconManager {

	public static final int ERROR_CODE_EMPTY_DATA = 2001;
	public static final int ERROR_CODE_EMOJI_ICON_LOAD_FAIL = 2002;
	private SynomexPref pref;
	private LoadEmojiIconTask emojiIconTask;

	private Context mContext;
	private static EmojiIconManager sInstance;
	private static ArrayList<Emojicon> mEmojiIconArrayList = new ArrayList<Emojicon>();
	private static HashMap<String, ArrayList<Emojicon>> mEmojiIconMap = new HashMap<String, ArrayList<Emojicon>>();
	private static final Object LOCK = new Object();

	/**
	 * Double-checked locking, so only the first caller's context is used, and only its application
	 * context is kept.
	 */
	public static EmojiIconManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (LOCK) {
				if (sInstance == null)
					sInstance = new EmojiIconManager(context);
			}
		}
		return sInstance;
	}

	private EmojiIconManager(Context context) {
		mContext = context.getApplicationContext();
		pref = new SynomexPref(mContext);
	}

	public HashMap<String, ArrayList<Emojicon>> getEmojiIconMap() {
		return mEmojiIconMap;
	}

	public void loadEmojiIcon() {
		// Callers see empty categories until the database read or the asset import refills the
		// map. A map obtained earlier from getEmojiIconMap stays cleared, because the database
		// load swaps in a new map object.
		mEmojiIconMap.clear();
		// A sync date of -1 means the icons were never imported from the bundled asset
		if (pref.getLastEmojiIconSyncDate() == -1)
			loadEmojiIconFromAssets();
		else
			loadEmojiIconFromDB();
	}

	private void loadEmojiIconFromAssets() {
		emojiIconTask = new LoadEmojiIconTask(mContext);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The string argument is not read by doInBackground.
			emojiIconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					"");
		} else {
			emojiIconTask.execute("");
		}
	}

	private void loadEmojiIconFromDB() {
		try {
			mEmojiIconMap = Emojicon.getAllEmojiIconList(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isRunningTask() {
		return emojiIconTask != null && !emojiIconTask.isCancelled()
				&& emojiIconTask.getStatus() != AsyncTask.Status.FINISHED;
	}

	private class LoadEmojiIconTask extends
	AsyncTask<String, Void, ArrayList<Emojicon>> {

		private Context context;

		public LoadEmojiIconTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<Emojicon> doInBackground(String... params) {

			try {
				String jsonString = Utility.loadJSONFromAsset(mContext,
				"emoji.json");
	            // An empty asset leaves stored rows untouched. onPostExecute then records no sync
	            // date, so the next loadEmojiIcon retries the import.
	            if (TextUtils.isEmpty(jsonString)) {
	                return null;
	            }
				// Old rows are removed first so a repeated import does not duplicate entries.
				Emojicon.removeAll(mContext);
				mEmojiIconArrayList = parseEmojiIconJSONObj(mContext,
						jsonString);
			
				return mEmojiIconArrayList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Emojicon> result) {
			super.onPostExecute(result);
			if (result == null) {

				com.synomex.model.Error error = new com.synomex.model.Error(ERROR_CODE_EMOJI_ICON_LOAD_FAIL,
						mContext.getResources().getString(
								R.string.err_failed_to_load_emoji_icon));
				return;
			} else {
				// Once a sync time is stored, later loadEmojiIcon calls read from the database
				// instead of the asset.
				pref.setLastEmojiIconSyncDate(SynomexHelper.getCurrentDateTimeInMS());
				loadEmojiIconFromDB();
			}
		}
	}

	/**
	 * Each element needs string fields shortcode and category, or getString throws; rows saved
	 * before the failure stay stored. For example, [{"shortcode":"smile","category":"people"}]
	 * saves and returns one Emojicon.
	 */
	public ArrayList<Emojicon> parseEmojiIconJSONObj(Context context,
			String response) throws JSONException, Exception {
		JSONArray responseArr = new JSONArray(response);
		ArrayList<Emojicon> emojiconList = new ArrayList<Emojicon>();

		for (int i = 0; i < responseArr.length(); i++) {
			JSONObject emojiconObj = responseArr.getJSONObject(i);
			String short_code = emojiconObj.getString("shortcode");
			String category = emojiconObj.getString("category");
			Emojicon emojicon = new Emojicon(short_code, category);
			emojiconList.add(emojicon);
			emojicon.save(context);
		}
		return emojiconList;
	}
	
	public Emojicon[] getEmojiIconByCategory(String category)
	{
		HashMap<String, ArrayList<Emojicon>> emojiIconMap = getEmojiIconMap();
		ArrayList<Emojicon> emojicons = new ArrayList<Emojicon>();
		if (emojiIconMap != null) {
			ArrayList<Emojicon> found = emojiIconMap.get(category);
			if (found != null)
				emojicons = found;
		}
		// An unknown category or a null map yields an empty array, never null.
		return emojicons.toArray(new Emojicon[emojicons.size()]);
	}
}
