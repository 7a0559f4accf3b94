package org.cynovik.sgf.io.dl;

import org.cynovik.util.Provider;

/**
 * A provider which downloads SGF files over HTTP.
 */
public interface HttpDownloader extends Provider
{
}
