/*
 * Immutable record of one resource's href, type, length and md5, ordered by length.
 */
package br.com.solvanex.android.model.vo;

public class Resource implements Comparable<Resource> {
	public final String href;
	public final String type;
	public final int length;
	public final String md5;
	
	public Resource(String href, String type, int length, String md5){
		this.href = href;
		this.type = type;
		this.length = length;
		this.md5 = md5;
	}

	/**
	 * Sorts by descending length: a resource of length 20 compared with one of length 10 returns
	 * -1, so it sorts first; equal lengths return 0 whatever the href.
	 */
	@Override
	public int compareTo(Resource another) {
		
		//larger resources sort first; a null resource sorts before any resource
		if (another == null){
			return 1;
		}else if (length < another.length) {
			return 1;
		} else if (length > another.length) {
			return -1;
		} else {
			return 0;
		}
	}
}
