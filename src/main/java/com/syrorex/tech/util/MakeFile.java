/*
 * Writes a string to a file, creating missing parent directories first. makefile splits a
 * slash-separated path into directory and name, then createFile prepares the directory through
 * createPath and writes the trimmed content through the File-based createFile overload.
 * SecurityException is caught and reported as return code 1 with a console message, while
 * IOException propagates to the caller.
 */
package com.syrorex.tech.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 根据指定路径、指定内容生成文件类.
 * 
 *
 */
public class MakeFile
{
	/**
	 * 根据指定路径、指定内容生成文件.
	 * 
	 * @param filecontent 文件内容.
	 * @param filepath 文件路径.
	 */	
	public static void makefile(String filecontent,String filepath) 
	throws Exception
	{
		// The path must contain '/': "out/dir/a.txt" gives directory "out/dir" and name "a.txt",
		// while a path without one makes substring throw.
		String strPath=filepath.substring(0,filepath.lastIndexOf("/"));
		String strName=filepath.substring(filepath.lastIndexOf("/")+1,filepath.length());	
		String strMode="0";
		
		createFile(strPath,strName,strMode,filecontent);
		
	} //end of makefile() method statement 
	
	/**
	 * 生成文件.
	 * @param strPath 路径名称.
	 * @param strFile 文件名称.
	 * @param strMode 模式标志(1:写入前先删除原有同名文件.其他值:不删除,直接写入.)
	 * @param fileContent 文件内容.
	 * @return int 正常创建文件返回0.
	 */
	public static int createFile(String strPath,String strFile,String strMode,String fileContent) throws IOException
	{
		if (!strPath.endsWith("/"))
			strPath = strPath.concat("/");
		File fp = new File(strPath,strFile);
		try
		{
			// Only mode "1" deletes an existing file first; makefile always passes "0".
			if (strMode.equals("1"))
				fp.delete();
			createPath(strPath);
			// Leading and trailing whitespace of the content is dropped before writing.
			createFile(fp,fileContent.trim());
			fp=null;
			fileContent=null;
			return 0;
		}
		catch(SecurityException e)
		{
			System.out.println("访问、创建、删除文件无权限(路径名:"+strPath+")(文件名:"+strFile+")");
			return 1;
		}
	}
	/**
	 * Create Path.(如果被创建的子路径存在, 则不进行任何操作, 否则创建当前目录.)
	 * @param strPath 路径名.
	 * @return 若正常创建路径,返回0.
	 */
	public static int createPath(String strPath) throws IOException
	{
		File fp = new File(strPath);
		try
		{
			if (!fp.exists())
				fp.mkdirs();
		}
		catch(SecurityException e)
		{
			System.out.println("访问、创建目录无权限(目录:"+strPath+")");
			return 1;
		}
		fp=null;
		return 0;
	}
	public static int createFile(File fp,String content) throws IOException
	{
		try
		{
			BufferedWriter filehandle = new BufferedWriter(new FileWriter(fp));
			try
			{
				filehandle.write(content);
			}
			finally
			{
				// Closing in finally releases the file handle even when the write throws.
				filehandle.close();
			}
			filehandle=null;
			content=null;
			return 0;
		}
		catch(SecurityException e)
		{
			System.out.println("访问、创建文件无权限");
			return 1;
		}
	}
}
