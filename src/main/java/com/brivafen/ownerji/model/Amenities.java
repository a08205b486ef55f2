/*
 * Pairs a card view and its check image with a title and a value, plus a selection flag that
 * starts false; it is not Serializable.
 */
package com.brivafen.ownerji.model;

import android.widget.ImageView;

import androidx.cardview.widget.CardView;

public class Amenities {
    public CardView cv_bg;
    public ImageView iv_select;
    public String tital="";
    public String value="";
    public boolean isSelected = false;

    public Amenities(CardView cv_bg, ImageView iv_select, String tital, String value) {
        this.cv_bg = cv_bg;
        this.iv_select = iv_select;
        this.tital = tital;
        this.value = value;
    }
}
