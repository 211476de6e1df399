/*
 * A marker exception with no message or fields, identified only by its type.
 */
package com.gartanex.qtconnect

class GroupMetaInfoNotSavedException : Exception()
