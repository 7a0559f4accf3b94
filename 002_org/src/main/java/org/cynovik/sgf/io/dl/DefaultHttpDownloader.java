package org.cynovik.sgf.io.dl;

import org.cynovik.ml.Message;

/**
 * The default {@link HttpDownloader}.
 */
public class DefaultHttpDownloader implements HttpDownloader
{
    /** A display name for this provider. */
    private static final Message LB_DISPLAY_NAME = new Message(
        DefaultHttpDownloader.class, "lbDisplayName");

    public String displayName()
    {
        return LB_DISPLAY_NAME.get();
    }
}
