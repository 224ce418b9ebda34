/*
 * Static values shared across the program: two result codes, an IP string and a count.
 */
package com.ralridor.tax_services.utils;

public class Variable {
	
	public static final int SUCCESS = 0;
	public static final int FAILED = 1;
	public static final String HOST = "203.0.113.45";
	/**
	 * Unlike the others this is not final, so any code can reassign it at runtime.
	 */
	public static int COUNT = 10;
	
}
