/*
 * Builds the shop's fixed catalog of eight gift items from parallel arrays and tracks how many of
 * each the player owns. It also keeps a list of pending gift acceptances and the last accepted
 * sequence number. toJsonString saves only the per-item counts, that number and the pending list.
 * praseJsonString rebuilds the catalog from the arrays and then overlays the saved values by
 * position.
 */
package com.zalveren.tambola.android.data;

import com.zalveren.tambola.android.GameApplication;
import com.zalveren.tambola.android.R;
import com.zalveren.tambola.utils.ErrorHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopData {

	public enum ShopItemMode {
		ROLEX, PENDANT, LIMO, YACHT, MANSION, GOLFCOURSE, PRIVATEJET, ISLAND,
	}

	/**
	 * Inner (non-static) class, so each item belongs to a ShopData; count can be changed only
	 * through useItem, which never takes it below 0, addItem, or ShopData's own code.
	 */
	public class GiftItem {

		public int id = 0;
		public String name = "";
		public long price = 0;
		public String imageUrl = "";
		public int imageResourceId = 0;
		public ShopItemMode itemMode;

		private int count = 0;

		public int getCount() {
			return count;
		}

		public void useItem() {
			if (count > 0) {
				count--;
			}
		}

		public void addItem() {
			count++;
		}

	}

	private ArrayList<GiftItem> giftItems = new ArrayList<GiftItem>();

	public ShopData() {
		initData();
	}

	private void initData() {
		// The arrays below are instance field initializers, which run before the constructor body
		// calls this method, so they are already filled. The loop is bounded by giftImage.length,
		// so every array must keep the same length and order. For example, index 2 yields id 3,
		// "limo", price 60000 and mode LIMO.
		for (int i = 0; i < giftImage.length; i++) {
			GiftItem gift = new GiftItem();
			gift.id = giftId[i];
			gift.name = giftName[i];
			gift.price = giftPrice[i];

			// Resolves the URL string through GameApplication.getInstance(), so a ShopData can
			// only be built once that instance exists.
			gift.imageUrl = GameApplication.getInstance().getString(giftImageUrl[i]);
			gift.imageResourceId = giftImage[i];
			gift.itemMode = itemModes[i];
			gift.count = 0;

			giftItems.add(gift);
		}
	}

	private int lastAcceptedSequenceNo = 0;

	public int getCount() {
		return giftItems.size();
	}

	public GiftItem getItem(int pos) {
		return giftItems.get(pos);
	}

	private ArrayList<AcceptGiftInfo> acceptPendingGifts = new ArrayList<AcceptGiftInfo>();

	public ArrayList<AcceptGiftInfo> getAcceptPendingGifts() {
		// Returns the list itself, so gifts a caller adds or removes are included by the next
		// toJsonString.
		return acceptPendingGifts;
	}

	public int getLastAcceptedSequenceNo() {
		return lastAcceptedSequenceNo;
	}

	public void setLastAcceptedSequenceNo(int lastAcceptedSequenceNo) {
		this.lastAcceptedSequenceNo = lastAcceptedSequenceNo;
	}

	private int[] giftImage = { R.drawable.shopitem_rolex, R.drawable.shopitem_pendant, R.drawable.shopitem_limo, R.drawable.shopitem_yacht,
			R.drawable.shopitem_mansion, R.drawable.shopitem_golf_course, R.drawable.shopitem_private_jet, R.drawable.shopitem_island };

	private int[] giftImageUrl = { R.string.shopitem_rolex_url, R.string.shopitem_pendant_url, R.string.shopitem_limo_url, R.string.shopitem_yacht_url,
			R.string.shopitem_mansion_url, R.string.shopitem_golf_course_url, R.string.shopitem_private_jet_url, R.string.shopitem_island_url };

	private String[] giftName = { "rolex", "pendant", "limo", "yacht", "mansion", "golfcourse", "private jet", "island" };

	private long[] giftPrice = { 4000L, 8000L, 60000L, 100000L, 400000L, 800000L, 1000000L, 12000000L };

	private int[] giftId = { 1, 2, 3, 4, 5, 6, 7, 8 };

	private ShopItemMode[] itemModes = { ShopItemMode.ROLEX, ShopItemMode.PENDANT, ShopItemMode.LIMO, ShopItemMode.YACHT, ShopItemMode.MANSION,
			ShopItemMode.GOLFCOURSE, ShopItemMode.PRIVATEJET, ShopItemMode.ISLAND };

	public String toJsonString() {
		String jsonString = "{}";
		try {

			JSONObject jObj = new JSONObject();
			JSONArray jAry = new JSONArray();
			for (int i = 0; i < giftItems.size(); i++) {
				// Only the counts are saved, in list order; the position is the sole link back to
				// an item when parsing.
				jAry.put(giftItems.get(i).count);
			}
			jObj.put("giftCounts", jAry);
			jObj.put("lastAcceptedSequenceNo", lastAcceptedSequenceNo);

			JSONArray pndGiftsArr = new JSONArray();
			for (int i = 0; i < acceptPendingGifts.size(); i++) {
				// Each pending gift is stored as its own JSON string, matching the getString read
				// in praseJsonString.
				String s = acceptPendingGifts.get(i).toJsonString();
				pndGiftsArr.put(s);
			}
			jObj.put("pendingGifts", pndGiftsArr);

			jsonString = jObj.toString();
		} catch (JSONException jsonException) {
			ErrorHandler.handleException(jsonException);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}
		return jsonString;
	}

	public static ShopData praseJsonString(String dataString) {

		ShopData shopDataObj = new ShopData();

		try {
			JSONObject jobj = new JSONObject(dataString);
			if (jobj.has("giftCounts")) {
				JSONArray jAry = jobj.getJSONArray("giftCounts");
				for (int i = 0; i < jAry.length(); i++) {
					// Saved counts are applied by index to the freshly built catalog, so the first
					// saved count goes to the first item in the arrays.
					if (shopDataObj.giftItems.get(i) != null) {
						shopDataObj.giftItems.get(i).count = jAry.getInt(i);
					}
				}
			}

			if (jobj.has("lastAcceptedSequenceNo")) {
				shopDataObj.lastAcceptedSequenceNo = jobj.getInt("lastAcceptedSequenceNo");
			}

			if (jobj.has("pendingGifts")) {
				JSONArray jAry1 = jobj.getJSONArray("pendingGifts");
				for (int i = 0; i < jAry1.length(); i++) {
					String s = jAry1.getString(i);
					AcceptGiftInfo agft = AcceptGiftInfo.praseJsonString(s);
					// Entries whose parser returns null are skipped, not added.
					if (agft != null) {
						shopDataObj.acceptPendingGifts.add(agft);
					}
				}
			}

		} catch (JSONException jsonException) {
			ErrorHandler.handleException(jsonException);
		} catch (Exception ex) {
			ErrorHandler.handleException(ex);
		}

		return shopDataObj;
	}

}
