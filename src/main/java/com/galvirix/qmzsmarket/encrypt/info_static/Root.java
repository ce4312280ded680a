/*
 * Top-level page data: a title, a next-page value, the page Content, a SearchInfo, a
 * DetailHeadInfo and a list of game labels. fromJson creates each nested object on demand and
 * hands it the matching sub-object, so after a non-null parse all four nested references exist
 * even when their keys are missing. toJson depends on this for content, search and gameLabels;
 * only detail_head is null-checked.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;
import com.galvirix.qmzsmarket.ui.adapter.item.SamplePagerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合内容条件解析的内容
 */
public class Root extends JsonInfo
{
	private String title;
	private Content content;
	private String next_page;
	private SearchInfo search;
	private DetailHeadInfo detail_head;
	private List<SamplePagerItem> gameLabels;

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNext_page() {
		return next_page;
	}

	public void setNext_page(String next_page) {
		this.next_page = next_page;
	}

	public SearchInfo getSearch() {
		return search;
	}

	public void setSearch(SearchInfo search) {
		this.search = search;
	}

    public DetailHeadInfo getDetail_head() {
        return detail_head;
    }

    public void setDetail_head(DetailHeadInfo detail_head) {
        this.detail_head = detail_head;
    }

	public List<SamplePagerItem> getGameLabels() {
		return gameLabels;
	}

	public void setGameLabels(List<SamplePagerItem> gameLabels) {
		this.gameLabels = gameLabels;
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put("title", getTitle());
			jsonObject.put("next_page", getNext_page());
			jsonObject.put("content", getContent().toJson());
			jsonObject.put("search", getSearch().toJson());
			// A null detail_head puts null, which removes the key. A parsed page without
			// detail_head instead writes "detail_head":{}, because its DetailHeadInfo exists with
			// all fields null.
			jsonObject.put("detail_head", getDetail_head() == null ? null : getDetail_head().toJson());
			JSONArray array = new JSONArray();
			// The list is written under game_label, the same key fromJson reads, not under the
			// field's name.
			for(int i = 0 ; i < gameLabels.size() ; i ++) {
				array.put(gameLabels.get(i).toJson());
			}
			jsonObject.put("game_label",array);
		}catch (JSONException ex){
			ex.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public void fromJson(JSONObject jsonObject)
	{
		if(jsonObject != null)
		{
			title = jsonObject.optString("title");
			next_page = jsonObject.optString("next_page");

			if(content == null)
			{
				content = new Content();
			}
			content.fromJson(jsonObject.optJSONObject("content"));

			if(search == null)
			{
				search = new SearchInfo();
			}
			search.fromJson(jsonObject.optJSONObject("search"));

            if(detail_head == null)
            {
                detail_head = new DetailHeadInfo();
            }
            detail_head.fromJson(jsonObject.optJSONObject("detail_head"));

			// Labels are appended to any existing list, so parsing into the same Root again
			// duplicates them.
			if(gameLabels == null) {
				gameLabels = new ArrayList<>();
			}
			JSONArray array = jsonObject.optJSONArray("game_label");
			if(array != null){
				try {
					for(int i = 0 ; i < array.length() ; i ++) {
						// A non-object element throws and ends the loop, keeping the labels read
						// before it.
						JSONObject obj = array.getJSONObject(i);
						if(obj != null) {
							SamplePagerItem itemInfo = new SamplePagerItem();
							itemInfo.fromJson(obj);
							gameLabels.add(itemInfo);
						}
					}
				}catch (JSONException ignored) {

				}
			}
		}
	}

}
