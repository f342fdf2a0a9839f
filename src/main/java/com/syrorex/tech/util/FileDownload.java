/*
 * Streams a file from the server disk to an HTTP response as a download attachment. getFile
 * URL-decodes the requested path with GBK, reduces it to its last path segment through
 * getAttachName for the attachment name, re-encodes that name as UTF-8, sets download and cache
 * headers, then copies the file to the response output. I/O errors are logged and rethrown to the
 * caller.
 */
package com.syrorex.tech.util;

import com.syrorex.hap.exception.HapException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * For file download
 */
public class FileDownload {
   final static Log logger = LogFactory.getLog(FileDownload.class.getName());

	/**
	 * Writes the given file to the response as an attachment.
	 * 
	 * @param file_name
	 *            GBK URL-encoded file pathname
	 * @param response
	 * @throws Exception
	 */
	public static void getFile(String file_name,
			HttpServletResponse response) throws Exception {
		if(logger.isDebugEnabled())
			  logger.debug("------FileDownload:getFile---start---");
		if (file_name == null)
			file_name = "";
		file_name = file_name.trim();
		try {
			// URLDecoder also turns '+' into a space, so "my+file.txt" becomes "my file.txt";
			// encoding the attachment name below gives "my+file.txt" again for the header.
			file_name = URLDecoder.decode(file_name, "GBK");
		} catch (UnsupportedEncodingException e1) {
	        if(logger.isErrorEnabled())
	        	logger.error("UnsupportedEncodingException fail:", e1);
	        throw e1;
		}
		String attch_name = "";
		attch_name = getAttachName(file_name);
		try {
			attch_name = URLEncoder.encode(attch_name, "utf-8");
		} catch (UnsupportedEncodingException e1) {
	        if(logger.isErrorEnabled())
	        	logger.error("UnsupportedEncodingException fail:", e1);
	        throw e1;
		}
		File file = new File(file_name);
		FileInputStream Fis = null;
		try {
			response.setContentType("application/x-msdownload");
			response.setHeader("Content-disposition", "attachment;filename="
					+ attch_name);
			response.setHeader("Expires", "0");
			response.setHeader("Pragma", "public");
			response.setHeader("Cache-Control",
					"must-revalidate, post-check=0, pre-check=0");
			// This second Cache-Control call replaces the value set just above, so the response
			// carries "public".
			response.setHeader("Cache-Control", "public");
			// Opening throws FileNotFoundException, an IOException, when the path does not exist;
			// by then the headers are already set on the response.
			Fis = new FileInputStream(file);
			BufferedInputStream Bis = new BufferedInputStream(Fis);
			OutputStream fos = response.getOutputStream();
			BufferedOutputStream Bos = new BufferedOutputStream(fos);
			long size = file.length();
			// An empty file ends the download with headers only and no body bytes.
			if (size == 0) {
				Bis.close();
				Bos.close();
				return;
			}
			int bytesRead = 0;
			// copied in pieces, so a file of any size needs no more memory than the buffer
			byte[] buffer = new byte[8192];
			while ((bytesRead = Bis.read(buffer, 0, buffer.length)) != -1) {
				Bos.write(buffer, 0, bytesRead);
			}
			Bis.close();
			Bos.close();
		} catch (IOException e) {
			if(logger.isErrorEnabled())
				logger.error("FileDownLoad Exception",e);
			throw e;
		} finally {
			// Closes the raw file stream even when the copy throws; on success it was already
			// closed through Bis.
			if (Fis != null)
				Fis.close();
		}
		if(logger.isDebugEnabled())
			logger.debug("------FileDownload:getFile---end---");
		return;
	}
	
	/**
	 * Get the file attach display name in attach unit
	 * 
	 * @param file_name
	 *            file pathname
	 * @return file name
	 * @throws HapException
	 */
	public static String getAttachName(String file_name) throws HapException {

		if (file_name == null) {
			return "";
		}

		file_name = file_name.trim();
        
		int iPos = 0;

		// Cuts at the last backslash, then the last slash, then the platform separator, so mixed
		// paths reduce to the final name: "C:\docs\a/b.txt" gives "a/b.txt" after the first cut
		// and "b.txt" after the second.
		iPos = file_name.lastIndexOf("\\");
		
		if (iPos > -1)
			file_name = file_name.substring(iPos + 1);

		iPos = file_name.lastIndexOf("/");
		
		if (iPos > -1)
			file_name = file_name.substring(iPos + 1);

		iPos = file_name.lastIndexOf(File.separator);

		if (iPos > -1)
			file_name = file_name.substring(iPos + 1);
		return file_name;
	}
}
