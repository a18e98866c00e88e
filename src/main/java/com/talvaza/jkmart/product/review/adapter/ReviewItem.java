package com.talvaza.jkmart.product.review.adapter;

/**
 * One product review. The rating is kept as text and parsed where it is shown.
 */
public class ReviewItem {

    private String id;
    private String userName;
    private String rating;
    private String heading;
    private String review;

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }
}
