/*
 * Exposes the application's one custom permission name as a string constant.
 */
package com.pritarel.airdoctor;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.pritarel.airdoctor.permission.JPUSH_MESSAGE";
	}
}
