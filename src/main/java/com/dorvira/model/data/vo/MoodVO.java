/*
 * A mood with a name, an emoji and a colour that Gson reads from the androidColour JSON key.
 */
package com.dorvira.model.data.vo;

import com.google.gson.annotations.SerializedName;

public class MoodVO extends BaseVO
{
    public int id;
    public String name;
    public String emoji;
    @SerializedName("androidColour")
    public String color;

    /**
     * Turns a comma-separated decimal RGB string into hex, e.g. "255,128,0" gives "#ff8000". It
     * throws on a null colour, fewer than three parts, or parts with spaces or non-digits.
     */
    public String getColor()
    {
        String[] rgb = color.split(",");
        return String.format("#%02x%02x%02x",
                Integer.parseInt(rgb[0]), // Red
                Integer.parseInt(rgb[1]), // Green
                Integer.parseInt(rgb[2])); // Blue
    }
}
