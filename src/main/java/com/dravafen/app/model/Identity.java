/*
 * Base class holding two string keys that subclasses fill; it has no behaviour of its own.
 */
package com.dravafen.app.model;

/**
 * Server record keys shared by the parsed records: the record's id and the owner's id (a user,
 * or a baby for baby records).
 */
public class Identity {
	protected String id;
	protected String uid;
}
