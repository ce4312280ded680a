/*
 * Carries a search configuration and converts it to and from org.json objects. The configuration
 * is a url, an integer transparent value, a list of placeholder strings and a list of
 * SearchRecommendInfo entries. fromJson fills the fields from a JSONObject and hands each
 * recommendation element to SearchRecommendInfo.fromJson. toJson writes the same four keys back
 * and calls SearchRecommendInfo.toJson for each entry. fromJson creates the two lists lazily and
 * only ever appends to them, so a second fromJson call on the same instance adds to the entries it
 * already holds.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import android.text.TextUtils;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchInfo extends JsonInfo {

    private String url;
    private int transparent;
    private List<String> palceholders;

    private List<SearchRecommendInfo> searchrecommends;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTransparent() {
        return transparent;
    }

    public void setTransparent(int transparent) {
        this.transparent = transparent;
    }

    public List<String> getPalceholders() {
        return palceholders;
    }

    public void setPalceholders(List<String> palceholders) {
        this.palceholders = palceholders;
    }

    public List<SearchRecommendInfo> getSearchrecommends() {
        return searchrecommends;
    }

    public void setSearchrecommends(List<SearchRecommendInfo> searchrecommends) {
        this.searchrecommends = searchrecommends;
    }

    /**
     * Both lists must be non-null before this runs, set either through the setters or by an
     * earlier fromJson, because the loops call size() on them directly and only JSONException is
     * caught here.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("url", getUrl());
            jsonObject.put("transparent", getTransparent());

            JSONArray jsonArray1 = new JSONArray();

            for ( int i = 0; i < palceholders.size(); i ++ ) {
                jsonArray1.put(palceholders.get(i));
            }

            jsonObject.put("palceholders", jsonArray1);

            JSONArray jsonArray2 = new JSONArray();

            for ( int i = 0; i < searchrecommends.size(); i++ ) {
                jsonArray2.put(searchrecommends.get(i).toJson());
            }

            jsonObject.put("searchrecommends", jsonArray2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject json) {
        if ( json == null ) {
            return;
        }

        // Missing keys fall back to the org.json defaults: an empty string for url and 0 for
        // transparent.
        url = json.optString("url");
        transparent = json.optInt("transparent");

        if (palceholders == null) {
            palceholders = new ArrayList<String>();
        }

        JSONArray jsonArray1 = json.optJSONArray("palceholders");

        if (null != jsonArray1) {
            // A JSONException stops reading at that element; placeholders added before it stay in
            // the list.
            try {
                for (int i = 0; i < jsonArray1.length(); i++) {
                    String catejson = jsonArray1.getString(i);
                    // Empty strings are skipped, so an array of ["a", "", "b"] adds two
                    // placeholders.
                    if (!TextUtils.isEmpty(catejson)) {
                        palceholders.add(catejson);
                    }
                }
            } catch (JSONException e) {
            }
        }

        if (searchrecommends == null) {
            searchrecommends = new ArrayList<SearchRecommendInfo>();
        }

        JSONArray jsonArray2 = json.optJSONArray("searchrecommends");

        if (null != jsonArray2) {
            // getJSONObject throws for an element that is not an object, which ends the loop there
            // while keeping the recommendations already added.
            try {
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject catejson = jsonArray2.getJSONObject(i);
                    if (catejson != null) {
                        SearchRecommendInfo subInfo = new SearchRecommendInfo();
                        subInfo.fromJson(catejson);
                        searchrecommends.add(subInfo);
                    }
                }
            } catch (JSONException e) {
            }
        }

    }


    @Override
    public String toString() {
        return super.toString();
    }
}
