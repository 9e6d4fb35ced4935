package com.fenbenex.constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared constants. Classes implement this interface or use the fields qualified.
 */
public interface Constants {

	/**
	 * Folder of the wine database under external storage, with a leading "/" and no trailing "/".
	 */
	String CACHE_DATABASE = "/fenbenex/database";

	/**
	 * Local class names of activities on record; MainActivity drops its own name when it pauses.
	 */
	List<String> ACTIVITY_RECORDS_LIST = new ArrayList<String>();
}
