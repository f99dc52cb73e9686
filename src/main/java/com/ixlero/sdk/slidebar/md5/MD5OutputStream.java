/*
 * Wraps an output stream so each byte written is passed on and also added to one MD5 digest, which
 * hash() finalizes.
 */
package com.ixlero.sdk.slidebar.md5;

import com.twmacinta.util.MD5;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MD5OutputStream extends FilterOutputStream
{
	private MD5 md5;
	
	public MD5OutputStream(OutputStream out)
	{
		super(out);
		md5 = new MD5();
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
	public void write(int b) throws IOException
	{
		out.write(b);
		md5.Update((byte)b);
	}
	
	/**
	 * This override forwards the slice in one call and hashes it once; FilterOutputStream's
	 * default would route each byte through write(int).
	 */
	@Override
	public void write(byte b[], int idx, int count) throws IOException 
	{
		out.write(b,idx,count);
		md5.Update(b,idx,count);
	}
}
