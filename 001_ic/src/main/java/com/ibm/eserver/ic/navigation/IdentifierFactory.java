package com.ibm.eserver.ic.navigation;

/**
 * A factory which creates unique identifiers.
 */
public class IdentifierFactory {

	private int identifier_count = -1;
	
	/**
	 * This creates an identifier object which uniquely identifies
	 * a navigation node.
	 */

	public Integer createIdentifier() {

		identifier_count += 1;
		return new Integer(identifier_count);
		
	}
	
}
