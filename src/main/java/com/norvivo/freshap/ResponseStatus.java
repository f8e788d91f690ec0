/*
 * Statuses a form reply can carry; OK is the only one.
 */
package com.norvivo.freshap;

/**
 * Status of a server reply to a formular (see FormResponse).
 */
public enum ResponseStatus {
	OK
}
