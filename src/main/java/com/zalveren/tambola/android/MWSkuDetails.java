/*
 * Holds one purchasable item: its sku, value, resource id, best-deal and consumable flags, the
 * store's SkuDetails, and public display fields such as title and description.
 */
package com.zalveren.tambola.android;

import com.zalveren.tambola.android.inapp.utils.SkuDetails;

public class MWSkuDetails{

	private String sku = "";
	private long value = 0;
	private boolean bestDeal = false;
	private int resId = 0;
	/**
	 * Items count as consumable unless setConsumable(false) is called.
	 */
	private boolean consumable = true;
	private SkuDetails skuDetails;
    public String abbr = "";
    public String title = "";
    public String short_desc = "";
    public double real_price_multiple = 1;
    public boolean promoted = false;

	public boolean consumable(){
		return this.consumable;
	}
	
	public String getSku() {
		return sku;
	}
	
	public boolean bestDeal() {
		return bestDeal;
	}
	
	public int getResId() {
		return resId;
	}
	
	public long getValue() {
		return value;
	}
	
	public SkuDetails getSkuDetails(){
		return this.skuDetails;
	}

	public MWSkuDetails() {
	}
	
	/**
	 * Sets details, value, resource id and best-deal flag; sku is not assigned here and stays
	 * empty until setSku is called.
	 */
	public MWSkuDetails(SkuDetails details, String sku, long val, int resId, boolean setBestDeal) {
		this.skuDetails = details;
		this.value = val;
		this.resId = resId;
		this.bestDeal = setBestDeal;
	}

    public void setConsumable(boolean consumable) {
        this.consumable = consumable;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setBestDeal(boolean bestDeal) {
        this.bestDeal = bestDeal;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }
}
