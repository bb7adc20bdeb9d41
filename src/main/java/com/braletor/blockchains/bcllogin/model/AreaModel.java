/*
 * Holds a country name and its code, and orders such pairs by country name without regard to
 * letter case, so a list of areas can be sorted alphabetically.
 */
package com.braletor.blockchains.bcllogin.model;

import com.braletor.eagle.base.model.BaseModel;

public class AreaModel extends BaseModel implements Comparable<AreaModel>
{
	private String country;
	private String code;

	public AreaModel (String country, String code)
	{
		this.country = country;
		this.code = code;
	}

	public String getCountry ()
	{
		return country;
	}

	public void setCountry (String country)
	{
		this.country = country;
	}

	public String getCode ()
	{
		return code;
	}

	public void setCode (String code)
	{
		this.code = code;
	}

	/**
	 * Compares the names one character at a time, and a pair that differs is tried again
	 * upper-cased and then lower-cased. For example, "abc" and "ABD" differ only at c/D, giving
	 * 'c' - 'd' = -1, while "Chad" and "chadx" share a prefix and return 4 - 5 = -1. A null
	 * country on either side throws NullPointerException.
	 */
	@Override
	public int compareTo (AreaModel o)
	{
		String other = o.getCountry ();
		int len1 = country.length ();
		int len2 = other.length ();
		int lim = Math.min (len1, len2);
		int k = 0;
		while (k < lim)
		{
			char c1 = country.charAt (k);
			char c2 = other.charAt (k);
			if (c1 != c2)
			{
				c1 = Character.toUpperCase (c1);
				c2 = Character.toUpperCase (c2);
				if (c1 != c2)
				{
					c1 = Character.toLowerCase (c1);
					c2 = Character.toLowerCase (c2);
					if (c1 != c2)
					{
						return c1 - c2;
					}
				}
			}
			k++;
		}
		return len1 - len2;
	}
}
