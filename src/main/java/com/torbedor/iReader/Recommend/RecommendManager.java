/*
 * Singleton that fetches, unpacks, checks and acts on a shelf recommendation. requestRecommend
 * downloads to recommend_temp.zip, and installRecommend renames that to recommend.zip and resets
 * RecommendClicked. shouldShow unzips the package, reads and parses json.txt into the shared
 * RecommendInfo, and decides whether the dialog appears. openRecommendedBooks then copies books,
 * downloads them or opens a URL depending on actionType. clearCache deletes the extracted files
 * but keeps both zips; recommendData is reused and overwritten by every parse.
 */
package com.torbedor.iReader.Recommend;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.vellelor.iReader.keyboard.R;
import com.torbedor.iReader.app.AppContext;
import com.torbedor.iReader.app.AppPaths;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.UrlConfig;
import com.torbedor.iReader.database.BookDatabase;
import com.torbedor.iReader.database.PreferenceStore;
import com.torbedor.iReader.util.FileUtil;
import com.torbedor.iReader.util.FileUtil2;
import com.torbedor.iReader.bookshelf.item.BookItem2;
import com.torbedor.iReader.local.task.AddBooksTask;
import com.torbedor.iReader.online.download.DownloadManager;
import com.torbedor.iReader.online.ChapterDownloader;
import com.torbedor.iReader.online.ui.ActivityOnline;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class RecommendManager {
	static RecommendManager instance = null;
	private RecommendInfo recommendData = null;
	/**
	 * Result of the last shouldShow; reset by clearCache.
	 */
	private boolean hasRecommend = false;
	String logTag = "RecommendedBookManager";
	private RecommendLoader loader = new RecommendLoader();
	String packageUrl = "http://203.0.113.10:13228/PackageRobot/desk1.zip";
	private String recommendUrl;
	/**
	 * Text from the last readJsonFile, which shouldShow then passes to parseJson.
	 */
	private String jsonText = null;
	private String jsonPath;
	private String zipPath;
	private String tempZipPath;
	/**
	 * 262144 bytes; a larger json.txt is treated as absent.
	 */
	private final int maxFileSize = 256 * 1024;

	private RecommendManager() {
		jsonPath = AppPaths.getRecommendDir() + "json.txt";
		zipPath = AppPaths.getRecommendDir() + "recommend.zip";
		tempZipPath = AppPaths.getRecommendDir() + "recommend_temp.zip";
		recommendData = new RecommendInfo();
	}

	public static RecommendManager getInstance() {
		if (instance == null) {
			AppContext.getContext();
			instance = new RecommendManager();
		}
		return instance;
	}

	/**
	 * These helpers return null or 0 when the object or name is null, or when the key is missing
	 * or JSON null. After printing the exception, they also return that default when the value
	 * can't be read as the wanted type.
	 */
	private String getJsonString(JSONObject jsonObject, String name) {
		String str = null;
		if ((name == null) || (jsonObject == null) || jsonObject.isNull(name))
			return str;
		try {
			str = jsonObject.getString(name);
			return str;
		} catch (Exception e) {
			new StringBuilder(String.valueOf(name)).append("is null")
					.toString();
			e.printStackTrace();
		}
		return str;
	}

	private JSONObject getJsonObject(JSONObject jsonObject, String name) {
		JSONObject result = null;
		if ((name == null) || (jsonObject == null) || jsonObject.isNull(name))
			return result;
		try {
			result = jsonObject.getJSONObject(name);
			return result;
		} catch (Exception e) {
			new StringBuilder(String.valueOf(name)).append("is null")
					.toString();
			e.printStackTrace();
		}
		return result;
	}

	private int getJsonInt(JSONObject jsonObject, String name) {
		int result = 0;
		if ((name == null) || (jsonObject == null) || jsonObject.isNull(name))
			return result;
		try {
			result = jsonObject.getInt(name);
			return result;
		} catch (Exception e) {
			new StringBuilder(String.valueOf(name)).append("is null")
					.toString();
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @return boolean true为有新的图片,false为读取json失败或者图片不存在
	 */
	private boolean parseJson(String jsonText) {
		// Fills recommendData in place. Returns false for null text, a missing or unparsable
		// expdate, a missing action object, unreadable JSON, or a book with an empty or "null"
		// name or file name. Otherwise the result is whether the main image exists in the
		// recommend directory.
		boolean result = true;
		try {
			if (jsonText == null)
				result = false;
			else {
				JSONObject jsonObject = (JSONObject) new JSONTokener(jsonText)
						.nextValue();
				this.recommendData.showType = getJsonInt(jsonObject, "showType");
				this.recommendData.imageName = getJsonString(jsonObject, "imageName");
				this.recommendData.imagePath = new StringBuilder(String.valueOf(AppPaths.getRecommendDir())).append(this.recommendData.imageName).toString();
				try {
					// Cleared first so a failed parse never leaves an old date. The date must
					// match yyyy-MM-dd HH:mm:ss, and a missing expdate makes parse throw, which
					// returns false.
					this.recommendData.expireDate = null;
					String dateString = getJsonString(jsonObject, "expdate");
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					this.recommendData.expireDate = dateFormat.parse(dateString);
				} catch (Exception e) {
					e.printStackTrace();
					this.recommendData.expireDate = null;
					return false;
				}
				this.recommendData.imageUrl = getJsonString(jsonObject, "imageUrl");

				// message is optional; when it is absent, title, subtitle and content keep the
				// values from an earlier parse.
				JSONObject messageObject = getJsonObject(jsonObject, "message");
				if (messageObject != null) {
					this.recommendData.title = getJsonString(messageObject,
							"mesTitle");
					this.recommendData.subtitle = getJsonString(messageObject,
							"mesSubtitle");
					this.recommendData.content = getJsonString(messageObject,
							"mesContent");
				}
				// Unlike the helpers, getJSONObject throws when action is missing, and the outer
				// catch turns that into false.
				JSONObject actionObject = jsonObject.getJSONObject("action");
				if (actionObject != null) {
					this.recommendData.actionType = getJsonInt(actionObject, "actionType");
					this.recommendData.skipUrl = getJsonString(actionObject, "skipUrl");
					if ((this.recommendData.actionType == 1) || (this.recommendData.actionType == 2)) {
						JSONArray jsonArray = actionObject.getJSONArray("books");
						if (jsonArray.length() > 0) {
							this.recommendData.books = new ArrayList<RecommendBook>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject bookObject = jsonArray.getJSONObject(i);
								RecommendBook recommendBookInfo = new RecommendBook();
								recommendBookInfo.bookName = getJsonString(bookObject, "bookName");
								if (recommendBookInfo.bookName != null) {
									if (recommendBookInfo.bookName.indexOf("\u300a") != 0)
										recommendBookInfo.bookName = new StringBuilder(String.valueOf("\u300a")).append(recommendBookInfo.bookName).toString();
									if (recommendBookInfo.bookName.lastIndexOf("\u300b") != -1 + recommendBookInfo.bookName.length()) {
										String bookName = recommendBookInfo.bookName;
										recommendBookInfo.bookName = new StringBuilder(String.valueOf(bookName)).append("\u300b").toString();
									}
								}
								recommendBookInfo.fileName = getJsonString(bookObject, "bookFileName");
								recommendBookInfo.imageName = getJsonString(bookObject, "bookImageName");
								recommendBookInfo.downloadUrl = UrlConfig.buildUrl(getJsonString(bookObject, "downloadUrl"));
								recommendBookInfo.imageUrl = getJsonString(bookObject, "bookImageUrl");
								recommendBookInfo.downloadMode = 1;
								recommendBookInfo.startChapter = getJsonInt(bookObject, "startChap");
								this.recommendData.books.add(recommendBookInfo);

								if (recommendBookInfo.bookName.equalsIgnoreCase("null")
										|| recommendBookInfo.bookName.equalsIgnoreCase("")
										|| (recommendBookInfo.bookName == null)
										|| recommendBookInfo.fileName
												.equalsIgnoreCase("null")
										|| recommendBookInfo.fileName
												.equalsIgnoreCase("")
										|| (recommendBookInfo.fileName == null))
									return false;
							}
							// Statuses are set right after the list is built, before shouldShow
							// reads them.
							updateBookStatus();
						}
					}
					result = FileUtil.isExistingFile(this.recommendData.imagePath);
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * 合并json文本并读取出来
	 */
	private String readJsonFile() {
		// Decodes the file as GB2312, stores the text in jsonText and returns it. Returns null
		// when the file is missing, larger than maxFileSize, or unreadable.
		File jsonFile = new File(jsonPath);
		if (jsonFile.exists()) {
			int length = (int) jsonFile.length();
			if (length > maxFileSize) {
				return null;
			}
			byte[] buffer = new byte[length];
			jsonText = null;
			try {
				FileInputStream inputStream = new FileInputStream(
						jsonPath);
				// The buffer holds the whole file, so one read normally fills it and the next
				// returns -1.
				while (inputStream.read(buffer) != -1) {
					if (jsonText == null)
						jsonText = EncodingUtils.getString(buffer,
								"GB2312");
					else // 以后可能会有多屏，合并的情况
						jsonText = new StringBuilder(String
								.valueOf(this.jsonText)).append(
								EncodingUtils
										.getString(buffer, "GB2312"))
								.toString();
				}
				inputStream.close();
				return jsonText;
			} catch (Exception e) {
				// 读取失败时按无内容处理
			}
		}
		jsonText = null;
		return jsonText;
	}

	/**
	 * 更新每本推荐书籍的状态
	 */
	private boolean updateBookStatus() {
		// Status 0 is the default. It becomes 1 when actionType is 1 and the bundled file is
		// missing from the recommend directory. Otherwise it becomes 2 when a file with that name
		// and extension is in the book directory, and 3 when the database holds the book id from
		// the download URL, which overrides 2. A failed lookup keeps the earlier status.
		if (recommendData.books != null) {
			for (int i = 0; i < this.recommendData.books.size(); i++) {
				RecommendBook recommendBookInfo = this.recommendData.books.get(i);
				recommendBookInfo.status = 0;

				if ((this.recommendData.actionType == 1)
						&& (!FileUtil.isExistingFile(new StringBuilder(String
								.valueOf(AppPaths.getRecommendDir()))
								.append(recommendBookInfo.fileName).toString()))) {
					recommendBookInfo.status = 1;
				} else {
					if (FileUtil.isExistingFile(new StringBuilder(String
							.valueOf(AppPaths.getBookDir())).append(recommendBookInfo.bookName)
							.append(getFileExtension(recommendBookInfo.fileName))
							.toString()))
						recommendBookInfo.status = 2;
					BookDatabase.getInstance().ensureOpen();
					if (parseBookId(recommendBookInfo.downloadUrl) != 0) {
						int bookId = parseBookId(recommendBookInfo.downloadUrl);
						try {
							if (BookDatabase.getInstance().getBookByBookId(bookId) != null)
								recommendBookInfo.status = 3;
						} catch (Exception e) {
							// 查询失败时保持原状态
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Takes the digits between "&bid=" and the next '&', e.g. "...&bid=1234&x=1" gives 1234. No
	 * "&bid=", no following '&' or an empty value gives 0, and non-digits throw
	 * NumberFormatException.
	 */
	private static int parseBookId(String url) {
		int result;
		if (url != null) {
			int i = url.indexOf("&bid=");
			if (i == -1) {
				result = 0;
			}else {
				String str = url.substring(i + 5);
				int j = str.indexOf('&');
				result = 0;
				if (j > 0)
					result = Integer.parseInt(str.substring(0,j));
			}
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * @return boolean 如果下载完整,移动并覆盖更新,删除旧文件,假如下载不完整,则使用上次的zip包
	 */
	private synchronized boolean downloadPackage(int i) {
		// Mode 1 renames recommend_temp.zip to recommend.zip, and returns false when there is no
		// temp file. Mode 2 clears old extracted files, unzips recommend.zip into the recommend
		// directory and deletes the zip either way, returning false only when unzipping fails. In
		// mode 2 a missing zip returns true, so earlier extracted files are still read. Other
		// modes return false.
		boolean result = true;
		if (i == 1) {
			if (FileUtil.isExistingFile(tempZipPath)) {
				result = FileUtil.renameFile(tempZipPath, zipPath);
				return result;
			} else {
				result = false;
				return result;
			}
		}

		if (i == 2) {
			File zipFile = new File(zipPath);
			if (!zipFile.exists()) {
				return result;
			}
			clearCache();
			FileUtil2 fileUtil2 = new FileUtil2();
			if (fileUtil2.unzip(zipPath, AppPaths.getRecommendDir()))
				zipFile.delete();
			else {
				clearCache();
				zipFile.delete();
				result = false;
			}
			return result;
		}
		return false;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The target must
	 * start with the base plus a separator, so "/b/books2/x" is outside "/b/books" and the base
	 * itself counts as outside. An IOException counts as outside.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Null, empty or "null" gives ".ebk3"; "a.txt" gives ".txt"; a name without a dot gives null.
	 */
	private static String getFileExtension(String str) {
		String result;

		if ((str != null) && (!str.equals(""))) {
			if (str.equals("null"))
				result = ".ebk3";
			else {
				int i = str.lastIndexOf('.');
				result = null;
				if (i != -1)
					result = str.substring(i);
			}
		} else {
			result = ".ebk3";
		}
		return result;
	}

	/**
	 * Used for actionType 2. Only books with status 0 are fetched, and books whose target path
	 * would leave the book directory are skipped. After the loop, message 3002 with obj 0 is sent
	 * to the main activity's handler.
	 */
	private void openOrDownloadBooks() {
		for (int i = 0; i < recommendData.books.size(); i++) {
			RecommendBook cur = recommendData.books.get(i);
			String downloadBookPath = AppPaths.getBookDir() + cur.bookName + getFileExtension(cur.fileName);
			if (!isInsideDir(AppPaths.getBookDir(), downloadBookPath))
				continue;
			if (cur.status == 2)
				continue;
			else if (cur.status == 0) {
				if (cur.downloadMode == 1) { // 直接下载
					int j = parseBookId(cur.downloadUrl);
					String str = DownloadManager.getInstance().addDownload(j,downloadBookPath, null, cur.downloadUrl);
					// When that download is already running or paused, no opening tip is shown.
					if ((DownloadManager.getInstance().isDownloading(str))|| DownloadManager.getInstance().isPaused(str))
						continue;
					AppContext.getContext().getResources().getString(R.string.opening_tip);
					DownloadManager.showOpeningTip(downloadBookPath);
				} else if (cur.downloadMode == 0) {
					int k = parseBookId(cur.downloadUrl);
					// Mode 0 downloads chapters starting at startChapter into the chapter path for
					// the parsed book id.
					String savePath = AppPaths.getChapterPath(k, cur.startChapter);
					ChapterDownloader downloader = new ChapterDownloader();
					downloader.init(k,
							cur.startChapter,
							cur.downloadUrl,
							new StringBuilder(String.valueOf(AppPaths.getBookDir())).append(cur.bookName).append(getFileExtension(cur.fileName)).toString(),
							savePath,
							cur.imageUrl);
					downloader.start();
				}
			}
		}

		Message message = new Message();
		message.what = 3002;
		message.obj = 0;
		AppContext.getMainActivity().getHandler().sendMessage(message);
	}


	/**
	 * True only when RecommendClicked is false, the package unpacks, json.txt parses and has not
	 * expired. Beyond that, some book must have status 0, or actionType must be 3. An exception
	 * stops the checks and is printed.
	 */
	public final boolean shouldShow() {
		boolean result = false;
		hasRecommend = false;
		try {
			// 是否显示过推荐图片
			boolean clicked = PreferenceStore.getInstance().getBoolean("RecommendClicked", false);
			if (!clicked) {
				// 解压zip包
				if (downloadPackage(2)) {
					// 读取json文本
					if (readJsonFile() != null) {
						// 解析json文本
						if (parseJson(jsonText)) {
							// 失效与否
							Date now = new Date();
							// A date equal to now still counts as valid; only a strictly later now
							// expires it.
							result = (now.after(recommendData.expireDate)) ? false
									: true;
							// 下载书籍与否
							if (result) {
								if ((recommendData.actionType == 1)
										|| (recommendData.actionType == 2)) {
									for (int i = 0; i < recommendData.books.size(); i++) {
										if ((recommendData.books
												.get(i).status == 0)) {
											hasRecommend = true;
											break;
										}
									}
								} else if (recommendData.actionType == 3) {
									hasRecommend = true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 以下是当推荐不显示后的收尾工作
		try {
			// Without a recommendation the extracted files are deleted, while the zips are kept.
			if (!hasRecommend) {
				clearCache();// 清空解压出的文件
			}
			// Types 2 and 3 need a connection, so offline (-1) the answer becomes false, but the
			// extracted files stay because cleanup already ran.
			if ((hasRecommend)
					&& ((recommendData.actionType == 2) || (recommendData.actionType == 3))
					&& (Device.getCurrentNetworkType() == -1)) {
				hasRecommend = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasRecommend;
	}

	/**
	 * Returns -1 with no active network and 1 for Wi-Fi. Returns 2 for UMTS, HSDPA, EVDO_0 or
	 * EVDO_A, and 3 for CDMA, EDGE, GPRS, other mobile subtypes, other network types or any error.
	 */
	private static int getNetworkType() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) AppContext
					.getContext().getSystemService("connectivity");
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo == null)
				return -1;
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return 1;
			if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
				return 3;

			if ((networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)
					|| (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE)
					|| (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS)) {
				return 3;
			} else if ((networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS)
					|| (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA)
					|| (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0)
					|| (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A)) {
				return 2;
			}
			return 3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 3;
	}

	public final void requestRecommend() {
		RecommendLoader recommendLoader = this.loader;

		this.recommendUrl = UrlConfig
				.buildUrl("http://desk.reader.example/book/u/p/api.php?Act=shelfRecommend&pk=ps");
		// The network type is sent as a query parameter, and the loader is given the temp zip path
		// that installRecommend later renames.
		this.recommendUrl = (this.recommendUrl + "&netWorkType=" + getNetworkType());

		recommendLoader.prepare(this.recommendUrl, this.tempZipPath, 0, true);
		this.loader.start();
	}

	public final void installRecommend() {
		downloadPackage(1);
		// Resetting the flag lets a newly installed package be shown even after an earlier one was
		// dismissed.
		PreferenceStore.getInstance().putBoolean("RecommendClicked", false);
	}

	public final RecommendInfo getData() {
		return recommendData;
	}

	public final void openRecommendedBooks() {
		// Type 1 copies bundled book files and images into the library and adds them, type 2
		// downloads, and type 3 opens skipUrl online. Type 1 reads extracted files, so this must
		// run before clearCache.
		if (this.recommendData.actionType == 1) {
			ArrayList<BookItem2> bookItems = new ArrayList<BookItem2>();
			for (int j = 0; j < this.recommendData.books.size(); j++) {
				RecommendBook recommendBookInfo = this.recommendData.books
						.get(j);
				String bookPath = new StringBuilder(String.valueOf(AppPaths.getBookDir()))
						.append(recommendBookInfo.bookName)
						.append(getFileExtension(recommendBookInfo.fileName))
						.toString();
				// Books already in the library (status 2) are not copied, and a book is skipped
				// when any copy path would leave its directory.
				if (recommendBookInfo.status != 2) {
					String srcPath = new StringBuilder(String.valueOf(AppPaths.getRecommendDir())).append(recommendBookInfo.fileName).toString();
					String imageSrcPath = new StringBuilder(String.valueOf(AppPaths.getRecommendDir())).append(recommendBookInfo.imageName).toString();
					String coverPath = AppPaths.getCoverPath(bookPath);
					if (!isInsideDir(AppPaths.getBookDir(), bookPath)
							|| !isInsideDir(AppPaths.getRecommendDir(), srcPath)
							|| !isInsideDir(AppPaths.getRecommendDir(), imageSrcPath)
							|| !isInsideDir(AppPaths.getCoverDir(), coverPath))
						continue;
					FileUtil.copyFile(srcPath,bookPath);
					FileUtil.copyFile(imageSrcPath,coverPath);
					File bookFile = new File(bookPath);
					BookItem2 bookItem = new BookItem2(bookFile);
					bookItem.checked = true;
					bookItems.add(bookItem);
				} else {
					int i = recommendBookInfo.status;
				}
			}
			if (bookItems.size() > 0)
				new AddBooksTask(bookItems, AppContext.getMainActivity().getHandler())
						.execute(PreferenceStore.getInstance().getInt("fileSortType", 1));
		} else if (this.recommendData.actionType == 2) {
			openOrDownloadBooks();
		} else if (this.recommendData.actionType == 3) {
			ActivityOnline.openUrl(this.recommendData.skipUrl, 0);
		}
	}

	/**
	 * Deletes every entry in the recommend directory except recommend.zip and recommend_temp.zip,
	 * compared without case. hasRecommend is reset even when deleting fails.
	 */
	public final void clearCache() {
		String delFilePath;
		try {
			delFilePath = AppPaths.getRecommendDir();
			File file = new File(delFilePath);
			if (!file.exists()) return;
			String[] fileNames = file.list();
			if (fileNames == null) return;
			for (int i = 0; i < fileNames.length; ++i) {
				if ((!fileNames[i].equalsIgnoreCase("recommend.zip"))&& (!fileNames[i].equalsIgnoreCase("recommend_temp.zip"))) 
				FileUtil.deleteFileIfExists(new StringBuilder(String.valueOf(delFilePath)).append(fileNames[i]).toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasRecommend = false;
	}
}
