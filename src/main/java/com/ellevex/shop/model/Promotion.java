/*
 * Describes one promotion of a store: its text, a Duration, the store id, timestamps, etag and id,
 * a share link, and the commodities it covers. UiAddMoreCommidiy reads an instance from an Intent
 * extra and passes getCommodities() on to ProCommoditiesFragment.
 */
package com.ellevex.shop.model;

import com.app.demos.base.BaseModel;

import java.util.List;

public class Promotion extends BaseModel {
    private String text;
    private Duration duration;
    private String store_id;
    /**
     * Both timestamps are kept as raw strings, and nothing in this class parses or compares them.
     */
    private String last_updated;
    private String created_at;
    private String _etag;
    private String _id;
    /**
     * Has a setter but no getter, so code outside this package can write these commodity strings
     * but not read them back.
     */
    List<String> commoditiestr;
    /**
     * Full commodity objects, separate from the string list above; a setter on one never updates
     * the other.
     */
    List<CommodtyBean> commodities;
    private String share_link;

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public List<CommodtyBean> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<CommodtyBean> commodities) {
        this.commodities = commodities;
    }

    public void setCommoditiestr(List<String> commoditiestr) {
        this.commoditiestr = commoditiestr;
    }

    public void set_etag(String _etag) {
        this._etag = _etag;
    }

    public String get_etag() {
        return _etag;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return _id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Duration getDuration() {
        return duration;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setLast_updated(String last_updated) {
        this.last_updated = last_updated;
    }

    public String getLast_updated() {
        return last_updated;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

}
