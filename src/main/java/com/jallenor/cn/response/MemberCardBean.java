/*
 * Holds one member card's name, number and image address. Name and number have setters so callers
 * can fill or change them locally, while imageUrl can only be read.
 */
package com.jallenor.cn.response;

/**
 * A member card row.
 */
public class MemberCardBean {
    private String cardName;
    private String cardNumber;
    private String imageUrl;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
