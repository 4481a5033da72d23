/*
 * Checks at startup which CDN host and which main server address the app should use, and publishes
 * the results through two getters. detect reloads its settings from ServerConfig and returns if no
 * network is connected. Otherwise it starts two independent threads. One tries the primary CDN up
 * to retryTimes times, with a DNS lookup and a verify-file download, and falls back to the backup
 * CDN. The other resolves the default server host, then falls back to configured IPs. Results go
 * into static volatile fields under the write lock, and every outcome is reported as a statistics
 * event.
 */
package com.soldaren.wallpaper.utils;

import android.net.NetworkInfo;
import android.os.Handler;

import com.soldaren.common.log.DDLog;
import com.soldaren.common.net.HttpRequest;
import com.soldaren.common.statistics.StatisticsHelper;
import com.soldaren.common.utils.FileUtil;
import com.soldaren.wallpaper.cache.DirManager;
import com.soldaren.wallpaper.cache.EExternalCacheDir;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * dns解析测试，如果cdn的dns解析失败，使用备用cdn；服务器域名不可用时使用IP
 */

public class DnsDetector {
	private static final String TAG = "dnsdetector";
	/**
	 * Returned by getAvailableCdn until the CDN thread of a detect call overwrites it, so early
	 * callers get this initial host.
	 */
	private static volatile String cdnHost = "mirror-a.example";
	private String cdnSite1 = "mirror-a.example";
	private String cdnUrl1 = "";
	private String cdnSite2 = "mirror-b.example";
	private String cdnUrl2 = "";
	
	private String serverTestUrl = "";

	private final static String verifyFileA = "verify.test";
	private final static String verifyFileB = "verify.test";
	private final static String verifyFileC = "verify.test";
	private final static String verifyFileD = "verify.test";
    private final static String defaultServerHost = "main.example";
    /**
     * Changed only when the server check fails; a passing check leaves whatever value is already
     * here, including an IP stored by an earlier failed detect.
     */
    private static volatile String availableServer = defaultServerHost;
	/**
	 * Bounds how long each DNS lookup thread is awaited with join; detect reloads it from config
	 * with 8000 as the fallback argument.
	 */
	private int timeoutMs = 8000;// ms
	/**
	 * Number of primary CDN attempts; zero or a negative value skips the loop, so the backup CDN
	 * is chosen directly.
	 */
	private int retryTimes = 3;
	
	private Handler handler;

	/** 重入读写锁 START */
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	private final Lock readLock = rwLock.readLock();
	private final Lock writeLock = rwLock.writeLock();
	/**
	 * 重入读写锁 END
	 */

	private static final DnsDetector instance = new DnsDetector();
    
	private DnsDetector(){
	}

	public static DnsDetector getInstance() {
		return instance;
	}

	/**
	 * 检测所有的服务域名是否可用
	 * 该函数会创建线程进行dns解析
	 * @param handler handler
	 */
	public void detect(Handler handler) {
		this.handler = handler;
        // These settings are refreshed before the network check, so they update even when detect
        // returns without probing.
        cdnSite1 = (String) ServerConfig.getInstance().getConfig("cdn_test_site1");
        cdnUrl1 = (String) ServerConfig.getInstance().getConfig("cdn_test_url1");
		cdnSite2 = (String) ServerConfig.getInstance().getConfig("cdn_test_site2");
		cdnUrl2 = (String) ServerConfig.getInstance().getConfig("cdn_test_url2");
		serverTestUrl = (String) ServerConfig.getInstance().getConfig("server_test_url");
		timeoutMs = FormatUtils.String2Int((String) ServerConfig.getInstance().getConfig("cdn_test_timeout"), 8000);
		retryTimes = FormatUtils.String2Int((String) ServerConfig.getInstance().getConfig("cdn_tst_times"), 3);
		DDLog.d(TAG, "detect start");
		DDLog.d(TAG, "online cdn1:" + cdnSite1);
		DDLog.d(TAG, "online cdn2:" + cdnSite2);
		DDLog.d(TAG, "online timeout:" + timeoutMs);
		DDLog.d(TAG, "online retry:" + retryTimes);

		NetworkInfo info = CommonUtils.getNetworkInfo();
		// Without a connected network no thread starts and both hosts keep their previous values.
		if (info == null || !info.isAvailable() || !info.isConnected()) {
			return;
		}
		
		// 监测cdn定位是否正常
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isOk = false;

				// 最多测试retryTimes次
				for (int i = 0; i < retryTimes; i++) {
					// A fresh lookup thread is needed for each attempt because a Thread cannot be
					// started twice.
					DNSLookupThread cdnLookupThread = new DNSLookupThread(cdnSite1);
					cdnLookupThread.start();

					try {
						// On timeout the loop moves on and getIP is usually still null; the lookup
						// thread keeps running, but its late result is never read.
						cdnLookupThread.join(timeoutMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Short-circuit: the verify file is downloaded only after DNS resolved, and
					// both must succeed for the primary CDN to be kept.
					if (cdnLookupThread.getIP() != null && checkVerifyFile(cdnUrl1, verifyFileA, true)) {
						isOk = true;
						DDLog.d(TAG, "cdn dns available:" + cdnSite1 + ", ip:" + cdnLookupThread.getIP());
						writeLock.lock();
						try{
							cdnHost = cdnSite1;
						}finally {
							writeLock.unlock();
						}
                        
						break;
					} else {
						DDLog.w(TAG, "cdn dns not work:" + cdnSite1 + ", retry times:" + (i + 1));
					}
				}

				HashMap<String, String> params = new HashMap<>();
				//尝试备用的cdn是否OK
				if (!isOk) {
					DNSLookupThread cdnSite2Thread = new DNSLookupThread(cdnSite2);
					cdnSite2Thread.start();

					try {
						cdnSite2Thread.join(timeoutMs);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if(cdnSite2Thread.getIP() != null){
                        params.put("result", "cdn2 success");
					}else{
                        params.put("result", "fail");
                    }
					writeLock.lock();
					try {
						cdnHost = cdnSite2;
					}finally {
						writeLock.unlock();
					}
                    DDLog.d(TAG, "availableCdn use cdn2:" + cdnHost);
				}else{
					params.put("result", "cdn1 success");
				}

				DDLog.d(TAG, "*************melnodex cdn check, use cdn:" + cdnHost);
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_CDN_TEST", params);
				DDLog.d(TAG, "detect cdn dns end");
			}
		}).start();
		
		//监测多多服务器是否可用，如果不可用，使用IP
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server host gets a single lookup, with no retry loop.
				DNSLookupThread serverLookupThread = new DNSLookupThread(defaultServerHost);
				serverLookupThread.start();
				
				try {
					serverLookupThread.join(timeoutMs);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				HashMap<String, String> params = new HashMap<>();
				// 服务器域名解析失败或验证文件不正确时，依次尝试配置的IP
				if ((serverLookupThread.getIP() == null)||!checkVerifyFile(serverTestUrl, verifyFileC, false)) {
					DDLog.w(TAG, "melnodex server dns lookup fail or verify file error");
					DDLog.d(TAG, "melnodex server dns lookup res:" + serverLookupThread.getIP());
					HashMap<String, String> statMap = new HashMap<>();
					statMap.put("network type", info.getTypeName());
					StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_SERVER_NAME_ERROR", statMap);

					String testIP1 = (String) ServerConfig.getInstance().getConfig("server_test_ip1");
					String testIP2 = (String) ServerConfig.getInstance().getConfig("server_test_ip2");
					String testIP3 = (String) ServerConfig.getInstance().getConfig("server_test_ip3");
					boolean res1 = false;
					boolean res2 = false;
					boolean res3 = false;
					// Each candidate URL is built by replacing the default host text in
					// serverTestUrl with the IP, so the IP must appear where that host name does.
					res1 = checkVerifyFile(serverTestUrl.replace(defaultServerHost, testIP1), verifyFileC, false);
					DDLog.d(TAG, "melnodex server ip1:" + testIP1 + ", res:" + res1);
					// IPs are tried in order and the search stops at the first pass, e.g. ip1
					// fails and ip2 passes, so ip3 is never probed and ip2 is stored.
					if (!res1) {
						res2 = checkVerifyFile(serverTestUrl.replace(defaultServerHost, testIP2), verifyFileC, false);
						DDLog.d(TAG, "melnodex server ip2:" + testIP2 + ", res:" + res2);
						if (!res2) {
							res3 = checkVerifyFile(serverTestUrl.replace(defaultServerHost, testIP3), verifyFileC, false);
							DDLog.d(TAG, "melnodex server ip3:" + testIP3 + ", res:" + res3);
						}
					}

					writeLock.lock();
					try{
						if (res1) {
							availableServer = testIP1;
						} else if (res2) {
							availableServer = testIP2;
						} else if (res3) {
							availableServer = testIP3;
						} else {
							// When no IP passes, the first IP is still stored rather than the host
							// name.
							availableServer = testIP1;
						}
					}finally {
						writeLock.unlock();
					}
					DDLog.d(TAG, "*************melnodex server check, use ip:" + availableServer);
					params.put("result", "fail");
				} else {
					params.put("result", "success");
					DDLog.d(TAG, "melnodex server ip:" + serverLookupThread.getIP());
					DDLog.d(TAG, "*************melnodex server check, use host:main.example");
				}
				StatisticsHelper.onEvent(CommonUtils.getAppContext(), "EVENT_SERVER_NAME_CHECK_RESULT", params);
				DDLog.d(TAG, "detect melnodex server end");
			}
		}).start();
	}

	/**
	 * Returns the value of the last write; while detect's threads are still running this may be
	 * the initial default.
	 */
	public String getAvailableCdn() {
		readLock.lock();
		try{
			return cdnHost;
		}finally {
			readLock.unlock();
		}
	}

	public String getAvailableDDServer(){
        readLock.lock();
        try {
            return availableServer;
        } finally {
            readLock.unlock();
        }
	}
	
	/**
	 * 下载并校验验证文件内容
	 * @param url url
	 * @param fileName 文件名
	 * @param isCdn 是否是cdn
	 * @return 验证文件是否下载成功且内容正确
	 */
	private boolean checkVerifyFile(String url, String fileName, boolean isCdn) {
		DDLog.d(TAG, "verify file url:" + url);
		String destPath = DirManager.getInstance().getExternalCacheDir(EExternalCacheDir.CACHE) + fileName;
		// Offset 0 and a null listener request a whole download with no progress callbacks.
		boolean res = HttpRequest.downloadFile(url, destPath, 0, null);
		boolean isOk = false;
		DDLog.d(TAG, (isCdn?"CDN_check":"melnodex_check")+"download file success:" + res);
		
		String content = "";
		if(res && FileUtil.fileExists(destPath)) {
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(destPath);
				byte[] buff = new byte[256];
				// A single read of at most 256 bytes, so only the start of a larger file is
				// compared.
				int len = fs.read(buff);
				if (-1 != len) {
					content = new String(buff, 0, len).trim();
				}
				DDLog.d(TAG, (isCdn?"CDN_check":"melnodex_check") + " verify file content:" + content);
				if ("ok".equalsIgnoreCase(content)) {
					isOk = true;
				}
				else if(content.length() > 256) {
					content = content.substring(0, 256);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		HashMap<String, String> statMap = new HashMap<>();
		
		if (isOk) {
			DDLog.d(TAG, (isCdn?"CDN_check":"melnodex_check")+" [isVerifyFileOk]:" + isOk);
			statMap.put("downSuc", res?"true":"false");
			statMap.put("contentSuc", isOk?"true":"false");
			statMap.put("res", isOk?"true":"false");
			StatisticsHelper.onEvent(CommonUtils.getAppContext(), (isCdn ? "EVENT_CHECK_CDN_BY_CONTENT" : "EVENT_CHECK_SERVER_BY_CONTENT"), statMap);
		} else {
			// On failure "res" reports the download result, so a download with wrong content is
			// logged as downSuc=true, contentSuc=false, res=true.
			DDLog.d(TAG, (isCdn?"CDN_check":"melnodex_check")+" [isVerifyFileOk]:" + res);
			statMap.put("downSuc", res?"true":"false");
			statMap.put("contentSuc", isOk?"true":"false");
			statMap.put("res", res?"true":"false");
			StatisticsHelper.onEvent(CommonUtils.getAppContext(), (isCdn?"EVENT_CHECK_CDN_BY_CONTENT":"EVENT_CHECK_SERVER_BY_CONTENT"), statMap);
		}
		return isOk;
	}
	
	/**
	 * Resolves one host on its own thread so the caller can bound the wait with join(timeout);
	 * address stays null when resolution throws UnknownHostException.
	 */
	public class DNSLookupThread extends Thread {
		private String host;
		private InetAddress address;

        public DNSLookupThread(String host) {
            this.host = host;
        }

        /**
         * Setter and getter share the thread's monitor, so a value written by the lookup thread is
         * visible to the waiting thread.
         */
        private synchronized void setAddress(InetAddress addr) {
            address = addr;
        }

        public synchronized String getIP() {
			if (address != null) {
				return address.getHostAddress();
            }
			return null;
        }

        @Override
		public void run() {
			try {
				setAddress(InetAddress.getByName(host));
        }
			catch (UnknownHostException e) {
        }
        }
    }
}
