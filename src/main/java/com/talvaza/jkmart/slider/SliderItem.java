package com.talvaza.jkmart.slider;

/**
 * One home slide: its id, image URL and the link it opens.
 */
public class SliderItem {

    private String mId;
    private String mImage;
    private String mUrl;

    public SliderItem(String id, String image, String url) {
        mId = id;
        mImage = image;
        mUrl = url;
    }

    public String getmImage() {
        return mImage;
    }

    public String getmUrl() {
        return mUrl;
    }
}
