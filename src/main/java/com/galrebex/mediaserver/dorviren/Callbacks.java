/*
 * Holds nested callback types; its only member is an empty marker interface.
 */
package com.galrebex.mediaserver.dorviren;

/**
 * Callback interfaces. 
 */
public class Callbacks{
	/**
	 * Declares no methods, so implementing it adds no obligations.
	 */
	public interface Callback{}
}
