/*
 * Wraps the exam service's HTTP endpoints behind one shared object, so screens can fetch courses,
 * chapters, questions, papers, notes, comments and purchases, and can sign in, register and pay.
 * Each method builds a relative query string, sends it through HttpRequest.get or post, and, only
 * when the error code is 0, maps the returned JSON into model beans with JsonBeanMapper and stores
 * them on the same ApiResponse it returns. Login and registration save the returned token into
 * UserSession. Later calls read that token through getToken, so sign-in must happen before any
 * method whose query carries token=.
 */
package net.privirex;

import android.net.Uri;

import com.net.request.ApiResponse;
import com.net.request.SdkClient;
import com.net.request.http.FormFile;
import com.net.request.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privirex.model.Chapter;
import net.privirex.model.ChapterArticle;
import net.privirex.model.Comment;
import net.privirex.model.CorrectInfo;
import net.privirex.model.Course;
import net.privirex.model.DataLog;
import net.privirex.model.ExamProduct;
import net.privirex.model.Follow;
import net.privirex.model.Note;
import net.privirex.model.PeriodProduct;
import net.privirex.model.Question;
import net.privirex.model.Resource;
import net.privirex.model.SerialNumber;
import net.privirex.model.TestPaper;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;
import net.privirex.model.TestQuestion;
import net.privirex.model.TestResult;
import net.privirex.model.UserPeriod;
import net.privirex.utils.JsonBeanMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; every request reads the token and client id at call time, so any
 * instance behaves the same.
 */
public class ExamApi {
	private static ExamApi instance = null;
	private ExamApi() {
	}

	/**
	 * Creates the instance lazily on the first call; the private constructor leaves this as the
	 * only way to obtain one.
	 */
	public static ExamApi getInstance() {
		if (instance == null)
			instance = new ExamApi();
		return instance;
	}
	
	/**
	 * Read on every request rather than cached, so a token saved by userLogin or registerUser is
	 * used by the very next call.
	 */
	private String getToken() {
		return UserSession.getInstance().getToken();
	}
	
	private int getClientId() {
		return SdkClient.getInstance().getClientId();
	}

	/**
	 * Null stays null, and String.format then writes the text null into the query; for example, a
	 * null code yields code=null. UTF-8 support is required on every Java platform, so the catch
	 * only turns the checked exception into an unchecked one.
	 */
	private static String encodeParam(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * On a non-zero error code the list is left unset, and the caller gets the codes only; most
	 * list methods below follow this pattern.
	 */
	public ApiResponse<Chapter> getChapters(int courseId) {
		ApiResponse<Chapter> apiRes = HttpRequest.get("getchapters?cid=" + courseId);
		if (apiRes.getErrCode() == 0)
			apiRes.setList(JsonBeanMapper.listFromJson(Chapter.class, apiRes.getDataArray()));
		return apiRes;
	}

	public ApiResponse<ChapterArticle> getChapterArticles(int chapterId, int page) {
		String uri = "getchapterarticles?chtid=%d&page=%d";
		uri = String.format(uri, chapterId, page);
		ApiResponse<ChapterArticle> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(ChapterArticle.class,
					apiRes.getDataArray()));
		}
		return apiRes;
	}
	
	/**
	 * The level argument is sent as cate and qtype as type; num sets how many questions the server
	 * is asked to return.
	 */
	public ApiResponse<Question> getQuestionsForTest(
			int course, int chapterId, int qtype, int level, int num) {
		String uri = "getquestionsfortest?cid=%d&chtid=%d&type=%d&cate=%d&num=%d";
		uri = String.format(uri, course, chapterId, qtype, level, num);
		ApiResponse<Question> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(Question.class,
					apiRes.getDataArray()));
		}
		return apiRes;
	}

	/**
	 * Null text arguments become empty strings so the query never contains the word null. Only the
	 * keyword is passed through Uri.encode, while years and types go into the query as given.
	 */
	public ApiResponse<Question> getQuestions(
			int course, int chapterId, String keyword, String years, String types, int page) {
		String srchkwd = keyword == null ? "" : keyword;
		years = years == null ? "" : years;
		types = types == null ? "" : types;
		String uri = "getquestions?cid=%d&chtid=%d&keyword=%s&years=%s&types=%s&page=%d";
		uri = String.format(uri, course, chapterId, Uri.encode(srchkwd), years, types, page);
		ApiResponse<Question> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(Question.class,
					apiRes.getDataArray()));
		}
		return apiRes;
	}

	/**
	 * resver is sent unchanged with the keyword and provider filter; the keyword is encoded the
	 * same way as in getQuestions.
	 */
	public ApiResponse<Resource> getResources(
			int course, String keyword, int providerId, int page, int resver) {
		String srchkwd = keyword == null ? "" : keyword;
		String uri = "getresources?cid=%d&keyword=%s&providerid=%d&page=%d&resver=%d";
		uri = String.format(uri, course, Uri.encode(srchkwd), providerId, page, resver);
		ApiResponse<Resource> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(Resource.class,
					apiRes.getDataArray()));
		}
		return apiRes;
	}
	
	/**
	 * Besides the paper list, the NotFree string from the response is kept as the extra value for
	 * callers that need it.
	 */
	public ApiResponse<TestPaper> getTestPapers(int courseId, String keyword, String years, int page) {
		String srchkwd = keyword == null ? "" : keyword;
		years = years == null ? "" : years;
		String uri = "gettestpapers?cid=%d&keyword=%s&years=%s&page=%d";
		uri = String.format(uri, courseId, Uri.encode(srchkwd), years, page);
		ApiResponse<TestPaper> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(TestPaper.class, apiRes.getDataArray()));
			apiRes.setExtra(apiRes.getString("NotFree"));
		}
		return apiRes;
	}
	
	/**
	 * The token rides in the query; the form fields are empty and the single file is the only part
	 * of the upload.
	 */
	public ApiResponse<Integer> uploadAvatar(FormFile file) {
		String uri = "uploadavatar?token=%s";
		uri = String.format(uri, getToken());
		Map<String, String> params = new HashMap<String, String>();
		List<FormFile> files = new ArrayList<FormFile>();
		files.add(file);
		return HttpRequest.postFiles(uri, params, files);
	}

	
	public ApiResponse<Integer> checkResourceBought(Integer resourceId) {
		String uri = "checkresbought?token=" + getToken() + "&resid=" + resourceId;
		ApiResponse<Integer> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}
	
	public ApiResponse<String> getKnowledgeArticle(Integer articleId,int resver) {
		String uri = "getknowledgearticle?token=" + getToken() + "&artid=" + articleId+ "&resver=" + resver;
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}
	
	/**
	 * The feedback text goes in the POST body under cntn, so it needs no URL encoding.
	 */
	public ApiResponse<Integer> sendFeedback(String content) {
		String uri = "feedback?token=" + getToken();
		Map<String, String> data = new HashMap<String, String>();
		data.put("cntn", content);
		ApiResponse<Integer> apiRes = HttpRequest.post(uri, data);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}
	
	public ApiResponse<Resource> getMyResources(String keyword, int page) {
		String srchkwd = keyword == null ? "" : keyword;
		String uri = "getmyresources?token=%s&keyword=%s&page=%d";
		uri = String.format(uri, getToken(), Uri.encode(srchkwd), page);
		ApiResponse<Resource> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(Resource.class, apiRes.getDataArray()));
		}
		return apiRes;
	}

	/**
	 * The mobile number and kind are placed into the query as given.
	 */
	public ApiResponse<String> sendVerifyCode(String mobile, String sendWay) {
		String uri = "sendverifycode?mobile=%s&kind=%s";
		uri = String.format(uri, mobile, sendWay);
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setData(apiRes.getData());
		}
		return apiRes;
	}
	
	/**
	 * entityId and entName are strings inserted as given, so one endpoint serves comments for any
	 * kind of entity.
	 */
	public ApiResponse<Comment> getComments(String entityId, String entName, int page) {
		String uri = "getcomments?entityid=%s&entityname=%s&page=%d";
		uri = String.format(uri, entityId, entName, page);
		ApiResponse<Comment> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0)
			apiRes.setList(JsonBeanMapper.listFromJson(Comment.class, apiRes.getDataArray()));
		return apiRes;
	}
	
	public ApiResponse<String> completePayment(String tradeNo, String thirdNo, String thirdState) {
		String uri = "paycomplete?tradeno=%s&thirdno=%s&thirdstate=%s";
		uri = String.format(uri, tradeNo, thirdNo, thirdState);
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}
	
	/**
	 * The password is upper-cased before encoding, matching registerUser, resetPassword and
	 * changePassword; all four must change together or stored and submitted values stop matching.
	 * A null pwd throws NullPointerException before any request is sent.
	 */
	public ApiResponse<String> userLogin(
			String mobile, String pwd, String code, String mode) {
		String uri = "userlogin?mobile=%s&passwd=%s&code=%s&mode=%s&clientid=%d";
		uri = String.format(uri, encodeParam(mobile), encodeParam(pwd.toUpperCase()),
				encodeParam(code), encodeParam(mode), getClientId());
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			Map<String, String> data = apiRes.getDataMap();
			// Session data is stored only on success with a data map present. A missing or
			// non-numeric UserId makes Integer.parseInt throw, and then nothing is saved.
			if (data != null) {
				String token = data.get("Token");
				int uid = Integer.parseInt(data.get("UserId"));
				String nickname = data.get("Nickname");
				UserSession session = UserSession.getInstance();
				// The mobile saved is the raw argument, not the encoded form used in the query.
				session.saveUser(token, uid, nickname, mobile);
			}
		}
		return apiRes;
	}
	
	/**
	 * The caller builds the whole POST body; the saved comment comes back as a single object, not
	 * a list.
	 */
	public ApiResponse<Comment> submitComment(Map<String, String> values) {
		String uri = "comment?token=" + this.getToken();
		ApiResponse<Comment> apiRes = HttpRequest.post(uri, values);
		if (apiRes.getErrCode() == 0)
			apiRes.setData(JsonBeanMapper.fromJson(Comment.class, apiRes.getDataObject()));
		return apiRes;
	}
	
	/**
	 * 获取文章内容，这个方法不需要用户登录直接调用，
	 * 如果errcode是0调用者需要自行检查content字段是否有值
	 */
	public ApiResponse<Integer> getChapterArticleContent(ChapterArticle article) {
		// The results are written onto the given article rather than into the response, which
		// carries only the codes.
		String uri = "getchapterarticlecontent?artid=" + article.getId();
		ApiResponse<Integer> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			Map<String, String> data = apiRes.getDataMap();
			article.setContent(data.get("content"));
			article.setImages(data.get("images"));
		}
		return apiRes;
	}

	/**
	 * The question id is boxed to turn it into text. The other fields are copied as they are, so a
	 * null field is put into the map as null.
	 */
	public ApiResponse<Integer> submitCorrection(CorrectInfo correctInfo) {
		String uri = "correct?token=" + getToken();
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionid", ((Integer)correctInfo.getQuestionId()).toString());
		params.put("itemno", correctInfo.getItemNo());
		params.put("content", correctInfo.getContent());
		params.put("answer", correctInfo.getAnswer());
		params.put("explain", correctInfo.getExplain());
		ApiResponse<Integer> apiRes = HttpRequest.post(uri, params);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}
	
	/**
	 * The ids go into the query with %d, and the free text goes into the POST body. On success,
	 * the integer under Data is stored as the response data, so the caller learns which note id
	 * the server assigned or kept.
	 */
	public ApiResponse<Integer> saveNote(Note note) {
		String uri = "savenote?token=%s&noteid=%d&courseid=%d&notetype=%d&entityid=%d";
		uri = String.format(uri, getToken(), note.getNoteId(), note.getCourseId(), note.getNoteType(), note.getEntityId());
		Map<String, String> values = new HashMap<String, String>();
		values.put("content", note.getContent());
		values.put("entityname", note.getEntityName());
		ApiResponse<Integer> apiRes = HttpRequest.post(uri, values);
		if (apiRes.getErrCode() == 0) {
			int noteId = apiRes.getInt("Data");
			apiRes.setData(noteId);
		}
		return apiRes;
	}

	/**
	 * Serialises the result into one JSON string posted under the form key data; the entity id
	 * goes in the query.
	 */
	public ApiResponse<Integer> saveTestResult(TestResult result) {
		String uri = "savetestresult?token=" + getToken() + "&id=" + result.getEntityId();
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("Title", result.getTitle());
			jobj.put("Kind", result.getTestKind());
			jobj.put("ProviderId", result.getProviderId());
			jobj.put("TotalScore", result.getTotalScore());
			jobj.put("Sections", result.getSections());
			JSONArray jQstns = new JSONArray();
			// One entry per stored answer, in the map's iteration order; these are the same
			// objects that getTestResult keys as Q plus the question id.
			for (TestQuestion aq : result.getUserAnswers().values()) {
				JSONObject jQstn = new JSONObject();
				jQstn.put("QstnId", aq.getQstnId());
				jQstn.put("QstnNo", aq.getQstnNo());
				jQstn.put("Score", aq.getScore());
				jQstn.put("UserAnswer", aq.getUserAnswer());
				jQstns.put(jQstn);
			}
			jobj.put("Questions", jQstns);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("data", jobj.toString());
		ApiResponse<Integer> apiRes = HttpRequest.post(uri, data);
		if (apiRes.getErrCode() == 0) {
			
		}
		return apiRes;
	}

	public ApiResponse<String> getConfig() {
		String uri = "getconfig";
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}

	public ApiResponse<ChapterArticle> getChapterArticle(int articleId) {
		String uri = "getchapterarticle?artid=" + articleId;
		ApiResponse<ChapterArticle> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setData(JsonBeanMapper.fromJson(ChapterArticle.class, apiRes.getDataObject()));
		}
		return apiRes;
	}

	/**
	 * The format order puts courseId first as cid and paperId second as pid, the reverse of the
	 * parameter order.
	 */
	public ApiResponse<TestPaper> getTestPaper(int paperId, int courseId) {
		String uri ="gettestpaper?cid=%d&pid=%d";
		uri = String.format(uri, courseId, paperId);
		ApiResponse<TestPaper> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			// Builds the paper in three levels: the paper bean, then each section, then each
			// question in the section with its nested Question object attached.
			try {
				JSONObject dataObj = apiRes.getDataObject();
				TestPaper paper = JsonBeanMapper.fromJson(TestPaper.class, dataObj);
				List<TestPaperSection> sections = new ArrayList<TestPaperSection>();
				// getJSONArray throws when Sections, or Questions below, is absent or not an
				// array; the catch then turns the whole response into a failure.
				JSONArray jssections = dataObj.getJSONArray("Sections");
				for (int i = 0; i < jssections.length(); i++) {
					JSONObject joSec = jssections.getJSONObject(i);
					TestPaperSection section = JsonBeanMapper.fromJson(TestPaperSection.class, joSec);
					List<TestPaperQuestion> questions = new ArrayList<TestPaperQuestion>();
					JSONArray joQuestions = joSec.getJSONArray("Questions");
					for (int j = 0; j < joQuestions.length(); j++) {
						JSONObject joQuestion = joQuestions.getJSONObject(j);
						TestPaperQuestion question = JsonBeanMapper.fromJson(TestPaperQuestion.class, joQuestion);
						question.setQuestion(JsonBeanMapper.fromJson(Question.class, joQuestion.getJSONObject("Question")));
						questions.add(question);
					}
					section.setQuestions(questions);
					sections.add(section);
				}
				paper.setSections(sections);
				apiRes.setData(paper);
			} catch (Exception ex) {
				ex.printStackTrace();
				apiRes.setCode(-1);
			}
		}
		return apiRes;
	}
	
	public ApiResponse<Integer> getTradeState(String tradeNo) {
		String uri = "gettradestate?tradeno=%s";
		uri = String.format(uri, tradeNo);
		ApiResponse<Integer> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setData(apiRes.getData());
		}
		return apiRes;
	}
	
	/**
	 * Same shape as getMyResources but against the purchases endpoint; the keyword is encoded and
	 * a null keyword is sent as empty.
	 */
	public ApiResponse<Resource> getMyPurchased(String keyword, int page) {
		String srchkwd = keyword == null ? "" : keyword;
		String uri = "getmypurchaseds?token=%s&keyword=%s&page=%d";
		uri = String.format(uri, getToken(), Uri.encode(srchkwd), page);
		ApiResponse<Resource> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(Resource.class, apiRes.getDataArray()));
		}
		return apiRes;
	}

	/**
	 * Both passwords are upper-cased like the login password; a null argument throws before the
	 * request.
	 */
	public ApiResponse<String> changePassword(String oldPasswd, String newPasswd) {
		String uri = "changepasswd?token=%s";
		uri = String.format(uri, getToken());
		Map<String, String> data = new HashMap<String, String>();
		data.put("oldpwd", oldPasswd.toUpperCase());
		data.put("passwd", newPasswd.toUpperCase());
		return HttpRequest.post(uri, data);
	}

	/**
	 * The partners argument is sent as productno.
	 */
	public ApiResponse<String> getPaySignForLib(String tradeNo, String partners, String payType) {
		String uri = "getpaysignforlib?tradeno=%s&productno=%s&paytype=%s";
		uri = String.format(uri, tradeNo, partners, payType);
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}

	/**
	 * 获取应用中的关键数据
	 */
	public ApiResponse<DataLog> getDataLogs() {
		String uri = "getdatalogs";
		ApiResponse<DataLog> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(DataLog.class, apiRes.getDataArray()));
		}
		return apiRes;
	}

	public ApiResponse<Question> getQuestion(int questionId) {
		String uri = "getquestion?id=%d";
		uri = String.format(uri, questionId);
		ApiResponse<Question> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setData(JsonBeanMapper.fromJson(Question.class, apiRes.getDataObject()));
		}
		return apiRes;
	}

	/**
	 * Returns the response untouched; no bean mapping is done here.
	 */
	public ApiResponse<String> getResourceDetail(int resId, int resVersion) {
		String uri = "getresdetail?token=%s&resid=%d&resver=%d";
		uri = String.format(uri, getToken(), resId, resVersion);
		return HttpRequest.get(uri);
	}

	public ApiResponse<String> changeNickname(String nickname) {
		String uri = "changenickname?token=%s";
		uri = String.format(uri, getToken());
		Map<String, String> data = new HashMap<String, String>();
		data.put("nickname", nickname);
		return HttpRequest.post(uri, data);
	}

	/**
	 * Here the partners argument is sent as resid, not productno.
	 */
	public ApiResponse<String> getPaySignForRes(String tradeNo, String partners, String payType) {
		String uri = "getpaysignforres?token=%s&tradeno=%s&resid=%s&paytype=%s";
		uri = String.format(uri, getToken(), tradeNo, partners, payType);
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}

	public ApiResponse<Course> getCourses() {
		String uri = "getcourses";
		ApiResponse<Course> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(Course.class, apiRes.getDataArray()));
		}
		return apiRes;
	}

	public ApiResponse<ExamProduct> getExamProduct(int courseId) {
		String uri = "getexamproduct?cid=%d";
		uri = String.format(uri, courseId);
		ApiResponse<ExamProduct> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setData(JsonBeanMapper.fromJson(ExamProduct.class, apiRes.getDataObject()));
		}
		return apiRes;
	}

	/**
	 * The status is sent as state; the response is returned as the server gave it.
	 */
	public ApiResponse<Integer> doFollow(int providerId, int status) {
		String uri = "dofollow?token=%s&providerid=%d&state=%d";
		uri = String.format(uri, getToken(), providerId, status);
		return HttpRequest.get(uri);
	}

	/**
	 * As in getPaySignForLib, partners is sent as productno, but this endpoint also sends the user
	 * token.
	 */
	public ApiResponse<String> getPaySignForPeriod(String tradeNo, String partners, String payType) {
		String uri = "getpaysignforperiod?token=%s&tradeno=%s&productno=%s&paytype=%s";
		uri = String.format(uri, getToken(), tradeNo, partners, payType);
		ApiResponse<String> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}

	/**
	 * Sends the device's Android id from AppConfig as olddevid and returns a list, not a single
	 * serial number.
	 */
	public ApiResponse<SerialNumber> getSerialNumber() {
		String uri = "getsn?olddevid=" + AppConfig.getInstance().getAndroidId();
		ApiResponse<SerialNumber> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(SerialNumber.class, apiRes.getDataArray()));
		}
		return apiRes;
	}

	public ApiResponse<TestResult> getMyTestResults(int page) {
		String uri = "getmytestresults?token=%s&page=%d";
		uri = String.format(uri, getToken(), page);
		ApiResponse<TestResult> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			apiRes.setList(JsonBeanMapper.listFromJson(TestResult.class, apiRes.getDataArray()));
		}
		return apiRes;
	}

	/**
	 * The mobile and client id go in the query, and the code and upper-cased password go in the
	 * POST body. On success the session is saved just as in userLogin, with the same parseInt
	 * failure on a bad UserId.
	 */
	public ApiResponse<String> registerUser(String mobile, String code, String password) {
		String uri = "userregister?mobile=%s&clientid=%d";
		uri = String.format(uri, mobile, getClientId());
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", code);
		data.put("passwd", password.toUpperCase());
		ApiResponse<String> apiRes = HttpRequest.post(uri, data);
		if (apiRes.getErrCode() == 0) {
			Map<String, String> dataMap = apiRes.getDataMap();
			if (dataMap != null) {
				String token = dataMap.get("Token");
				int uid = Integer.parseInt(dataMap.get("UserId"));
				String nickname = dataMap.get("Nickname");
				UserSession session = UserSession.getInstance();
				session.saveUser(token, uid, nickname, mobile);
			}
		}
		return apiRes;
	}

	/**
	 * The map is stored as data only when present, so a success with no data map leaves the data
	 * unset.
	 */
	public ApiResponse<Map<String, String>> getUserInfo() {
		String uri = "getuserinfo?token=%s";
		uri = String.format(uri, getToken());
		ApiResponse<Map<String, String>> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			Map<String, String> values = apiRes.getDataMap();
			if (values != null)
				apiRes.setData(values);
		}
		return apiRes;
	}
	
	public ApiResponse<Note> getMyNotes(int page) {
		String uri = "getmynotes?token=%s&page=%d";
		uri = String.format(uri, getToken(), page);
		ApiResponse<Note> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) 
			apiRes.setList(JsonBeanMapper.listFromJson(Note.class, apiRes.getDataArray()));
		return apiRes;
	}
	
	/**
	 * Follows the registerUser request shape but saves no session; the caller must log in
	 * afterwards.
	 */
	public ApiResponse<String> resetPassword(String mobile, String code, String password) {
		String uri = "resetpasswd?mobile=%s&clientid=%d";
		uri = String.format(uri, mobile, getClientId());
		Map<String, String> data = new HashMap<String, String>();
		data.put("code", code);
		data.put("passwd", password.toUpperCase());
		return HttpRequest.post(uri, data);
	}

	public ApiResponse<Follow> getMyFollows(int page) {
		String uri = "getmyfollows?token=%s&page=%d";
		uri = String.format(uri, getToken(), page);
		ApiResponse<Follow> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) 
			apiRes.setList(JsonBeanMapper.listFromJson(Follow.class, apiRes.getDataArray()));
		return apiRes;
	}

	public ApiResponse<Integer> checkFollow(int providerId) {
		String uri = "checkfollow?token=%s&providerid=%d";
		uri = String.format(uri, getToken(), providerId);
		return HttpRequest.get(uri);
	}

	public ApiResponse<PeriodProduct> getPeriodProducts(int providerId) {
		String uri = "getperiodproducts?providerid=" + providerId;
		ApiResponse<PeriodProduct> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) 
			apiRes.setList(JsonBeanMapper.listFromJson(PeriodProduct.class, apiRes.getDataArray()));
		return apiRes;
	}

	public ApiResponse<UserPeriod> getUserPeriods(int page) {
		String uri = "getuserperiods?token=" + getToken() + "&page=" + page;
		ApiResponse<UserPeriod> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) 
			apiRes.setList(JsonBeanMapper.listFromJson(UserPeriod.class, apiRes.getDataArray()));
		return apiRes;
	}

	/**
	 * Rebuilds the result with its answers keyed by Q plus the question id. For example, id 42 is
	 * stored as Q42, and a repeated id overwrites the earlier entry.
	 */
	public ApiResponse<TestResult> getTestResult(int id) {
		String uri = "gettestresult?token=" + getToken() + "&id=" + id;
		ApiResponse<TestResult> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
			try {
				JSONObject dataObj = apiRes.getDataObject();
				TestResult result = JsonBeanMapper.fromJson(TestResult.class, dataObj);
				Map<String, TestQuestion> questions = new HashMap<String, TestQuestion>();
				JSONArray jsQuestions = dataObj.getJSONArray("Questions");
				for (int i = 0; i < jsQuestions.length(); i++) {
					JSONObject joQuestion = jsQuestions.getJSONObject(i);
					TestQuestion question = JsonBeanMapper.fromJson(TestQuestion.class, joQuestion);
					Question qst = JsonBeanMapper.fromJson(Question.class, joQuestion.getJSONObject("Question"));
					// Options and explanation arrive encrypted and are decrypted through AppConfig
					// before the Question is attached; other fields are used as received.
					qst.setOptions(AppConfig.getInstance().decrypt(qst.getOptions()));
					qst.setExplain(AppConfig.getInstance().decrypt(qst.getExplain()));
					question.setQuestion(qst);
					questions.put("Q" + question.getQstnId(), question);
				}
				result.setUserAnswers(questions);
				apiRes.setData(result);
			} catch (Exception ex) {
				ex.printStackTrace();
				apiRes.setCode(-1);
			}
		}
		return apiRes;
	}

	public ApiResponse<Integer> deleteNote(int noteId) {
		String uri = "deletenote?token=" + getToken() + "&noteid=" + noteId;
		ApiResponse<Integer> apiRes = HttpRequest.get(uri);
		if (apiRes.getErrCode() == 0) {
		}
		return apiRes;
	}
}
