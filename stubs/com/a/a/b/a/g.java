// Replacement for the outside image loader's queue processing type (obfuscated name kept).
package com.a.a.b.a;

public enum g {
	LIFO
}
