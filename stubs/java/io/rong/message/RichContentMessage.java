// Stand-in for the RongCloud chat library (io.rong): an image-and-text card ("RC:ImgTextMsg"):
// title, text, picture URL and an extra string (the app puts JSON there).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Unlike the library's class, which is Parcelable and encodes itself for sending, this only holds
 * its fields.
 */
public class RichContentMessage extends MessageContent {

    private final String title;
    private final String content;
    private final String imgUrl;
    private String extra;

    private RichContentMessage(String title, String content, String imgUrl) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl) {
        return new RichContentMessage(title, content, imgUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getObjectName() {
        return "RC:ImgTextMsg";
    }
}
