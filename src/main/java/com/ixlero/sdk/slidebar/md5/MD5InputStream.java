/*
 * Wraps an input stream so every byte returned by either read override also updates one MD5
 * digest, which hash() finalizes.
 */
package com.ixlero.sdk.slidebar.md5;

import com.twmacinta.util.MD5;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MD5InputStream extends FilterInputStream
{
	private MD5 md5 = new MD5();
	
	public MD5InputStream(InputStream in)
	{
		super(in);
	}
	
	public MD5 getMD5()
	{
		return md5;
	}

	public byte[] hash()
	{
		return md5.Final();
	}
	
	@Override
	public int read() throws IOException
	{
		int c = in.read();
		if ((-1) != c)
		{
			// -256 keeps only the bits above the low byte, so 0x41 is hashed, while any value over
			// 255 is printed and left out of the digest.
			if (((-256) & c) != 0)
			{
				System.out.println("MD5InputStream.read() got character with (c & ~0xff) != 0)!");
			}	
			else
			{	
				md5.Update(c);
			}	
		}	
		return c;
	}	
	
	@Override
	public int read(byte[] b, int offset, int count) throws IOException
	{
		int result = in.read(b, offset, count);
		if ((-1) != result)
		{	
			md5.Update(b, offset, result);
		}	
		return result;
	}
	
}
