/*
 * Gzip-compresses and decompresses data held in files, named paths or byte arrays. Each file, path
 * and byte-array overload funnels into one stream-to-stream pair that copies through a 1024-byte
 * buffer. The file forms write beside the source, adding or removing the .gz suffix, and by
 * default delete the source afterwards. deleteFile removes a file or a whole directory tree, and
 * getByte reads a file fully into memory.
 */
package com.ixlero.sdk.slidebar.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class GZipUtils {

	public static final String EXT = ".gz";
	public static final int BUFFER = 1024;//1k
	
	public static void compress(File file) throws IOException {
		compress(file, true);
	}

	/**
	 * Writes to the source path plus .gz, so a.txt becomes a.txt.gz. Passing false for delete
	 * keeps the original file.
	 */
	public static void compress(File file, boolean delete) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		FileOutputStream fos = new FileOutputStream(file.getPath() + EXT);
		compress(fis, fos);
		fis.close();
		fos.flush();
		fos.close();
		if (delete)
			file.delete();
	}

	/**
	 * finish writes the gzip trailer, and close also closes the wrapped os, so os is already
	 * closed when this method returns.
	 */
	public static void compress(InputStream is, OutputStream os)
			throws IOException {
		GZIPOutputStream gos = new GZIPOutputStream(os);
		int count;
		byte data[] = new byte[BUFFER];
		while ((count = is.read(data, 0, BUFFER)) != -1) {
			gos.write(data, 0, count);
		}
		gos.finish();
		gos.close();
	}

	public static void compress(String fileName) throws IOException {
		compress(fileName, true);
	}

	public static void compress(String fileName, boolean delete)
			throws IOException {
		File file = new File(fileName);
		compress(file, delete);
	}

	/**
	 * Compresses entirely in memory, so the whole input and the whole output are held as arrays at
	 * the same time.
	 */
	public static byte[] compress(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		compress(bais, baos);
		byte[] output = baos.toByteArray();
		baos.close();
		bais.close();
		return output;
	}

	public static void decompress(File file) throws IOException {
		decompress(file, true);
	}

	/**
	 * The output path is the input path with every ".gz" substring removed, so logs/a.txt.gz
	 * becomes logs/a.txt.
	 */
	public static void decompress(File file, boolean delete) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		FileOutputStream fos = new FileOutputStream(file.getPath().replace(EXT,
				""));
		decompress(fis, fos);
		fis.close();
		fos.flush();
		fos.close();
		if (delete) {
			file.delete();
		}
	}

	/**
	 * Closing gis also closes is, while os is left open for the caller to flush and close.
	 */
	public static void decompress(InputStream is, OutputStream os)
			throws IOException {
		GZIPInputStream gis = new GZIPInputStream(is);
		int count;
		byte data[] = new byte[BUFFER];
		while ((count = gis.read(data, 0, BUFFER)) != -1) {
			os.write(data, 0, count);
		}
		gis.close();
	}

	public static void decompress(String fileName) throws IOException {
		decompress(fileName, true);
	}

	public static void decompress(String fileName, boolean delete)
			throws IOException {
		File file = new File(fileName);
		decompress(file, delete);
	}

	public static byte[] decompress(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		decompress(bais, baos);
		data = baos.toByteArray();
		baos.flush();
		baos.close();
		bais.close();
		return data;
	}

	/**
	 * Deletes the children first, because File.delete removes a directory only once it is empty. A
	 * path that does not exist is ignored.
	 */
	public static void deleteFile(File file){
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}else if (file.isDirectory()) {
				File[] listFiles = file.listFiles();
				for (int i = 0; i < listFiles.length; i++) {
					deleteFile(listFiles[i]);
				}
			}
			file.delete();
		}
	}
	
	public static byte[] getByte(File file) throws IOException{
		byte[] buffer = null;
		
		if (file != null){
		    InputStream input = new FileInputStream(file);
		    
		    // The buffer is sized from file.length() as it stands at call time.
		    int length = (int) file.length();
		    if (length > Integer.MAX_VALUE){
		      System.out.println("this file is max ");
		      return buffer;
		    }
		    buffer = new byte[length];
		    int offset = 0;
		    int numRead = 0;
		    // read may return fewer bytes than requested, so the loop keeps filling from offset
		    // until the buffer is full or read returns -1 at end of stream.
		    while ((offset < buffer.length)&& (numRead = input.read(buffer, offset, buffer.length - offset)) >= 0){
		      offset += numRead;
		    }
		    // a short read yields null
		    if (offset < buffer.length){
		      System.out.println("file length is error");
		      return null;
		    }
		    input.close();
		}		
		return buffer;
	}

}
