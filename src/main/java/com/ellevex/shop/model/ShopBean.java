/*
 * Describes one store as the backend returns it and as the app patches it. It covers identity,
 * contact texts, address, brand, hours, categories, services, banners, promotions and a commodity
 * count. The lazy getters for categories, banners and promotions create an empty ArrayList on the
 * first call and keep it, so the list a caller gets back is the one the bean holds. modpro is a
 * plain public field that the screens set themselves.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A shop (store). Every field stays null until set, so a new ShopBean holding a few fields is a
 * PATCH body that changes only those. The list getters hand out an empty list instead of null
 * (a store the backend holds without banners, promotions or categories), and callers add to it.
 */
public class ShopBean extends BaseModel {

	private String _id;
	private String _etag;
	/**
	 * Has a getter only, so it is read from replies and never set by the app through this class.
	 */
	private String creator;
	private String name;
	private String phone;
	/**
	 * Mall and stall.
	 */
	private String position;
	private String description;
	private Address address;
	private Brand brand;
	private TradingHours trading_hours;
	private List<String> categories;
	/**
	 * Service name -> offered.
	 */
	private HashMap<String, Boolean> services;
	/**
	 * Banner picture URLs.
	 */
	private List<String> banners;
	/**
	 * Only filled when asked for with embedding_promotions.
	 */
	private List<Promotion> promotions;
	/**
	 * Number of the shop's commodities.
	 */
	private Integer sku;

	/**
	 * "1" while UiModifyPromo edits a promotion, so the commodity pickers hand their choice back
	 * as a Promotion; not a backend field.
	 */
	public String modpro;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String get_etag() {
		return _etag;
	}

	public void set_etag(String _etag) {
		this._etag = _etag;
	}

	public String getCreator() {
		return creator;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Address getAddress() {
		return address;
	}

	public void setAddress(Address address) {
		this.address = address;
	}

	public Brand getBrand() {
		return brand;
	}

	public void setBrand(Brand brand) {
		this.brand = brand;
	}

	public TradingHours getTrading_hours() {
		return trading_hours;
	}

	public void setTrading_hours(TradingHours trading_hours) {
		this.trading_hours = trading_hours;
	}

	public List<String> getCategories() {
		// Calling this getter on a bean meant as a PATCH body leaves an empty list in the field,
		// so the field is no longer null.
		if (categories == null) {
			categories = new ArrayList<String>();
		}
		return categories;
	}

	public void setCategories(List<String> categories) {
		this.categories = categories;
	}

	public HashMap<String, Boolean> getServices() {
		return services;
	}

	public void setServices(HashMap<String, Boolean> services) {
		this.services = services;
	}

	public List<String> getBanners() {
		if (banners == null) {
			banners = new ArrayList<String>();
		}
		return banners;
	}

	public void setBanners(List<String> banners) {
		this.banners = banners;
	}

	/**
	 * Has no setter, so promotions are added only through the list this getter returns.
	 */
	public List<Promotion> getPromotions() {
		if (promotions == null) {
			promotions = new ArrayList<Promotion>();
		}
		return promotions;
	}

	/**
	 * 0 when the backend gave no count.
	 */
	public int getSku() {
		// The null check has to come before unboxing, since the return type is int.
		return sku == null ? 0 : sku;
	}
}
