/*
 * A marker exception with no message or cause, told apart only by its class.
 */
package com.gartanex.qtconnect.parser.group

class PackUnprocessedException : Exception()
