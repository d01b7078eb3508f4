/*
 * Renders a JSqlParser timestamp literal as SQL text suited to the database named by dbName, which
 * is lower-cased so the substring checks match regardless of case. The constructor keeps the raw
 * literal minus its first and last characters, and toString picks a format by product name.
 */
package com.fenrito.platform.common.framext.mybatits;

import com.fenrito.platform.common.utils.StringUtils;

import net.sf.jsqlparser.expression.TimestampValue;

public class PlatformTimestampValue extends TimestampValue
{
	private String value;
    private String dbName;
    
	public PlatformTimestampValue(String value, String dbName) 
	{
		super(value);
		// Drops the first and last characters, such as surrounding quotes; the input must be at
		// least two characters long.
		this.value = value.substring(1, value.length() - 1);
		this.dbName = dbName;
		
		if(StringUtils.isNotEmpty(this.dbName))
        {
        	this.dbName = this.dbName.toLowerCase();
        }
	}
	
	@Override
	public String toString()
	{
		if(StringUtils.isEmpty(this.dbName))   	
        {
        	return "{ts '" + getValue() + "'}";
        }
    	else if(this.dbName.indexOf("sql server") != -1 || this.dbName.indexOf("mysql") != -1)
    	{
    		return "'" + this.value + "'";
    	}
    	else if(this.dbName.indexOf("oracle") != -1 || this.dbName.indexOf("dm dbms") != -1)
		{
			// The last four characters of the stripped value are dropped, and the remainder is
			// passed to to_date with a pattern ending at seconds.
			return " to_date('" + this.value.substring(0, this.value.length() - 4) + "','yyyy-mm-dd hh24:mi:ss') ";
		}
		else
		{
			return "{ts '" + getValue() + "'}";
		}
	}
}
