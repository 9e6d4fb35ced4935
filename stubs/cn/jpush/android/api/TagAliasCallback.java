/*
 * Stand-in for JPush's TagAliasCallback (the push service is not rebuilt): the answer to
 * JPushInterface.setAlias. Code 0 means the alias is stored.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}
