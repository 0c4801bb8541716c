package br.com.solvanex.android.model;

import br.com.solvanex.android.operation.OperationOwner;
import br.com.solvanex.android.utils.ModificationKey;

import java.io.File;
import java.sql.SQLException;

//Basic operations on a locally stored object (ids, access time, persistence
//and its root on the file system) that are needed to purge it.

public interface Purgeable extends OperationOwner {

	public String getId();

	public String getLocalStorageId();

	public long getLastAccessedTime();

	/**
	 * Changing the access time requires a ModificationKey, as other model updates do.
	 */
	public void setLastAccessedTime(ModificationKey key, long time);

	public void persist() throws SQLException;

	public File getRoot();

}
