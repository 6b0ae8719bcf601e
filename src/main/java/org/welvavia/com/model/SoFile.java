/*
 * Holds three string fields, name_so, url_so and crc_so, each null until assigned.
 */
package org.welvavia.com.model;

public class SoFile {
	public String name_so = null;
	
	public String url_so = null; 
	
	public String crc_so = null;
}
