/* Stand-in for android-transcoder's output format choice (net.ypresto.androidtranscoder.format):
 * the copying stand-in keeps the input's format, so it holds nothing. */
package net.ypresto.androidtranscoder.format;

public class MediaFormatStrategy {
}
