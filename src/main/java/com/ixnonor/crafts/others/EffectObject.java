/*
 * Plain holder of one favourite's code, name and image URL, which DBSqliteOperationsClearables
 * writes to and reads from the favourites columns code, title and image.
 */
package com.ixnonor.crafts.others;

/** A favourite video: its code, name and image URL. */
public class EffectObject {
    private String effect_code;
    private String effect_name;
    private String img_url;

    public String getEffect_code() {
        return effect_code;
    }

    public void setEffect_code(String effect_code) {
        this.effect_code = effect_code;
    }

    public String getEffect_name() {
        return effect_name;
    }

    public void setEffect_name(String effect_name) {
        this.effect_name = effect_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
