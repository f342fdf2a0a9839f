/*
 * Sends signed HTTP POST requests to the payment platform to query batch transactions, download
 * settlement and batch-result files, and upload batch files, returning the platform's reply as
 * bytes. Each request method calls initSignKey when no key is loaded or the loaded fsiNo differs.
 * That fills static fields shared by all callers: the institution key and certificate and the
 * platform certificate. The method then signs its parameters joined together with
 * DataGramUtil.signature and sends them, plus signedMsg, in the query string to a URL read from
 * SystemConfig. Query and download replies starting with "0000" are split into a signature header
 * line and a body, and the body is checked against the platform certificate.
 */
package com.evvinia.fps.fsiapi;

import com.syrorex.tech.security.CertificateBuildUtils;
import com.syrorex.tech.util.StringUtil;
import com.syrorex.tech.util.SystemConfig;
import com.syrorex.tech.util.SystemEnvUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.MissingResourceException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <B>说明</B><br>
 * 机构处理支付平台各类文件的接口
 * 
 * */
public class BatchFileProcessUtil {

	static Log	logger			= LogFactory.getLog(BatchFileProcessUtil.class.getName());

	/**
	 * Set to true by initSignKey only after all three certificate and key fields have been loaded.
	 */
	static boolean					CERT_INIT		= false;

	/** 支付平台的证书 */
	static X509Certificate			AIPCert			= null;

	/** 机构的证书 */
	static X509Certificate			FSICert			= null;

	/** 机构的私钥 */
	static PrivateKey				FSIPriKey		= null;

	/** 已加载证书的机构号，三者全部加载后才赋值（volatile：其他线程读到它时也能看到三者） */
	static volatile String			FSINo			= null;

	/**
	 * <B>方法名称：</B>批量交易查询<BR> <B>功能说明：</B>按时间段查询批量交易<BR> <B>调用说明：</B>
	 * 
	 * @param fsiNo 机构号
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return 查询结果
	 */
	public static byte[] batchTxQuery(
			String fsiNo,
			String startTime,
			String endTime) {

		logger.info("process fsi [batchTrxQuery] [BEGIN]......");

		// Stays false if verifySign throws, so an exception during verification is handled the
		// same way as a bad signature.
		boolean signFlag = false;

		// Collects the body lines of a "0000" reply, without the header line, so they can be
		// verified and returned.
		StringBuffer returnplain = new StringBuffer(500);

		// The key, institution certificate and platform certificate are cached in static fields
		// and loaded again whenever a call passes another fsiNo than the one loaded.
		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			// A failed load returns null, which callers can tell apart from the "0001|" bytes
			// returned for platform-side failures.
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				System.out.println(e);
				return null;
			}
		}

		String tSignedMsg = null;
		// The signed text is the parameters joined with no separator, in the same order as the
		// query string; for example fsiNo "F1", startTime "0800" and endTime "0900" give
		// "F108000900".
		String plain = fsiNo + startTime + endTime;
		try {
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception e) {
			return null;
		}

		String fpsBatchQueryURL = SystemConfig.getParam("fps.batchquery.url");
		PostMethod filePost = new PostMethod(fpsBatchQueryURL);
		// The request has no body, so every field, including the signature, travels in the query
		// string of the POST.
		String paras = "fsiNo=" + fsiNo + "&startTime=" + startTime + "&endTime=" + endTime
				+ "&signedMsg=" + tSignedMsg;
		logger.debug("============paras=[" + paras + "]");
		filePost.setQueryString(paras);

		byte[] resinfo = null;

		try {
			// The default reply, returned unchanged when the status is not 200 or an exception is
			// thrown before the body is read.
			resinfo = "0001|".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpClient client = new HttpClient();
			// Only connection setup is bounded, to 5000 ms; this method sets no separate read
			// timeout.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			int status = client.executeMethod(filePost);

			// On any other status resinfo keeps the "0001|" default, which fails the "0000" test
			// below and is returned as is.
			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				resinfo = filePost.getResponseBody();
			}

			String returnMsg = new String(resinfo, "UTF-8");

			logger.debug("================returnMsg is[" + returnMsg + "]");

			// Trimming lets a reply with leading whitespace still count as a "0000" reply.
			if (returnMsg.trim().startsWith("0000")) {

				String[] msg = StringUtil.split(returnMsg, "\n");
				logger.debug("=================msg.length==" + msg.length);

				// The first line carries the platform's signature after its first "|", e.g.
				// "0000|S" yields "S".
				String fpsSignMsg = StringUtil.split(msg[0], "|")[1];
				logger.debug("============sign msg is=[" + fpsSignMsg + "]");

				// Lines after the header are rejoined with "\n" and no trailing newline, so
				// "0000|S\nA\nB" gives the text "A\nB" for verification.
				for (int i = 1; i < msg.length; i++) {
					returnplain.append(msg[i]);
					if ((i + 1) < msg.length) {
						returnplain.append("\n");
					}
				}

				logger.debug("================returnplain is[" + returnplain + "]");

				try {
					signFlag = DataGramUtil.verifySign(returnplain.toString(), AIPCert,
							fpsSignMsg);
				} catch (Exception ex) {

					logger.error(ex);
				}

				logger.debug("==========batchTxQuery signFlag is=" + signFlag);

				// A failed or thrown verification replaces the whole reply with "0001|", whatever
				// the body held.
				if (!signFlag) {
					try {
						resinfo = "0001|".getBytes("UTF-8");
						return resinfo;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// With fps.returnMsg.flag set to "2" the caller gets only the verified body; with
				// any other value it gets the full raw reply, header line included.
				if (SystemConfig.getParam("fps.returnMsg.flag").equals("2")) {
					try {
						resinfo = returnplain.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {

					}
				}
			}
			// The finally block still releases the connection after this return.
			return resinfo;
		} catch (Exception ex) {
			// Any exception, from the network or from parsing, returns whatever resinfo holds at
			// that moment: the default or the raw reply.
			logger.error(ex.getClass(), ex);
			return resinfo;
		} finally {
			filePost.releaseConnection();
		}
	}

	/**
	 * <B>方法名称：</B>文件下载<BR> <B>功能说明：</B>下载对账文件<BR> <B>调用说明：</B>
	 * 
	 * @param fsiNo 机构号
	 * @param settleDate 对账日期
	 * @return 下载内容
	 */
	public static byte[] settleFileDwonload(
			String fsiNo,
			String settleDate) {

		logger.info("process fsi [settleFileDwonload] [BEGIN]......");

		boolean signFlag = false;

		StringBuffer returnplain = new StringBuffer(500);

		// Same key-loading rule as the other request methods: reload when no key is cached or the
		// cached fsiNo differs.
		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				return null;
			}
		}

		String tSignedMsg = null;
		// The signed text is fsiNo followed directly by settleDate, matching the query parameter
		// order below.
		String plain = fsiNo + settleDate;
		try {
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception e) {
			return null;
		}

		String fpsSettleFileURL = SystemConfig.getParam("fps.settlefile.url");
		PostMethod filePost = new PostMethod(fpsSettleFileURL);
		String paras = "fsiNo=" + fsiNo + "&settleDate=" + settleDate + "&signedMsg=" + tSignedMsg;
		filePost.setQueryString(paras);

		byte[] resinfo = null;

		try {
			// This default has no "|", while a failed signature check below returns "0001|".
			resinfo = "0001".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			int status = client.executeMethod(filePost);

			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				resinfo = filePost.getResponseBody();
			}

			String returnMsg = new String(resinfo, "UTF-8");

			logger.debug("================returnMsg is[" + returnMsg + "]");

			// Parsing, verification and the fps.returnMsg.flag choice follow the same steps as
			// batchTxQuery.
			if (returnMsg.trim().startsWith("0000")) {

				String[] msg = StringUtil.split(returnMsg, "\n");
				logger.debug("=================msg.length==" + msg.length);

				String fpsSignMsg = StringUtil.split(msg[0], "|")[1];
				logger.debug("============sign msg is=[" + fpsSignMsg + "]");

				for (int i = 1; i < msg.length; i++) {
					returnplain.append(msg[i]);
					if ((i + 1) < msg.length) {
						returnplain.append("\n");
					}
				}

				logger.debug("================returnplain is[" + returnplain + "]");

				try {
					signFlag = DataGramUtil.verifySign(returnplain.toString(), AIPCert,
							fpsSignMsg);
				} catch (Exception ex) {

					logger.error(ex);
				}

				logger.debug("==========settleFileDwonload signFlag is=" + signFlag);

				if (!signFlag) {
					try {
						resinfo = "0001|".getBytes("UTF-8");
						return resinfo;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (SystemConfig.getParam("fps.returnMsg.flag").equals("2")) {
					try {
						resinfo = returnplain.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {

					}
				}
			}
			return resinfo;
		} catch (Exception ex) {
			logger.error(ex.getClass(), ex);
			return resinfo;
		} finally {
			// Releases the connection on every path, including the early return for a failed
			// signature.
			filePost.releaseConnection();
		}
	}

	/**
	 * <B>方法名称：</B>按日期查询批量交易<BR> <B>功能说明：</B>按交易日期查询批量交易<BR> <B>调用说明：</B>
	 * 
	 * @param fsiNo 机构号
	 * @param settleDate 交易日期
	 * @return 查询结果
	 * @throws Exception
	 */
	public static byte[] backbatchTxQueryByDate(
			String fsiNo,
			String settleDate) throws Exception {

		logger.info("process fsi [settleFileDwonload] [BEGIN]......");

		boolean signFlag = false;

		// A larger buffer than in the other methods.
		StringBuffer returnplain = new StringBuffer(5000);

		// Unlike the other request methods, a failure to load the key is thrown to the caller
		// rather than turned into null.
		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				throw e;
			}
		}

		String tSignedMsg = null;
		String plain = fsiNo + settleDate;
		try {
			// A signing failure still yields null, not an exception.
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception e) {
			return null;
		}

		String fpsBackBatchQueryByDateURL = SystemConfig.getParam("fps.backbatchquerybydate.url");
		PostMethod filePost = new PostMethod(fpsBackBatchQueryByDateURL);
		// The query parameter is named settleTXDate, though the signed text uses the same
		// fsiNo+settleDate as the settlement download.
		String paras = "fsiNo=" + fsiNo + "&settleTXDate=" + settleDate + "&signedMsg=" + tSignedMsg;
		filePost.setQueryString(paras);

		byte[] resinfo = null;

		try {
			resinfo = "0001|查询失败".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			int status = client.executeMethod(filePost);

			// Only a 200 status reaches parsing; any other status is thrown and surfaces from the
			// catch below.
			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				resinfo = filePost.getResponseBody();

				String returnMsg = new String(resinfo, "UTF-8");

				logger.debug("================returnMsg is[" + returnMsg + "]");

				// The reply handling here differs from the other download methods only in the
				// "0001|查询失败" failure bytes and in always returning the verified body.
				if (returnMsg.trim().startsWith("0000")) {

					String[] msg = StringUtil.split(returnMsg, "\n");
					logger.debug("=================msg.length==" + msg.length);

					String fpsSignMsg = StringUtil.split(msg[0], "|")[1];
					logger.debug("============sign msg is=[" + fpsSignMsg + "]");

					for (int i = 1; i < msg.length; i++) {
						returnplain.append(msg[i]);
						if ((i + 1) < msg.length) {
							returnplain.append("\n");
						}
					}

					logger.debug("================returnplain is[" + returnplain + "]");

					try {
						signFlag = DataGramUtil.verifySign(returnplain.toString(), AIPCert,
								fpsSignMsg);
					} catch (Exception ex) {

						logger.error(ex);
					}

					logger.debug("==========settleFileDwonload signFlag is=" + signFlag);

					// A failed signature check returns "0001|查询失败" instead of the body.
					if (!signFlag) {
						try {
							resinfo = "0001|查询失败".getBytes("UTF-8");
							return resinfo;
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					try {
						// The verified body is always returned here, with no check of
						// fps.returnMsg.flag.
						resinfo = returnplain.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {

					}

				} else {
					// A reply not starting with "0000" is passed back unchanged, so the caller
					// sees the platform's own code and text.
					resinfo = returnMsg.getBytes("UTF-8");
				}

			} else {
				throw new Exception("connecttion wrong!!!!");
			}
		} catch (Exception ex) {
			// Every failure, including a non-200 status, becomes a new Exception with no message;
			// the cause is only in the log.
			logger.error(ex.getClass(), ex);
			throw new Exception();
		} finally {
			filePost.releaseConnection();
		}
		// Reached only after a 200 status that threw nothing.
		return resinfo;
	}

	/************************************************************************************
	 * 文件批量文件相关方法 *
	 ***********************************************************************************/
	/**
	 * 批量文件上传
	 * 
	 * @param fsiNo 机构号
	 * @param batchType 批量类型
	 * @param totalCount 总笔数
	 * @param totalAmount 总金额
	 * @param fsiBatchNo 机构批次号
	 * @param filePath 需要上传的文件路径
	 * @return 批量文件上传结果报文
	 */
	public static byte[] batchFileUpload(
			String fsiNo,
			String batchType,
			String totalCount,
			String totalAmount,
			String fsiBatchNo,
			String filePath) {

		logger.info("process fsi [batchFileUpload] [BEGIN]......");

		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				return null;
			}
		}

		String tSignedMsg = null;
		// The signed text joins fsiNo, batchType, totalCount, totalAmount and fsiBatchNo in that
		// order; the file contents are not part of it.
		String plain = fsiNo + batchType + totalCount + totalAmount + fsiBatchNo;
		try {
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception ex) {
			return null;
		}

		String fpsBatchFileUploadURL = SystemConfig.getParam("fps.batchfileupload.url");
		PostMethod filePost = new PostMethod(fpsBatchFileUploadURL);
		String paras = "fsiNo=" + fsiNo + "&batchType=" + batchType + "&totalCount=" + totalCount
				+ "&totalAmount=" + totalAmount + "&fsiBatchNo=" + fsiBatchNo + "&signedMsg="
				+ tSignedMsg;
		filePost.setQueryString(paras);

		byte[] resinfo = null;

		try {
			// Default returned if the upload throws or the status is not 200.
			resinfo = "0001".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			File targetFile = new File(filePath);
			// The multipart part is named after the file's own name; the file is read from
			// filePath when the request is sent.
			Part[] parts = {new FilePart(targetFile.getName(), targetFile)};
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));

			HttpClient client = new HttpClient();
			// Uploads use a 50000 ms connect timeout, ten times that of the query and download
			// methods.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(50000);
			int status = client.executeMethod(filePost);

			// The upload reply is returned raw; no platform signature is checked here.
			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				resinfo = filePost.getResponseBody();
			}
		} catch (Exception ex) {
			logger.error(ex.getClass(), ex);
			return resinfo;
		} finally {
			filePost.releaseConnection();
		}

		return resinfo;
	}

	/**
	 * <B>方法名称：</B>批量处理结果文件下载<BR>
	 * <B>功能说明：</B>下载批量处理结果文件<BR>
	 * <B>调用说明：</B>
	 * 
	 * @param fsiNo
	 * @param batchType
	 * @param fsiBatchNo
	 * @return 下载内容
	 */
	public static byte[] batchFileDownload(
			String fsiNo,
			String batchType,
			String fsiBatchNo) {
		
		logger.info("process fsi [batchFileDownload] [BEGIN]......");

		boolean signFlag = false;

		StringBuffer returnplain = new StringBuffer(500);

		// Loading failure yields null, as in the other non-throwing methods.
		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				return null;
			}
		}

		String tSignedMsg = null;
		// The signed text is fsiNo, batchType and fsiBatchNo joined in query-string order.
		String plain = fsiNo + batchType + fsiBatchNo;
		try {
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception e) {
			return null;
		}

		String fpsBatchFileDownloadURL = SystemConfig.getParam("fps.batchfiledownload.url");
		PostMethod filePost = new PostMethod(fpsBatchFileDownloadURL);
		String paras = "fsiNo=" + fsiNo + "&batchType=" + batchType + "&fsiBatchNo=" + fsiBatchNo
				+ "&signedMsg=" + tSignedMsg;
		filePost.setQueryString(paras);

		byte[] resinfo = null;

		try {
			// Default failure bytes, returned for a non-200 status or an exception before the body
			// is read.
			resinfo = "0001|下载失败".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			int status = client.executeMethod(filePost);

			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				resinfo = filePost.getResponseBody();
			}

			String returnMsg = new String(resinfo, "UTF-8");

			logger.debug("================returnMsg is[" + returnMsg + "]");

			// Parsing, verification and the fps.returnMsg.flag choice follow the same steps as
			// batchTxQuery.
			if (returnMsg.trim().startsWith("0000")) {

				String[] msg = StringUtil.split(returnMsg, "\n");
				logger.debug("=================msg.length==" + msg.length);

				String fpsSignMsg = StringUtil.split(msg[0], "|")[1];
				logger.debug("============sign msg is=[" + fpsSignMsg + "]");

				for (int i = 1; i < msg.length; i++) {
					returnplain.append(msg[i]);
					if ((i + 1) < msg.length) {
						returnplain.append("\n");
					}
				}

				logger.debug("================returnplain is[" + returnplain + "]");

				try {
					signFlag = DataGramUtil.verifySign(returnplain.toString(), AIPCert,
							fpsSignMsg);
				} catch (Exception ex) {
					logger.error(ex);
				}

				logger.debug("==========batchFileDownload signFlag is=" + signFlag);

				// A failed signature check returns "0001|", not the "0001|下载失败" default set above.
				if (!signFlag) {
					try {
						resinfo = "0001|".getBytes("UTF-8");
						return resinfo;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				if (SystemConfig.getParam("fps.returnMsg.flag").equals("2")) {
					try {
						resinfo = returnplain.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {

					}
				}
			}
			return resinfo;
		} catch (Exception ex) {
			logger.error(ex.getClass(), ex);
			return resinfo;
		} finally {
			filePost.releaseConnection();
		}
	}

	/************************************************************************************
	 * 批量代付文件相关方法 *
	 ***********************************************************************************/
	/**
	 * <B>方法名称：</B>批量代付文件下载<BR>
	 * <B>功能说明：</B>下载批量代付处理结果文件<BR>
	 * <B>调用说明：</B>
	 * 
	 * @param fsiNo
	 * @param fsiBatchNo
	 * @return 下载内容
	 */
	public static byte[] batchPayFileDownload(
			String fsiNo,
			String fsiBatchNo) {

		logger.info("process fsi [batchFileDownload] [BEGIN]......");

		boolean signFlag = false;

		StringBuffer returnplain = new StringBuffer(500);

		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				return null;
			}
		}

		String tSignedMsg = null;
		// The signed text is only fsiNo followed by fsiBatchNo.
		String plain = fsiNo + fsiBatchNo;
		try {
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception e) {
			return null;
		}

		String fpsBatchPayFileDownloadURL = SystemConfig.getParam("fps.batchpayfiledownload.url");
		PostMethod filePost = new PostMethod(fpsBatchPayFileDownloadURL);
		String paras = "fsiNo=" + fsiNo + "&fsiBatchNo=" + fsiBatchNo + "&signedMsg=" + tSignedMsg;
		filePost.setQueryString(paras);

		byte[] resinfo = null;

		try {
			// Default failure bytes, returned for a non-200 status or an exception before the body
			// is read.
			resinfo = "0001|下载失败".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(5000);
			int status = client.executeMethod(filePost);

			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				resinfo = filePost.getResponseBody();
			}

			String returnMsg = new String(resinfo, "UTF-8");

			logger.debug("================returnMsg is[" + returnMsg + "]");

			// Parsing, verification and the fps.returnMsg.flag choice follow the same steps as
			// batchTxQuery.
			if (returnMsg.trim().startsWith("0000")) {

				String[] msg = StringUtil.split(returnMsg, "\n");
				logger.debug("=================msg.length==" + msg.length);

				String fpsSignMsg = StringUtil.split(msg[0], "|")[1];
				logger.debug("============sign msg is=[" + fpsSignMsg + "]");

				for (int i = 1; i < msg.length; i++) {
					returnplain.append(msg[i]);
					if ((i + 1) < msg.length) {
						returnplain.append("\n");
					}
				}

				logger.debug("================returnplain is[" + returnplain + "]");

				try {
					signFlag = DataGramUtil.verifySign(returnplain.toString(), AIPCert,
							fpsSignMsg);
				} catch (Exception ex) {
					logger.error(ex);
				}

				logger.debug("==========batchFileDownload signFlag is=" + signFlag);

				if (!signFlag) {
					try {
						resinfo = "0001|".getBytes("UTF-8");
						return resinfo;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// With fps.returnMsg.flag "2" only the verified body is returned; otherwise the
				// raw reply with its header line.
				if (SystemConfig.getParam("fps.returnMsg.flag").equals("2")) {
					try {
						resinfo = returnplain.toString().getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {

					}
				}

			}
			return resinfo;
		} catch (Exception ex) {
			logger.error(ex.getClass(), ex);
			return resinfo;
		} finally {
			filePost.releaseConnection();
		}
	}


	/**
	 * 批量代付文件上传
	 * 
	 * @param fsiNo 机构号
	 * @param fsiBatchNo 机构批次号
	 * @param plainPath 待加密的明文文件路径
	 * @param cryptoPath 加密后放置文件路径
	 * @return 批量文件上传结果报文
	 */
	public static byte[] batchPayFileUpload(
			String fsiNo,
			String fsiBatchNo,
			String plainPath,
			String cryptoPath) {

		logger.info("process fsi [batchTxUpload] [BEGIN]......");

		byte[] resinfo = null;

		// initSignKey must have run before the file is encrypted, because createTxFile below takes
		// the cached key and both certificates.
		if (FSIPriKey == null || !fsiNo.equals(FSINo)) {
			try {
				initSignKey(fsiNo);
			} catch (Exception e) {
				return null;
			}
		}

		String tSignedMsg = null;
		// The signature covers only fsiNo and fsiBatchNo; the encrypted file travels unsigned by
		// this method.
		String plain = fsiNo + fsiBatchNo;
		try {
			tSignedMsg = DataGramUtil.signature(plain, FSIPriKey);
		} catch (Exception e) {
			return null;
		}

		// 加密批量代付文件
		int flag = TxFileProcessUtil.createTxFile(plainPath, cryptoPath, FSIPriKey,
				FSICert, AIPCert);

		// A non-zero result from createTxFile returns "0001" without contacting the platform.
		if (flag != 0) {
			try {
				resinfo = "0001".getBytes("UTF-8");
				return resinfo;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}

		// The file written by createTxFile at cryptoPath is what gets uploaded; the plain file at
		// plainPath is never sent.
		File cryptoFile = new File(cryptoPath);

		String fpsBatchPayFileUploadURL = SystemConfig.getParam("fps.batchpayfileupload.url");
		PostMethod filePost = new PostMethod(fpsBatchPayFileUploadURL);
		String paras = "fsiNo=" + fsiNo + "&fsiBatchNo=" + fsiBatchNo + "&signedMsg="
				+ tSignedMsg;
		filePost.setQueryString(paras);

		try {
			// Resets the default reply returned for a non-200 status or an exception during the
			// upload.
			resinfo = "0001".getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			Part[] parts = {
				new FilePart("txUpload", cryptoFile)};
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));

			HttpClient client = new HttpClient();
			client.getHttpConnectionManager().getParams().setConnectionTimeout(50000);
			int status = client.executeMethod(filePost);

			if (status == HttpStatus.SC_OK) {
				logger.debug("=================send request success================");
				// The upload reply is returned raw, with no signature check.
				resinfo = filePost.getResponseBody();
			}
		} catch (Exception ex) {
			logger.error(ex.getClass(), ex);
			return resinfo;
		} finally {
			filePost.releaseConnection();
		}
		return resinfo;
	}
	
	/************************************************************************************
	 * 工具方法 *
	 ***********************************************************************************/
	/**
	 * <B>方法名称：</B>初始化签名证书密钥<BR>
	 * <B>功能说明：</B><BR>
	 * <B>调用说明：</B>
	 * 
	 * @param fsiNo
	 * @throws Exception
	 */
	public static void initSignKey(String fsiNo) throws Exception {

		logger.info("Initialize [platform transaction signature certificate] [BEGIN] ......");

		try {

			// Logs the configured certificate path for this institution before it is used.
			logger.debug(SystemConfig.getParam("fsi.cert.filepath." + fsiNo));
			

			// A null config directory becomes "", so the configured certificate paths are then
			// used exactly as written.
			String configFilePath = SystemEnvUtil.getSystemConfigFilePath();
			if (configFilePath == null) {
				configFilePath = "";
			}

			// Reads a PFX file found by key fsi.cert.filepath.<fsiNo> with the password under
			// fsi.cert.pwd.<fsiNo>; element 0 is the institution certificate and element 1 its
			// private key.
			Object[] obj = CertificateBuildUtils.readPfxFromFileWithDefauleProvider(
					configFilePath + SystemConfig.getParam("fsi.cert.filepath." + fsiNo),
					SystemConfig.getParam("fsi.cert.pwd." + fsiNo));
			FSICert = (X509Certificate) obj[0];
			FSIPriKey = (PrivateKey) obj[1];
			// The platform certificate comes from one shared key, fps.cert.server.filepath,
			// whatever fsiNo is.
			AIPCert = CertificateBuildUtils.readCertFromFile(configFilePath
					+ SystemConfig.getParam("fps.cert.server.filepath"));
			CERT_INIT = true;
			// Assigned after the certificates and key, so the fsiNo check in the request methods
			// matches only once all three values are in place.
			FSINo = fsiNo;
		} catch (MissingResourceException e) {
			e.printStackTrace();
			return;
		}
		logger.info("Initialize [platform transaction signature certificate] [SUCC].");
	}
	
	/**
	 * 测试程序
	 * 
	 */
	public static void main(String[] args) {

		// Loads the properties from the classpath so that SystemConfig.getParam returns the
		// configured URLs and paths.
		try {
			SystemConfig.initConfig("classpath:systemconfig.properties");
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println(SystemConfig.getParam("fps.backbatchquerybydate.url"));

		try {
			// Runs one by-date query, which also loads the key and certificates for the given
			// institution number.
			byte[] resultBytes = BatchFileProcessUtil.backbatchTxQueryByDate("100000050050000",
					"20120106");

			// Decodes the reply with the platform default charset, not the UTF-8 used inside the
			// class.
			System.out.println("11111111111111111111" + new String(resultBytes));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


}
