/*
 * Contract for objects that save themselves and run post-construction steps.
 */
package br.com.solvanex.android.persistence;

import java.sql.SQLException;

public interface Persistent {
	
	void persist() throws SQLException;
	
	boolean shouldPostConstruct();
	
	void postConstruct();

}
