/*
 * Null-tolerant value holder; isNull and isNotNull test presence, and get throws
 * NoSuchElementException when empty.
 */
package com.alvevel.newcall.base;

import java.util.NoSuchElementException;

public class Optional<M> {

	private final M optional;

	public Optional(M optional) {
		this.optional = optional;
	}

	public boolean isNull() {
		return optional == null;
	}

	public boolean isNotNull() {
		return optional != null;
	}

	public M get() {
		if (optional == null) {
			throw new NoSuchElementException("No value present");
		}
		return optional;
	}

}
