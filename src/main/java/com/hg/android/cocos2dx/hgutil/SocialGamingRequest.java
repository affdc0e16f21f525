/*
 * Holds one friend request's fields as received from a backend and replays them to native code
 * through SocialGamingManager.createNativeRequest. The manager does this before announcing the
 * request's identifier.
 */
package com.hg.android.cocos2dx.hgutil;

public class SocialGamingRequest {

    private String mModuleIdentifier;
    private String mRequestIdentifier;

    private String mSender;
    private String mReceiver;
    private int mRequestType;
    private byte[] mRequestData;
    private boolean mIsConsumed;

    public SocialGamingRequest(String moduleIdentifier,
                               String requestIdentifier,
                               String sender, String receiver,
                               int requestType,
                               byte[] data,
                               boolean isConsumed) {
        // The data array is stored by reference, so createNativeRequest sends whatever the array
        // holds at that time.
        this.mModuleIdentifier = moduleIdentifier;
        this.mRequestIdentifier = requestIdentifier;
        this.mSender = sender;
        this.mReceiver = receiver;
        this.mRequestType = requestType;
        this.mRequestData = data;
        this.mIsConsumed = isConsumed;
    }

    public String getRequestIdentifier() {
        return mRequestIdentifier;
    }

    public void createNativeRequest() {
        SocialGamingManager.createNativeRequest(mModuleIdentifier,
                mRequestIdentifier,
                mSender,
                mReceiver,
                mRequestType,
                mRequestData,
                mIsConsumed);
    }

}
