/*
 * Transfers single files to and from an FTP server, opening a fresh session for each call and
 * closing it afterwards. Each public method connects by logging in, switching to binary mode and
 * changing to the target directory. It then copies bytes between a local file stream and the
 * server's data stream, and in a finally block closes any stream still open and ends the session.
 * The session lives in the ftpClient field, which every connect replaces and closeConnect closes,
 * so the connect, transfer and close steps of one call share it. Failures are logged and reported
 * only as a false return.
 */
package com.syrorex.tech.ftpconnection;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.ftp.FtpClient;

public class FTPConnectionManager
{

	Log  logger=LogFactory.getLog(FTPConnectionManager.class.getName());
	FtpClient ftpClient;

	/**
	 * 上传文件
	 *
	 * @return boolean
	 */
	public boolean uploadFile(String url,int port,String username, String password, String path , String localFile ,String ftpFile)
	{
		FileInputStream is = null;
		TelnetOutputStream os = null;
		boolean flag = false;
		try{
			connectServer(url,port,username,password,path);
			File file = new File(localFile);

			os = ftpClient.put(ftpFile);
			is = new FileInputStream(file);
			// The buffer is sized to the whole local file, so one read usually moves it all. A
			// zero-length file skips the loop, so the remote data stream is only opened and
			// closed. A missing local file throws while opening the input, after the remote stream
			// is already open, and the finally block closes that stream.
			byte[] tContent = new byte[(int) file.length()];

			int iFlag;
			if(tContent.length>0) while((iFlag = is.read(tContent)) != -1){
				os.write(tContent,0,iFlag);
			}
			logger.debug("upload success!");
			is.close();
			os.close();
			// The result becomes true only after both streams have closed without error.
			flag = true;
		}catch(IOException ex){
			logger.error("upload fail!" ,ex);
		}finally{
			// On success both streams are already closed. closeStreams matters when an exception
			// skipped those closes, and closeConnect runs in either case.
			closeStreams(is, os);
			closeConnect();
		}
		return flag;
	}


	/**
	 * 下载文件
	 *
	 * @return boolean
	 */
	public boolean downFile(String url,int port,String username, String password, String path ,String ftpFile , String localFile  )
	{
		FileOutputStream os = null;
		TelnetInputStream is = null;
		boolean flag = false;
		try{
			connectServer(url,port,username,password,path);
			File file = new File(localFile);

			is = ftpClient.get(ftpFile);
			os = new FileOutputStream(file);

			// Downloads copy in 1 KB chunks because the remote size is not known in advance.
			byte[] tContent = new byte[1024];
			int iFlag;

			while((iFlag = is.read(tContent)) != -1){
				os.write(tContent,0,iFlag);
			}
			logger.debug("download success!");
			os.close();
			is.close();
			flag = true;
		}catch(IOException ex){
			logger.error("download fail!" ,ex);
		}finally{
			closeStreams(is, os);
			closeConnect();
		}
		return flag;
	}


	/**
	 * 与服务器连接
	 *
	 */
	private void connectServer(String url,int port, String username, String password, String path ) throws IOException
	{
		ftpClient = new FtpClient();
		ftpClient.openServer(url,port);
		ftpClient.login(username, password);
		// Binary mode sends file bytes unchanged, with no line-ending conversion.
		ftpClient.binary();
		// If the directory cannot be entered, an IOException is thrown, and the calling method
		// logs it as a failed transfer.
		ftpClient.cd(path);
	}


	/**
	 * 关闭传输中途出错时仍打开的本地文件流与数据流
	 *
	 */
	private void closeStreams(Closeable local, Closeable remote)
	{
		// Each stream is closed in its own try, so a failure on the first still lets the second
		// close. Null entries are streams that were never opened.
		for(Closeable c : new Closeable[]{local, remote}){
			try{
				if(c != null) c.close();
			}catch(IOException ex){
				logger.error("close stream fail!", ex);
			}
		}
	}

	/**
	 * 中断连接
	 *
	 */
	private void closeConnect()
	{
		try{
			// Closes whichever client the most recent connect stored in the field.
			ftpClient.closeServer();
			logger.debug("disconnect success!");
		}catch(IOException ex){
			logger.error("disconnect fail!", ex);
		}
	}

	/**
	 * spdb upload
	 *
	 * @return boolean
	 */
	public boolean uploadSpdbFile(String url,int port,String username, String password, String path , String localFile ,String ftpFile)
	{
		FileInputStream is = null;
		TelnetOutputStream os = null;
		boolean flag = false;
		try{
			// Same transfer as uploadFile, except that the connect step creates the remote
			// directory when it cannot be entered.
			connectSpdbServer(url,port,username,password,path);
			File file = new File(localFile);

			os = ftpClient.put(ftpFile);
			is = new FileInputStream(file);
			byte[] tContent = new byte[(int) file.length()];

			int iFlag;
			if(tContent.length>0) while((iFlag = is.read(tContent)) != -1){
				os.write(tContent,0,iFlag);
			}
			logger.debug("upload success!");
			is.close();
			os.close();
			flag = true;
		}catch(IOException ex){
			logger.error("upload fail!" ,ex);
		}finally{
			closeStreams(is, os);
			closeConnect();
		}
		return flag;
	}


	/**
	 * 与服务器连接,目录不存在时先创建
	 *
	 */
	private void connectSpdbServer(String url,int port, String username, String password, String path ) throws IOException
	{
		ftpClient = new FtpClient();
		ftpClient.openServer(url,port);
		ftpClient.login(username, password);
		ftpClient.binary();
		try{
			ftpClient.cd(path);
		}catch(IOException e){
			// A raw MKD is sent for the whole path, and its reply is read so that the retried cd
			// reads its own reply. A second cd failure is printed and rethrown to the upload,
			// which then returns false.
			ftpClient.sendServer("MKD "+path+"\r\n");
			try {
				ftpClient.readServerResponse();
				ftpClient.cd(path);
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}

		}
	}

}
