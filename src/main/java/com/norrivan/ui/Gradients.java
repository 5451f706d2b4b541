/*
 * Shared three-stop color arrays, lightest first, used as top-to-bottom gradient fills.
 */
package com.norrivan.ui;

public final class Gradients {
	
	
	
	public static final int[] LT_BLUE = new int[] {
		  0xFF00A0FF,
		  0xFF0080FF,
		  0xFF0060FF
		}, LT_GRAY = new int[] {
		0xFFCCCCCC,
		0xFFAAAAAA,
		0xFF999999
	}, GRAY = new int[] {
		0xFF888888,
		0xFF666666,
		0xFF555555
	};
}
