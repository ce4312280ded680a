/*
 * Holds six text fields for a title (text, alignment, subtitle, button, background, icon) and maps
 * each one, in both directions, to a JSON key of the same name.
 */
package com.galvirix.qmzsmarket.encrypt.info_static;

import com.galvirix.qmzsmarket.encrypt.info.JsonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleInfo extends JsonInfo {

    private String txt;
    private String txt_align;
    private String sub_txt;
    private String btn;
    private String bg;
    private String icon;


    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public String getTxt_align() {
        return txt_align;
    }

    public void setTxt_align(String txt_align) {
        this.txt_align = txt_align;
    }

    public String getSub_txt() {
        return sub_txt;
    }

    public void setSub_txt(String sub_txt) {
        this.sub_txt = sub_txt;
    }

    public String getBtn() {
        return btn;
    }

    public void setBtn(String btn) {
        this.btn = btn;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            // org.json's put removes a key whose value is null, so fields that were never set are
            // left out of the output instead of being written as null.
            jsonObject.put("txt", getTxt());
            jsonObject.put("txt_align", getTxt_align());
            jsonObject.put("sub_txt", getSub_txt());
            jsonObject.put("btn", getBtn());
            jsonObject.put("bg", getBg());
            jsonObject.put("icon", getIcon());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject json) {
        // The JsonInfo parsing runs first; json is then read below without a null check.
        super.fromJson(json);

        // optString turns any missing key into an empty string, so after a toJson/fromJson round
        // trip, fields that were null come back as "".
        txt = json.optString("txt");
        txt_align = json.optString("txt_align");
        sub_txt = json.optString("sub_txt");
        btn = json.optString("btn");
        icon = json.optString("icon");
        bg = json.optString("bg");
    }


    @Override
    public String toString() {
        return super.toString();
    }
}
