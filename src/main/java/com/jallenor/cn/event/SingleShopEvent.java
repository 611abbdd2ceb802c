/*
 * Carries an int event message and an address id string, both given to the constructor; the
 * underscore-prefixed parameters are copied into the fields, which the setters can later replace.
 */
package com.jallenor.cn.event;

public class SingleShopEvent {

    private int eventMessage;

    private String addressId;

    public SingleShopEvent(int _eventMessage,String _addressId){
        this.eventMessage = _eventMessage;
        this.addressId = _addressId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public int getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(int eventMessage) {
        this.eventMessage = eventMessage;
    }
}
