/*
 * An immutable description of what the game wants shared, handed to XGChannel.share. The
 * constructor stores all five values as given, so any of them may be null, and each channel
 * decides which fields it reads.
 */
package com.syverio.client.api.entity;

/** What the game shares: a picture file, or else a link with its picture, title and text. */
public class ShareInfo {
    /**
     * A file on the device, while sharePictureUrl is the picture that goes with the link.
     */
    private final String sharePicturePath;
    private final String shareLinkUrl;
    private final String sharePictureUrl;
    private final String shareTitle;
    private final String shareContent;

    public ShareInfo(String sharePicturePath, String shareLinkUrl, String sharePictureUrl, String shareTitle,
            String shareContent) {
        this.sharePicturePath = sharePicturePath;
        this.shareLinkUrl = shareLinkUrl;
        this.sharePictureUrl = sharePictureUrl;
        this.shareTitle = shareTitle;
        this.shareContent = shareContent;
    }

    public String getSharePicturePath() {
        return sharePicturePath;
    }

    public String getShareLinkUrl() {
        return shareLinkUrl;
    }

    public String getSharePictureUrl() {
        return sharePictureUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }
}
