/*
 * Checked exception with only the default constructor, so it carries no message.
 */
package com.gartanex.qtconnect.utis.file;

public class FileWriterException extends Exception {

}
