package net.privirex;

import android.util.Base64;
import android.util.Log;

import com.net.request.ApiResponse;
import com.net.request.http.HttpRequest;
import com.net.request.util.TextUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.privirex.model.Chapter;
import net.privirex.model.ChapterArticle;
import net.privirex.model.CorrectInfo;
import net.privirex.model.Course;
import net.privirex.model.DataLog;
import net.privirex.model.Note;
import net.privirex.model.Question;
import net.privirex.model.RArticle;
import net.privirex.model.RInfo;
import net.privirex.model.RKnowledgeArticle;
import net.privirex.model.RPackage;
import net.privirex.model.Resource;
import net.privirex.model.SerialNumber;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;

import net.privirex.utils.JsonBeanMapper;
import net.privirex.utils.Md5Util;
import net.privirex.utils.NetworkUtil;
import net.privirex.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamDataRepository {
	/**
	 * Static, so the log map and sync time are shared by every instance in the process. dataLogs
	 * stays null until isOutdated first runs.
	 */
	private static HashMap<String, DataLog> dataLogs = null;
	private static Date lastSyncTime = null;
	private AppConfig localStore;

	public ExamDataRepository() {
		localStore = AppConfig.getInstance();
	}

	/**
	 * 是否在线
	 * 
	 * @return 是否在线
	 */
	private boolean isOnline() {
		return NetworkUtil.isNetworkAvailable(localStore.getContext());
	}

	private String decrypt(String str) {
		return localStore.decrypt(str);
	}

	private String decodeBase64(String base64) {
		// Null or empty input yields "" without decoding. Base64.decode throws
		// IllegalArgumentException on malformed input, and that is not caught here.
		if (StringUtil.isEmpty(base64))
			return "";
		String content = "";
		byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
		try {
			content = new String(bytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this branch does not occur in practice. If it did,
			// content would stay "".
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 保存笔记
	 * 
	 * @param note
	 *            笔记对象
	 * @return 结果
	 */
	public int saveNote(Note note) {
		ApiResponse<Integer> resp;
		ExamDao dao = new ExamDao(localStore);
		try {
			// The note is stored locally first, so it is kept offline or when the upload fails.
			// The server id is written back only when the upload succeeds. The method always
			// returns 0.
			dao.insertNote(note);

			UserSession ua = UserSession.getInstance();
			if (ua.isLoggedIn()) // 如果用户已经登录，则同步到服务端
			{
				resp = ExamApi.getInstance().saveNote(note);
				if (resp.getErrCode() == 0) {
					note.setDbId(resp.getData());
					dao.updateNote(note);
				}
			}
		} finally {
			dao.close();
		}
		return 0;
	}

	/**
	 * 获取课程所有的章节
	 * 
	 * @param courseId
	 *            课程ID
	 * @return 所有章节
	 */
	public ApiResponse<Chapter> getChapters(int courseId) {
		ApiResponse<Chapter> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			String kind = String.format("c_%d_chapters", courseId);
			// Local data is used when offline, when the chapters log is current, or when the
			// server call fails. The log is marked synced only after the chapters are saved.
			if (isOnline() && isOutdated(kind)) {// 只有在线且数据已过期才从远程获取，否则都只从本地获取
				resp = ExamApi.getInstance().getChapters(courseId);
				if (resp.getErrCode() == 0) {
					dao.saveChapters(resp.getList(), courseId);
					markLogSynced(kind);
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getChapters from local.");
				resp = new ApiResponse<Chapter>();
				resp.setList(dao.getChapters(courseId));
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	public ApiResponse<ChapterArticle> getChapterArticles(int chapterId,
			int userNo) {
		ApiResponse<ChapterArticle> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				resp = ExamApi.getInstance().getChapterArticles(chapterId,
						userNo);
				if (resp.getErrCode() == 0) {
					dao.saveChapterArticles(resp.getList(), chapterId, userNo);
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getChapterArticles from local.");
				resp = new ApiResponse<ChapterArticle>();
				resp.setList(dao.listChapterArticles(chapterId, userNo));
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	/**
	 * 获取笔记
	 * 
	 * @param courseId
	 *            课程ID
	 * @param chapterId
	 *            章节ID
	 * 
	 * @return 笔记列表
	 */
	public ApiResponse<Note> getNotes(int courseId, int chapterId, int includeAll) {
		ApiResponse<Note> rsp = new ApiResponse<Note>();
		ExamDao dao = new ExamDao(localStore);
		try {
			rsp.setList(dao.listNotes(courseId, chapterId, includeAll));
			return rsp;
		} finally {
			dao.close();
		}
	}

	public ApiResponse<Question> getQuestionsForTest(int courseId, int userNo,
			int kind, int count, int chapterId) {
		ApiResponse<Question> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				resp = ExamApi.getInstance().getQuestionsForTest(courseId, userNo, kind, count,
						chapterId);
				if (resp.getErrCode() == 0) {
					dao.saveQuestions(resp.getList());
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				resp = new ApiResponse<Question>();
				resp.setList(dao.listRandomQuestions(courseId, userNo, kind,
						count, chapterId));
			}
		} finally {
			dao.close();
		}
		// Options and explanation are decrypted on both paths after the DAO is closed, so both the
		// server and the cache hand them over in encrypted form.
		for (Question item : resp.getList()) {
			item.setOptions(decrypt(item.getOptions()));
			item.setExplain(decrypt(item.getExplain()));
		}
		return resp;
	}

	public ApiResponse<Question> getQuestionsByFilter(int courseId,
			int chapterId, String fromYear, String fromMonth, String toYear,
			int paperId) {
		ApiResponse<Question> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				resp = ExamApi.getInstance().getQuestions(courseId, chapterId, fromYear, fromMonth,
						toYear, paperId);
				if (resp.getErrCode() == 0) {
					dao.saveQuestions(resp.getList());
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				resp = new ApiResponse<Question>();
				resp.setList(dao.listFilteredQuestions(courseId, chapterId,
						fromYear, fromMonth, toYear, paperId));
			}
		} finally {
			dao.close();
		}
		for (Question item : resp.getList()) {
			item.setOptions(decrypt(item.getOptions()));
			item.setExplain(decrypt(item.getExplain()));
		}
		return resp;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> ApiResponse<T> loadResource(int resourceId, Class<T> cls) {
		ApiResponse<String> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			Resource res = dao.getResource(resourceId);
			String json = null;
			String key = "res" + resourceId;
			if (isOnline()) {
				// Fetches from the server when logged in, when no local Resource row exists, or
				// when the row's stamps differ. Otherwise the cached JSON is used.
				boolean fromServer = UserSession.getInstance().isLoggedIn() || null == res;
				if (!fromServer)
					fromServer = !res.getLastModified()
							.equals(res.getModified());
				if (fromServer) {
					Log.i("info", "loadResource from server.");
					resp = ExamApi.getInstance().getResourceDetail(resourceId,
							3);
					if (resp.getErrCode() == 0) {
						json = resp.getDataObject().toString();
						dao.saveResData(key, json, resourceId);
					}
				}
			}
			// Empty json means no fetch was made or the fetch failed. The copy cached under "res"
			// plus the id (e.g. "res42") is used instead.
			if (StringUtil.isEmpty(json)) {
				Log.i("info", "loadResource from local.");
				json = dao.getResData(key);
			}
			ApiResponse<T> result = new ApiResponse<T>();
			if (!StringUtil.isEmpty(json)) {
				LibraryUtil.parseResponse(result, json, cls);
				if (result.getErrCode() == 0) {
					if (cls.equals(RPackage.class)) {
						RPackage pkg = (RPackage) result.getData();
						// 保存资源信息
						if (null != pkg) {
							// Resources from a package are saved with userNo 0.
							dao.saveResources(pkg.getResources(), 0);
						}
					} else if (cls.equals(RInfo.class)) {
						RInfo ri = (RInfo) result.getData();
						ri.setContent(decodeBase64(ri.getContent()));
					} else if (cls.equals(RArticle.class)) {
						// RArticle data is parsed as a list, and each item's content is Base64
						// text.
						List<RArticle> items = (List<RArticle>) (List) result.getList();
						for (RArticle ra : items) {
							ra.setContent(decodeBase64(ra.getContent()));
						}
					}
				}
			} else {
				// Nothing was fetched and nothing was cached, so the result carries code -1 and no
				// data.
				result.setCode(-1);
			}
			return result;
		} finally {
			dao.close();
		}
	}

	/**
	 * 获取课程的资源列表
	 * 
	 * @param courseId
	 *            课程ID
	 * @return 资源列表
	 */
	public ApiResponse<Resource> getResources(int courseId, String keyword,
			int type, int userNo) {
		ApiResponse<Resource> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				Log.i("info", "getResources from server.");
				resp = ExamApi.getInstance().getResources(courseId, keyword,
						type, userNo, 3);
				if (resp.getErrCode() == 0) {
					dao.saveResources(resp.getList(), userNo);
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getResources from local.");
				resp = new ApiResponse<Resource>();
				resp.setList(dao.listResources(courseId, keyword, type, userNo));
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	public ApiResponse<TestPaper> getTestPapers(int courseId, String year,
			String month, int userNo) {
		ApiResponse<TestPaper> rsp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				String kind = String.format("c_%d_papers", courseId);
				String kind2 = String.format("c_%d_papers_%d", courseId, userNo);
				// When the course-wide papers log is outdated, every per-user log chained to it is
				// dropped. isOutdated(kind2) then finds no entry and reports outdated, which
				// forces a per-user refetch. This must run before the kind2 check.
				if (isOutdated(kind)) {
					clearLogsByParent(kind);
				}
				if (isOutdated(kind2)) {
					Log.i("info", "getTestPapers from server.");
					rsp = ExamApi.getInstance().getTestPapers(courseId, year,
							month, userNo);
					if (rsp.getErrCode() == 0) {
						dao.saveTestPapers(rsp.getList(), courseId, userNo);
						dao.saveTestPaperData((String) rsp.getExtra());
						// Marks the course log synced and links kind2 to it as a child. The next
						// course-wide change then clears kind2 through clearLogsByParent.
						moveDataLogChain(kind, kind2);
					}
				}
			}
			if (null == rsp || rsp.getErrCode() != 0) {
				Log.i("info", "getTestPapers from local.");
				rsp = new ApiResponse<TestPaper>();
				rsp.setList(dao.listTestPapers(courseId, year, month, userNo));
				rsp.setExtra(dao.getTestPaperData());
			}
		} finally {
			dao.close();
		}

		// The extra field carries the free question ids as encrypted text on both the server and
		// the local path. When it is absent, the stored ids are reset to empty rather than left at
		// their old value.
		String freeQuestionNum = "";
		if (null != rsp && null != rsp.getExtra()) {
			freeQuestionNum = (String) rsp.getExtra();
		}
		if (freeQuestionNum.length() > 0) {
			localStore.setFreeQuestionIds(decrypt(freeQuestionNum));
		} else {
			localStore.setFreeQuestionIds("");
		}
		return rsp;
	}

	/**
	 * 序列码信息
	 * 
	 * @param productId
	 *            商品ID
	 * @param orderId
	 *            订单ID
	 * @param platform
	 *            平台
	 * @return 结果信息
	 */
	public ApiResponse<String> syncSerialNumbers(String productId,
			String orderId, String platform) {
		ExamDao dao = new ExamDao(localStore);
		ApiResponse<String> resp = null;
		try {
			if (isOnline()) {
				resp = ExamApi.getInstance().completePayment(productId, orderId,
						platform);
				if (resp.getErrCode() == 0) {
					try {
						JSONObject dataObject = resp.getDataObject();
						int type = dataObject.getInt("Kind");
						// Serial numbers are handled only when Kind is 1. Any other kind returns
						// the response unchanged.
						if (type == 1) {
							List<SerialNumber> list = JsonBeanMapper
									.listFromJson(SerialNumber.class,
											dataObject.getJSONArray("SN"));
							List<SerialNumber> copy = new ArrayList<SerialNumber>();
							for (SerialNumber sn : list) {
								// Serials that fail local verification are neither stored nor
								// passed to the SN service.
								if (localStore.verifySerialNumber(sn)) {
									copy.add(sn);
								}
							}
							dao.saveSerialNumbers(copy);// 保存序列码信息
							localStore.getSnService().updateSN(copy);
						}
					} catch (JSONException e) {
						// A missing Kind or SN field turns the response into code -1, and nothing
						// is saved.
						resp.setCode(-1);
					}
				}
			} else {
				resp = new ApiResponse<String>();
				// Offline, no payment call is made, and the caller gets code -2.
				resp.setCode(-2);
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	public ApiResponse<Integer> loadChapterArticleContent(ChapterArticle ca) {
		ApiResponse<Integer> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				// ca is filled in place. The server is asked only when its stamps differ;
				// otherwise content comes from the local row. Content and images are decrypted on
				// both paths.
				boolean fromServer = !ca.getLastModified().equals(
						ca.getModified());
				if (fromServer) {
					Log.i("info", "getChapterArticleContent from server.");
					resp = ExamApi.getInstance()
							.getChapterArticleContent(ca);
					if (resp.getErrCode() == 0) {
						dao.updateChapterArticleContent(ca);
					}
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getChapterArtileContent from local.");
				resp = new ApiResponse<Integer>();
				dao.loadChapterArticleContent(ca);
			}
		} finally {
			dao.close();
		}
		ca.setContent(decrypt(ca.getContent()));
		ca.setImages(decrypt(ca.getImages()));
		return resp;
	}

	public ApiResponse<TestPaper> loadTestPaper(TestPaper paper) {
		ApiResponse<TestPaper> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				// Papers follow the same stamp rule. On the local path, sections are loaded into
				// the given paper, and that paper is returned as the data.
				boolean fromServer = !paper.getLastModified().equals(
						paper.getModified());
				if (fromServer) {
					Log.i("info", "loadTestPaper from server.");
					resp = ExamApi.getInstance().getTestPaper(paper.getId(),
							paper.getCourseId());
					if (resp.getErrCode() == 0) {
						dao.saveTestPaper(resp.getData());
					}
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "loadTestPaper from local.");
				resp = new ApiResponse<TestPaper>();
				dao.loadTestPaperSections(paper);
				resp.setData(paper);
			}
			TestPaper item = resp.getData();
			if (null != item) {
				for (TestPaperSection ts : item.getSections()) {
					for (TestPaperQuestion tq : ts.getQuestions()) {
						tq.getQuestion().setOptions(
								decrypt(tq.getQuestion().getOptions()));
						tq.getQuestion().setExplain(
								decrypt(tq.getQuestion().getExplain()));
					}
				}
			}
			return resp;
		} finally {
			dao.close();
		}
	}

	public ApiResponse<SerialNumber> getSerialNumbers(boolean fromServer) {
		ApiResponse<SerialNumber> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				// When fromServer is false, the local table is always read. Local entries are
				// verified again before they are returned.
				if (fromServer) {
					resp = ExamApi.getInstance().getSerialNumber();
					if (resp.getErrCode() == 0) {
						List<SerialNumber> list = new ArrayList<SerialNumber>();
						for (SerialNumber sn : resp.getList()) {
							if (localStore.verifySerialNumber(sn)) {
								list.add(sn);
							}
						}
						dao.saveSerialNumbers(list);// 保存序列码信息
						resp.setList(list);
					}
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getSerialNumbers from local.");
				resp = new ApiResponse<SerialNumber>();
				List<SerialNumber> lst = dao.getSerialNumbers();
				List<SerialNumber> copy = new ArrayList<SerialNumber>();
				for (SerialNumber sn : lst) {
					if (localStore.verifySerialNumber(sn)) {
						copy.add(sn);
					}
				}
				resp.setList(copy);
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	public CorrectInfo getCorrectInfo(int courseId, String userId) {
		CorrectInfo cw;
		ExamDao dao = new ExamDao(localStore);
		try {
			cw = dao.getCorrectInfo(courseId, userId);
		} finally {
			dao.close();
		}
		return cw;
	}

	public void refreshDataLogs() {
		// After a successful sync, at most one refresh runs per two minutes (2 * 60 * 1000 =
		// 120,000 ms). Before the first success this check never skips.
		if (null == lastSyncTime
				|| new Date().getTime() - lastSyncTime.getTime() > 2 * 60 * 1000) {
			ApiResponse<DataLog> resp;
			ExamDao dao = new ExamDao(localStore);
			try {
				if (isOnline()) {
					resp = ExamApi.getInstance().getDataLogs();
					if (resp.getErrCode() == 0) {
						dao.saveDataLogs(resp.getList());
						lastSyncTime = new Date();
					}
				}
				// Local logs are merged into the map even when the server call failed, so the map
				// follows the database. Entries are overwritten by kind and never removed here.
				List<DataLog> items = dao.getDataLogs();
				for (DataLog item : items) {
					dataLogs.put(item.getKind(), item);
				}
			} finally {
				dao.close();
			}
		}
	}

	public void moveDataLogChain(String kindFrom, String kindTo) {
		DataLog dl = dataLogs.get(kindFrom);
		if (null != dl) {
			ExamDao dao = new ExamDao(localStore);
			try {
				dao.markDataLogsSynced(kindFrom);
				dl.setModified(dl.getLastModified());
				DataLog dlTo = dataLogs.get(kindTo);
				if (null == dlTo) {
					dlTo = new DataLog();
					dlTo.setKind(kindTo);
					// clearLogsByParent matches on this parent link. The new child starts out
					// synced, carrying the parent's current stamp.
					dlTo.setParent(kindFrom);
					dlTo.setModified(dl.getLastModified());
					dlTo.setLastModified(dl.getLastModified());
					dataLogs.put(kindTo, dlTo);
					dao.saveDataLog(dlTo);
					dataLogs.put(kindTo, dlTo);
				} else {
					dao.markDataLogsSynced(kindTo);
					dlTo.setModified(dlTo.getLastModified());
				}
			} finally {
				dao.close();
			}
		}
	}

	public void saveCorrectInfo(CorrectInfo ci) {
		ExamDao dao = new ExamDao(localStore);
		try {
			dao.insertCorrectInfo(ci);
		} finally {
			dao.close();
		}
	}

	public boolean isOutdated(String kind) {
		boolean r = true;
		// dataLogs is created only here. refreshDataLogs, markLogSynced, moveDataLogChain and
		// clearLogsByParent therefore expect isOutdated to have run at least once before them.
		if (null == dataLogs)
			dataLogs = new HashMap<String, DataLog>();
		// lastSyncTime is set only after a successful server fetch. So while offline, or while the
		// server returns errors, every call reaches refreshDataLogs. After a success, this check
		// refreshes every two hours (2 * 3600 * 1000 = 7,200,000 ms).
		if (null == lastSyncTime) {
			refreshDataLogs();
		} else if (new Date().getTime() - lastSyncTime.getTime() > 2 * 3600
				* 1000) // 每两个小时，与服务端同步
		{
			refreshDataLogs();
		}
		DataLog dl = dataLogs.get(kind);
		if (null != dl) {
			// A kind is outdated while its LastModified stamp differs from the Modified stamp set
			// at the last sync. A kind with no log entry is always treated as outdated.
			r = !dl.getLastModified().equals(dl.getModified());
		}
		return r;
	}

	public int deleteNote(Note note) {
		ExamDao dao = new ExamDao(localStore);
		try {
			// The local delete stands whatever the server does; the server result is ignored. The
			// method always returns 0.
			dao.deleteNote(note);
			UserSession ua = UserSession.getInstance();
			if (ua.isLoggedIn()) {
				ExamApi.getInstance().deleteNote(note.getNoteId());
			}
		} finally {
			dao.close();
		}
		return 0;
	}

	public ApiResponse<String> getConfig() {
		ApiResponse<String> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline()) {
				resp = ExamApi.getInstance().getConfig();
				if (resp.getErrCode() == 0) {
					dao.saveConfig(resp.getJson());
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getConfig from local.");
				resp = new ApiResponse<String>();
				resp.setJson(dao.getConfig());
			}
		} finally {
			dao.close();
		}
		// Only non-empty data is decrypted.
		if (null != resp && !StringUtil.isEmpty(resp.getData())) {
			resp.setData(decrypt(resp.getData()));
		}
		return resp;
	}

	public ApiResponse<ChapterArticle> getChapterArticle(int userNo) {
		ExamDao dao = new ExamDao(localStore);
		ApiResponse<ChapterArticle> resp = null;
		try {
			ChapterArticle ca = dao.getChapterArticle(userNo);
			// A cached article that has content is used even when online. With no content and no
			// network, the method returns null.
			if (null != ca && !StringUtil.isEmpty(ca.getContent())) {
				resp = new ApiResponse<ChapterArticle>();
				resp.setData(ca);
			} else if (isOnline()) {
				resp = ExamApi.getInstance().getChapterArticle(userNo);
				if (resp.getErrCode() == 0) {
					dao.saveChapterArticle(resp.getData());
				}
			}
		} finally {
			dao.close();
		}
		if (resp != null && resp.getErrCode() == 0) {
			resp.getData().setContent(decrypt(resp.getData().getContent()));
			resp.getData().setImages(decrypt(resp.getData().getImages()));
		}
		return resp;
	}

	public void markLogSynced(String kind) {
		DataLog dl = dataLogs.get(kind);
		if (null != dl) {
			ExamDao dao = new ExamDao(localStore);
			try {
				dao.markDataLogsSynced(kind);
				dl.setModified(dl.getLastModified());
			} finally {
				dao.close();
			}
		}
	}

	public ApiResponse<Course> getCourses() {
		ApiResponse<Course> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			if (isOnline() && isOutdated("courses")) {
				resp = ExamApi.getInstance().getCourses();
				if (resp.getErrCode() == 0) {
					dao.saveCourses(resp.getList());
					markLogSynced("courses");
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getCourses from local.");
				resp = new ApiResponse<Course>();
				resp.setList(dao.getCourses());
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	public String getCachedString(int userNo) {
		ExamDao dao = new ExamDao(localStore);
		try {
			return dao.getTestPaperModified(userNo);
		} finally {
			dao.close();
		}
	}

	public void clearLogsByParent(String kind) {
		ExamDao dao = new ExamDao(localStore);
		try {
			dao.deleteDataLogsByParent(kind);
			for (Iterator<String> it = dataLogs.keySet().iterator(); it
					.hasNext();) {
				String k = it.next();
				DataLog dl = dataLogs.get(k);
				if (kind.equals(dl.getParent())) {
					// Removing through the iterator avoids a ConcurrentModificationException while
					// walking the key set.
					it.remove();
				}
			}
		} finally {
			dao.close();
		}
	}

	public ApiResponse<String> getHtml(String url) {
		ApiResponse<String> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			// Pages are cached under the MD5 of the URL, so a given URL always maps to the same
			// entry.
			String md5 = Md5Util.md5(url);
			if (isOnline()) {
				resp = HttpRequest.fetch(url);
				if (resp.getErrCode() == 0) {
					dao.saveDict(md5, resp.getJson());
				}
			}
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "getHtml from local.");
				resp = new ApiResponse<String>();
				resp.setJson(dao.getDict(md5));
			}
		} finally {
			dao.close();
		}
		return resp;
	}

	public void deleteCachedResource(int key) {
		ExamDao dao = new ExamDao(localStore);
		try {
			dao.deleteTestPaper(key);
		} finally {
			dao.close();
		}
	}

	public ApiResponse<RKnowledgeArticle> getRKnowledgeArticle(int knowId) {
		ApiResponse<String> resp = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			String json = null;
			String key = "kart" + knowId;
			if (isOnline()) {
				Log.i("info", "loadRKnowledgeArticle from server.");
				ApiResponse<String> serverResp = ExamApi.getInstance().getKnowledgeArticle(knowId, 3);
				if (serverResp.getErrCode() == 0) {
					json = serverResp.getDataObject().toString();
					dao.saveResData(key, json, 0);
				}
			}
			// resp is never assigned, so the content is always read back from the local cache
			if (null == resp || resp.getErrCode() != 0) {
				Log.i("info", "loadRKnowledgeArticle from local.");
				json = dao.getResData(key);
			}
			ApiResponse<RKnowledgeArticle> result = new ApiResponse<RKnowledgeArticle>();
			if (!TextUtil.isEmpty(json)) {
				try {
					JSONObject obj = new JSONObject(json);
					RKnowledgeArticle ra = JsonBeanMapper.fromJson(RKnowledgeArticle.class, obj);
					ra.setContent(decodeBase64(ra.getContent()));
					result.setData(ra);
				} catch (JSONException e) {
					e.printStackTrace();
					result.setCode(-1);
				}
			} else {
				result.setCode(-1);
			}
			return result;
		} finally {
			dao.close();
		}
	}

	public Question getQuestion(int questionId) {
		Question q = null;
		ExamDao dao = new ExamDao(localStore);
		try {
			q = dao.getQuestion(questionId);
			// The server is asked only when the question is not cached locally.
			if (null == q && isOnline()) {
				Log.i("info", "loadQuestion from server.");
				ApiResponse<Question> resp = ExamApi.getInstance().getQuestion(questionId);
				if (resp.getErrCode() == 0) {
					q = resp.getData();
					dao.saveQuestion(q);
				}
			}
			if (q != null) {
				q.setOptions(decrypt(q.getOptions()));
				q.setExplain(decrypt(q.getExplain()));
			}
		} finally {
			dao.close();
		}
		return q;
	}
}
