/*
 * Gives the app's generated resource ids a second home, grouped by resource type in nested holder
 * classes whose fields each copy the R field of the same name. Because the file imports nothing, R
 * resolves to net.privirex.res.R in this same package, not to android.R. Several types appear
 * twice, once capitalized and once lowercase: Id and id, Layout and layout, StringIds and string,
 * Drawable and drawable, MenuRes and menu. A name present in both twins copies the same R field,
 * so both read the same int. Every field is final, so nothing here changes after class
 * initialization.
 */
package net.privirex.res;

/**
 * Resource ids by the names the code uses; each field is the aapt-generated R value of the same name.
 */
public final class AppResources {

	/**
	 * View ids, for findViewById and for comparing with View.getId(). An id only finds a view
	 * inside a hierarchy that declares it; findViewById with an id from another layout returns
	 * null. Entries run in ASCII order of name, with capitals before underscores and underscores
	 * before lowercase, which is why actionText precedes action_note and articleText precedes
	 * article_info_layout. A new entry compiles only if R.id already has a field of that exact
	 * name.
	 */
	public static final class Id {
		/**
		 * Each field here is set once from the R field of the same name, and final keeps it fixed
		 * after that.
		 */
		public static final int aboutLayout = R.id.aboutLayout;
		public static final int actionBtn = R.id.actionBtn;
		public static final int actionImage = R.id.actionImage;
		public static final int actionText = R.id.actionText;
		public static final int action_note = R.id.action_note;
		public static final int action_test = R.id.action_test;
		public static final int adLayout = R.id.adLayout;
		public static final int adText = R.id.adText;
		public static final int adView = R.id.adView;
		public static final int appImage = R.id.appImage;
		public static final int articleGroup = R.id.articleGroup;
		public static final int articleImage = R.id.articleImage;
		public static final int articleNoText = R.id.articleNoText;
		public static final int articleText = R.id.articleText;
		public static final int article_info_layout = R.id.article_info_layout;
		public static final int article_info_layout2 = R.id.article_info_layout2;
		public static final int article_info_next = R.id.article_info_next;
		public static final int article_info_prev = R.id.article_info_prev;
		public static final int avatarImage = R.id.avatarImage;
		public static final int avatarLayout = R.id.avatarLayout;
		public static final int backBtn = R.id.backBtn;
		public static final int beansFrame = R.id.beansFrame;
		public static final int beansImage = R.id.beansImage;
		public static final int beansText = R.id.beansText;
		public static final int bottombar_next = R.id.bottombar_next;
		public static final int bottombar_prev = R.id.bottombar_prev;
		/**
		 * The left name is what callers use and the right name must match the R field exactly;
		 * changing either one alone breaks either this class or its callers at compile time.
		 */
		public static final int buttombar_mistake_redo = R.id.buttombar_mistake_redo;
		public static final int buttonLayout = R.id.buttonLayout;
		public static final int buyLayout = R.id.buyLayout;
		public static final int buyText = R.id.buyText;
		public static final int cameraView = R.id.cameraView;
		public static final int cancelText = R.id.cancelText;
		public static final int changeLayout = R.id.changeLayout;
		public static final int changepwdLayout = R.id.changepwdLayout;
		public static final int checkImage = R.id.checkImage;
		public static final int chtGroup = R.id.chtGroup;
		public static final int chtImage = R.id.chtImage;
		public static final int chtText = R.id.chtText;
		public static final int closeBtn = R.id.closeBtn;
		public static final int codeEdit = R.id.codeEdit;
		public static final int codeText = R.id.codeText;
		public static final int commentBarView = R.id.commentBarView;
		public static final int commentBtn = R.id.commentBtn;
		public static final int commentEditText = R.id.commentEditText;
		public static final int commentFirstView = R.id.commentFirstView;
		public static final int commentFrame = R.id.commentFrame;
		public static final int commentListView = R.id.commentListView;
		public static final int commentNumText = R.id.commentNumText;
		public static final int commentText = R.id.commentText;
		public static final int contentLayout = R.id.contentLayout;
		public static final int contentText = R.id.contentText;
		public static final int copyrightText = R.id.copyrightText;
		public static final int courseGroup = R.id.courseGroup;
		public static final int courseImage = R.id.courseImage;
		public static final int courseText = R.id.courseText;
		public static final int coverFrame = R.id.coverFrame;
		public static final int coverImage = R.id.coverImage;
		public static final int dialog_container = R.id.dialog_container;
		public static final int dialog_frame = R.id.dialog_frame;
		public static final int durationText = R.id.durationText;
		public static final int endtimeText = R.id.endtimeText;
		public static final int errorImage = R.id.errorImage;
		public static final int errorLayout = R.id.errorLayout;
		public static final int errorText = R.id.errorText;
		public static final int explain_editor = R.id.explain_editor;
		public static final int favoriteImage = R.id.favoriteImage;
		public static final int feedbackLayout = R.id.feedbackLayout;
		public static final int feedback_editor = R.id.feedback_editor;
		public static final int followText = R.id.followText;
		public static final int forgetPwdText = R.id.forgetPwdText;
		public static final int fragments = R.id.fragments;
		public static final int frameView = R.id.frameView;
		public static final int hintLayer = R.id.hintLayer;
		public static final int itemNumText = R.id.itemNumText;
		public static final int likeAndShareView = R.id.likeAndShareView;
		public static final int likeText = R.id.likeText;
		public static final int likeView = R.id.likeView;
		public static final int listView = R.id.listView;
		public static final int listview_item_indicator = R.id.listview_item_indicator;
		public static final int listview_item_text = R.id.listview_item_text;
		public static final int loadingLayout = R.id.loadingLayout;
		public static final int logModeText = R.id.logModeText;
		public static final int loginLayout = R.id.loginLayout;
		public static final int logoutLayout = R.id.logoutLayout;
		public static final int menuBtn = R.id.menuBtn;
		public static final int messageText = R.id.messageText;
		public static final int mobileEdit = R.id.mobileEdit;
		public static final int myFollowLayout = R.id.myFollowLayout;
		public static final int myGroup = R.id.myGroup;
		public static final int myImage = R.id.myImage;
		public static final int myNoteLayout = R.id.myNoteLayout;
		public static final int myPurchasedLayout = R.id.myPurchasedLayout;
		public static final int myResourceLayout = R.id.myResourceLayout;
		public static final int myTestLayout = R.id.myTestLayout;
		public static final int myText = R.id.myText;
		public static final int nameText = R.id.nameText;
		public static final int navbar = R.id.navbar;
		public static final int nextText = R.id.nextText;
		public static final int nicknameEdit = R.id.nicknameEdit;
		public static final int nicknameText = R.id.nicknameText;
		public static final int noteGroup = R.id.noteGroup;
		public static final int noteImage = R.id.noteImage;
		public static final int noteText = R.id.noteText;
		public static final int note_editor = R.id.note_editor;
		public static final int note_info_layout = R.id.note_info_layout;
		public static final int note_info_summary = R.id.note_info_summary;
		public static final int okButton = R.id.okButton;
		public static final int okText = R.id.okText;
		public static final int oldpwdEdit = R.id.oldpwdEdit;
		public static final int paizhaoImage = R.id.paizhaoImage;
		public static final int paper_question_layout = R.id.paper_question_layout;
		public static final int paper_question_layout2 = R.id.paper_question_layout2;
		public static final int paper_result_bottombar = R.id.paper_result_bottombar;
		public static final int paper_result_listview = R.id.paper_result_listview;
		public static final int paper_test_layout = R.id.paper_test_layout;
		public static final int passwd2Edit = R.id.passwd2Edit;
		public static final int passwdEdit = R.id.passwdEdit;
		public static final int payfaqs_text = R.id.payfaqs_text;
		public static final int periodLayout = R.id.periodLayout;
		public static final int photoView = R.id.photoView;
		public static final int prevText = R.id.prevText;
		public static final int priceText = R.id.priceText;
		public static final int product_descr_text = R.id.product_descr_text;
		public static final int product_name_text = R.id.product_name_text;
		public static final int product_price_text = R.id.product_price_text;
		public static final int progressBar = R.id.progressBar;
		public static final int providerInfoView = R.id.providerInfoView;
		public static final int purchase_alipay = R.id.purchase_alipay;
		public static final int purchase_wxpay = R.id.purchase_wxpay;
		public static final int qlibGroup = R.id.qlibGroup;
		public static final int qlibImage = R.id.qlibImage;
		public static final int qlibText = R.id.qlibText;
		public static final int qqfriendGroup = R.id.qqfriendGroup;
		public static final int qstnNumText = R.id.qstnNumText;
		public static final int questionNoText = R.id.questionNoText;
		public static final int question_info_layout = R.id.question_info_layout;
		public static final int question_info_layout2 = R.id.question_info_layout2;
		public static final int question_info_next = R.id.question_info_next;
		public static final int question_info_prev = R.id.question_info_prev;
		public static final int question_layout = R.id.question_layout;
		public static final int question_no_gridview = R.id.question_no_gridview;
		public static final int question_result_answer = R.id.question_result_answer;
		public static final int question_result_answerweb = R.id.question_result_answerweb;
		public static final int question_result_content = R.id.question_result_content;
		public static final int question_result_image = R.id.question_result_image;
		public static final int question_result_listview = R.id.question_result_listview;
		public static final int question_result_useranswer = R.id.question_result_useranswer;
		public static final int question_test_layout = R.id.question_test_layout;
		public static final int question_view_editor = R.id.question_view_editor;
		public static final int question_view_layout = R.id.question_view_layout;
		public static final int question_view_textview = R.id.question_view_textview;
		public static final int question_view_webview = R.id.question_view_webview;
		public static final int quxianImage = R.id.quxianImage;
		public static final int refreshBtn = R.id.refreshBtn;
		public static final int renewText = R.id.renewText;
		public static final int resGroup = R.id.resGroup;
		public static final int resImage = R.id.resImage;
		public static final int resLayout = R.id.resLayout;
		public static final int resText = R.id.resText;
		public static final int resTitleText = R.id.resTitleText;
		public static final int resetLayout = R.id.resetLayout;
		public static final int result_listview = R.id.result_listview;
		public static final int scrollView = R.id.scrollView;
		public static final int settingsLayout = R.id.settingsLayout;
		public static final int sharetoImage = R.id.sharetoImage;
		public static final int sinaweiboGroup = R.id.sinaweiboGroup;
		public static final int sourceText = R.id.sourceText;
		public static final int spinnerPages = R.id.spinnerPages;
		public static final int splashImage = R.id.splashImage;
		public static final int submitBtn = R.id.submitBtn;
		public static final int summaryText = R.id.summaryText;
		public static final int testGroup = R.id.testGroup;
		public static final int testImage = R.id.testImage;
		public static final int testText = R.id.testText;
		public static final int testresult_header_correct = R.id.testresult_header_correct;
		public static final int testresult_header_question = R.id.testresult_header_question;
		public static final int testresult_header_title = R.id.testresult_header_title;
		/**
		 * An id from this package's R.id that is simply named text; it is not a framework id such
		 * as android.R.id.text1, and this class holds no framework ids.
		 */
		public static final int text = R.id.text;
		public static final int timeText = R.id.timeText;
		public static final int titleBar = R.id.titleBar;
		public static final int titleText = R.id.titleText;
		public static final int unfollowText = R.id.unfollowText;
		public static final int userText = R.id.userText;
		public static final int usernameLayout = R.id.usernameLayout;
		public static final int usernameText = R.id.usernameText;
		public static final int vcodeLayout = R.id.vcodeLayout;
		public static final int verText = R.id.verText;
		public static final int webview = R.id.webview;
		public static final int wxFriendView = R.id.wxFriendView;
		public static final int wxGroupView = R.id.wxGroupView;
		public static final int wxfriendGroup = R.id.wxfriendGroup;
		public static final int wxgroupGroup = R.id.wxgroupGroup;
		public static final int xuanzhuanImage = R.id.xuanzhuanImage;
	}

	/**
	 * Lowercase twin of Id with 26 entries. Eighteen repeat a name already in Id and read the same
	 * R.id field, so for example Id.titleBar == id.titleBar always holds. The other eight exist
	 * only here: choiceitem_image, choiceitem_text, correct_answer, correct_explain,
	 * listview_item_check, paper_info_layout, paper_info_listview and question_result_complex.
	 * Code that looks for any of these under Id will not compile.
	 */
	public static final class id {
		public static final int action_note = R.id.action_note;
		public static final int action_test = R.id.action_test;
		public static final int bottombar_next = R.id.bottombar_next;
		public static final int bottombar_prev = R.id.bottombar_prev;
		public static final int choiceitem_image = R.id.choiceitem_image;
		public static final int choiceitem_text = R.id.choiceitem_text;
		public static final int correct_answer = R.id.correct_answer;
		public static final int correct_explain = R.id.correct_explain;
		public static final int dialog_frame = R.id.dialog_frame;
		public static final int hintLayer = R.id.hintLayer;
		public static final int listView = R.id.listView;
		public static final int listview_item_check = R.id.listview_item_check;
		public static final int listview_item_indicator = R.id.listview_item_indicator;
		public static final int listview_item_text = R.id.listview_item_text;
		public static final int paper_info_layout = R.id.paper_info_layout;
		public static final int paper_info_listview = R.id.paper_info_listview;
		public static final int paper_question_layout = R.id.paper_question_layout;
		public static final int paper_question_layout2 = R.id.paper_question_layout2;
		public static final int questionNoText = R.id.questionNoText;
		public static final int question_result_complex = R.id.question_result_complex;
		public static final int question_result_content = R.id.question_result_content;
		public static final int question_view_layout = R.id.question_view_layout;
		public static final int question_view_textview = R.id.question_view_textview;
		public static final int question_view_webview = R.id.question_view_webview;
		public static final int titleBar = R.id.titleBar;
		public static final int titleText = R.id.titleText;
	}

	/**
	 * Layout ids, for setContentView, LayoutInflater.inflate and similar calls that turn an id
	 * into a view tree. Each field name equals the layout file's name, prefix included. Only
	 * activity_paper_question also appears in the lowercase layout class, where it has the same
	 * value. The other paper layouts are found only there.
	 */
	public static final class Layout {
		public static final int activity_about = R.layout.activity_about;
		public static final int activity_avatar = R.layout.activity_avatar;
		public static final int activity_avatar_preview = R.layout.activity_avatar_preview;
		public static final int activity_avatar_take_photo = R.layout.activity_avatar_take_photo;
		public static final int activity_browser = R.layout.activity_browser;
		public static final int activity_change_passwd = R.layout.activity_change_passwd;
		public static final int activity_chapter_main = R.layout.activity_chapter_main;
		public static final int activity_chapterarticle_image = R.layout.activity_chapterarticle_image;
		public static final int activity_chapterarticle_info = R.layout.activity_chapterarticle_info;
		public static final int activity_chapterarticle_list = R.layout.activity_chapterarticle_list;
		public static final int activity_comment = R.layout.activity_comment;
		public static final int activity_course_main = R.layout.activity_course_main;
		public static final int activity_feedback = R.layout.activity_feedback;
		public static final int activity_forget_passwd = R.layout.activity_forget_passwd;
		public static final int activity_lib_purchase = R.layout.activity_lib_purchase;
		public static final int activity_login = R.layout.activity_login;
		public static final int activity_main = R.layout.activity_main;
		public static final int activity_main2 = R.layout.activity_main2;
		public static final int activity_mistake_test_redo = R.layout.activity_mistake_test_redo;
		public static final int activity_mistake_test_result = R.layout.activity_mistake_test_result;
		public static final int activity_my_follows = R.layout.activity_my_follows;
		public static final int activity_my_notes = R.layout.activity_my_notes;
		public static final int activity_my_purchaseds = R.layout.activity_my_purchaseds;
		public static final int activity_my_resources = R.layout.activity_my_resources;
		public static final int activity_my_testresult = R.layout.activity_my_testresult;
		public static final int activity_my_tests = R.layout.activity_my_tests;
		public static final int activity_nickname_edit = R.layout.activity_nickname_edit;
		public static final int activity_note_info = R.layout.activity_note_info;
		public static final int activity_paper_question = R.layout.activity_paper_question;
		public static final int activity_paper_result = R.layout.activity_paper_result;
		public static final int activity_paper_test = R.layout.activity_paper_test;
		public static final int activity_provider_home = R.layout.activity_provider_home;
		public static final int activity_question_info = R.layout.activity_question_info;
		public static final int activity_question_result = R.layout.activity_question_result;
		public static final int activity_res_knowledge_detail = R.layout.activity_res_knowledge_detail;
		public static final int activity_res_package_detail = R.layout.activity_res_package_detail;
		public static final int activity_res_paper_detail = R.layout.activity_res_paper_detail;
		public static final int activity_res_paper_question = R.layout.activity_res_paper_question;
		public static final int activity_res_paper_result = R.layout.activity_res_paper_result;
		public static final int activity_res_paper_test = R.layout.activity_res_paper_test;
		public static final int activity_res_purchase = R.layout.activity_res_purchase;
		public static final int activity_res_purchase2 = R.layout.activity_res_purchase2;
		public static final int activity_settings = R.layout.activity_settings;
		public static final int activity_splash = R.layout.activity_splash;
		public static final int activity_user_info = R.layout.activity_user_info;
		public static final int fragment_chapter_list = R.layout.fragment_chapter_list;
		public static final int fragment_chapter_list2 = R.layout.fragment_chapter_list2;
		public static final int fragment_chapterarticle_list = R.layout.fragment_chapterarticle_list;
		public static final int fragment_course_list = R.layout.fragment_course_list;
		public static final int fragment_my = R.layout.fragment_my;
		public static final int fragment_my_bought_resources = R.layout.fragment_my_bought_resources;
		public static final int fragment_my_bought_services = R.layout.fragment_my_bought_services;
		public static final int fragment_note_list = R.layout.fragment_note_list;
		public static final int fragment_question_list = R.layout.fragment_question_list;
		public static final int fragment_question_list2 = R.layout.fragment_question_list2;
		public static final int fragment_res_list = R.layout.fragment_res_list;
		public static final int listview_comment_item = R.layout.listview_comment_item;
		public static final int listview_period_product = R.layout.listview_period_product;
		public static final int listview_resource_item = R.layout.listview_resource_item;
		public static final int listview_resource_item2 = R.layout.listview_resource_item2;
		public static final int listview_simple_header = R.layout.listview_simple_header;
		public static final int listview_simple_item = R.layout.listview_simple_item;
		public static final int listview_testresult_item = R.layout.listview_testresult_item;
		public static final int listview_user_info = R.layout.listview_user_info;
		public static final int listview_user_period = R.layout.listview_user_period;
		public static final int listview_user_period2 = R.layout.listview_user_period2;
		public static final int popup_correct = R.layout.popup_correct;
		public static final int popup_note = R.layout.popup_note;
		public static final int popup_question_info = R.layout.popup_question_info;
		public static final int popup_question_no = R.layout.popup_question_no;
		public static final int view_chapternavbar = R.layout.view_chapternavbar;
		public static final int view_coursenavbar = R.layout.view_coursenavbar;
		public static final int view_dialog_box = R.layout.view_dialog_box;
		public static final int view_dialog_button = R.layout.view_dialog_button;
		public static final int view_document_page = R.layout.view_document_page;
		public static final int view_hint_layer = R.layout.view_hint_layer;
		public static final int view_mainnavbar = R.layout.view_mainnavbar;
		public static final int view_mainnavbar2 = R.layout.view_mainnavbar2;
		public static final int view_message_box = R.layout.view_message_box;
		public static final int view_providerinfo = R.layout.view_providerinfo;
		public static final int view_res_ad = R.layout.view_res_ad;
		public static final int view_res_articlepager = R.layout.view_res_articlepager;
		public static final int view_res_commentbar = R.layout.view_res_commentbar;
		public static final int view_res_likeandshare = R.layout.view_res_likeandshare;
		public static final int view_sharesheet = R.layout.view_sharesheet;
		public static final int view_shortanswer = R.layout.view_shortanswer;
		public static final int view_shortanswer_result = R.layout.view_shortanswer_result;
		public static final int view_simple_result = R.layout.view_simple_result;
		public static final int view_singlechoice = R.layout.view_singlechoice;
		public static final int view_testresult_header = R.layout.view_testresult_header;
		public static final int view_testresult_header2 = R.layout.view_testresult_header2;
		public static final int view_titlebar = R.layout.view_titlebar;
		public static final int view_truefalse = R.layout.view_truefalse;
	}

	/**
	 * Ten layout ids. activity_paper_question repeats Layout's entry and reads the same R.layout
	 * field. activity_paper_info, fragment_paper_list, fragment_paper_list2, listview_check_item,
	 * popup_correct_info, view_choiceitem, view_complex, view_complex_result and view_multichoice
	 * exist only in this class.
	 */
	public static final class layout {
		/**
		 * This shares its name with MenuRes.activity_paper_info and menu.activity_paper_info, but
		 * those read R.menu, a different resource type. The ints therefore differ, and one cannot
		 * be passed where the other is expected.
		 */
		public static final int activity_paper_info = R.layout.activity_paper_info;
		public static final int activity_paper_question = R.layout.activity_paper_question;
		public static final int fragment_paper_list = R.layout.fragment_paper_list;
		public static final int fragment_paper_list2 = R.layout.fragment_paper_list2;
		public static final int listview_check_item = R.layout.listview_check_item;
		public static final int popup_correct_info = R.layout.popup_correct_info;
		public static final int view_choiceitem = R.layout.view_choiceitem;
		public static final int view_complex = R.layout.view_complex;
		public static final int view_complex_result = R.layout.view_complex_result;
		public static final int view_multichoice = R.layout.view_multichoice;
	}

	/**
	 * String resource ids, not text. Pass them to Context.getString, Resources.getString or an int
	 * overload such as TextView.setText(int) to get the localized text; concatenating one into a
	 * String shows the number itself. Nine names also live in the lowercase string class with the
	 * same values. Thirteen are only here: button_cancel, button_ok, info_determine, info_loading,
	 * info_progressing, info_prompt, info_submit, info_upgrade and the five text_ entries.
	 */
	public static final class StringIds {
		public static final int button_cancel = R.string.button_cancel;
		public static final int button_correct = R.string.button_correct;
		public static final int button_hideanswer = R.string.button_hideanswer;
		public static final int button_mycorrect = R.string.button_mycorrect;
		public static final int button_ok = R.string.button_ok;
		public static final int button_showanswer = R.string.button_showanswer;
		public static final int info_correct = R.string.info_correct;
		public static final int info_determine = R.string.info_determine;
		public static final int info_explain = R.string.info_explain;
		public static final int info_incorrect = R.string.info_incorrect;
		public static final int info_loading = R.string.info_loading;
		public static final int info_progressing = R.string.info_progressing;
		public static final int info_prompt = R.string.info_prompt;
		public static final int info_referanswer = R.string.info_referanswer;
		public static final int info_submit = R.string.info_submit;
		public static final int info_upgrade = R.string.info_upgrade;
		public static final int info_youranswer = R.string.info_youranswer;
		public static final int text_access_error = R.string.text_access_error;
		public static final int text_copyright = R.string.text_copyright;
		public static final int text_login_by_passwd = R.string.text_login_by_passwd;
		public static final int text_login_by_vcode = R.string.text_login_by_vcode;
		public static final int text_no_network = R.string.text_no_network;
	}

	/**
	 * Lowercase twin of StringIds. Every entry except info_yourexplain repeats a StringIds name
	 * and reads the same R.string field; info_yourexplain exists only here.
	 */
	public static final class string {
		public static final int button_correct = R.string.button_correct;
		public static final int button_hideanswer = R.string.button_hideanswer;
		public static final int button_mycorrect = R.string.button_mycorrect;
		public static final int button_showanswer = R.string.button_showanswer;
		public static final int info_correct = R.string.info_correct;
		public static final int info_explain = R.string.info_explain;
		public static final int info_incorrect = R.string.info_incorrect;
		public static final int info_referanswer = R.string.info_referanswer;
		public static final int info_youranswer = R.string.info_youranswer;
		public static final int info_yourexplain = R.string.info_yourexplain;
	}

	/**
	 * Drawable ids, for ImageView.setImageResource, View.setBackgroundResource,
	 * ContextCompat.getDrawable and the like. Most entries come in pairs, such as tab_chapter1
	 * with tab_chapter2, beans with beans2, and bottomline_focused with bottomline_normal. Which
	 * member of a pair shows in which state is decided by the callers, not here. No name here
	 * overlaps the lowercase drawable class.
	 */
	public static final class Drawable {
		public static final int avatar = R.drawable.avatar;
		public static final int beans = R.drawable.beans;
		public static final int beans2 = R.drawable.beans2;
		public static final int bottomline_focused = R.drawable.bottomline_focused;
		public static final int bottomline_normal = R.drawable.bottomline_normal;
		public static final int closebtn = R.drawable.closebtn;
		public static final int dialog_left_button = R.drawable.dialog_left_button;
		public static final int dialog_middle_button = R.drawable.dialog_middle_button;
		public static final int dialog_right_button = R.drawable.dialog_right_button;
		public static final int dialog_single_button = R.drawable.dialog_single_button;
		public static final int tab_chapter1 = R.drawable.tab_chapter1;
		public static final int tab_chapter2 = R.drawable.tab_chapter2;
		public static final int tab_course1 = R.drawable.tab_course1;
		public static final int tab_course2 = R.drawable.tab_course2;
		public static final int tab_my1 = R.drawable.tab_my1;
		public static final int tab_my2 = R.drawable.tab_my2;
		public static final int tab_note1 = R.drawable.tab_note1;
		public static final int tab_note2 = R.drawable.tab_note2;
		public static final int tab_qlib1 = R.drawable.tab_qlib1;
		public static final int tab_qlib2 = R.drawable.tab_qlib2;
		public static final int tab_res1 = R.drawable.tab_res1;
		public static final int tab_res2 = R.drawable.tab_res2;
		public static final int tab_test1 = R.drawable.tab_test1;
		public static final int tab_test2 = R.drawable.tab_test2;
		/**
		 * Used as it stands; the name matches the drawable file exactly, so it must not be renamed
		 * on one side only.
		 */
		public static final int weixuan = R.drawable.weixuan;
		public static final int xuanzhong = R.drawable.xuanzhong;
	}

	/**
	 * Six more drawable ids: checkbtn and radiobtn, each with a _chk form, plus correct and
	 * incorrect. None repeats a name in Drawable, so a drawable id may live in either class.
	 */
	public static final class drawable {
		public static final int checkbtn = R.drawable.checkbtn;
		public static final int checkbtn_chk = R.drawable.checkbtn_chk;
		public static final int correct = R.drawable.correct;
		public static final int incorrect = R.drawable.incorrect;
		public static final int radiobtn = R.drawable.radiobtn;
		public static final int radiobtn_chk = R.drawable.radiobtn_chk;
	}

	/**
	 * Color resource ids, not ARGB values. Resolve them with ContextCompat.getColor or
	 * Resources.getColor before passing them to setTextColor or setBackgroundColor. Those methods
	 * take the color itself and would otherwise paint the id's bits as a color.
	 */
	public static final class Colors {
		public static final int button_gray = R.color.button_gray;
		public static final int button_purple = R.color.button_purple;
	}

	/**
	 * A dimension resource id, not a size. Resources.getDimensionPixelSize or getDimension turns
	 * it into pixels for the current screen density, so the pixel result varies by device while
	 * this int stays the same.
	 */
	public static final class Dimen {
		public static final int crop_box_size = R.dimen.crop_box_size;
	}

	/**
	 * Menu resource ids, for MenuInflater.inflate. activity_paper_info also appears in the
	 * lowercase menu class with the same value.
	 */
	public static final class MenuRes {
		public static final int activity_chapter_article = R.menu.activity_chapter_article;
		public static final int activity_paper_info = R.menu.activity_paper_info;
		public static final int activity_question_info = R.menu.activity_question_info;
		public static final int activity_question_list = R.menu.activity_question_list;
	}

	/**
	 * Two menu ids. activity_paper_info repeats MenuRes's entry, and activity_paper_question
	 * exists only here. activity_paper_question differs in value from
	 * Layout.activity_paper_question because it reads R.menu instead of R.layout.
	 */
	public static final class menu {
		public static final int activity_paper_info = R.menu.activity_paper_info;
		public static final int activity_paper_question = R.menu.activity_paper_question;
	}

	/**
	 * A style resource id, usable wherever Android takes a style or theme id, such as the
	 * defStyleRes argument of obtainStyledAttributes or a ContextThemeWrapper.
	 */
	public static final class Style {
		public static final int ActionSheetStyleIOS7 = R.style.ActionSheetStyleIOS7;
	}

	/**
	 * An attribute id from R.attr, which the Styleable entries below are not: those are positions
	 * in an array. An attribute id is what obtainStyledAttributes accepts as defStyleAttr and what
	 * Theme.resolveAttribute looks up.
	 */
	public static final class Attr {
		public static final int actionSheetStyle = R.attr.actionSheetStyle;
	}

	/**
	 * An animation resource id, for AnimationUtils.loadAnimation or
	 * Activity.overridePendingTransition.
	 */
	public static final class Anim {
		public static final int slide_out_bottom = R.anim.slide_out_bottom;
	}

	/**
	 * Each int[] holds the attribute ids of one declare-styleable group. Each int after it is a
	 * position in that group's array, so ActionSheet_otherButtonTextColor belongs in TypedArray
	 * calls on the array that obtainStyledAttributes returned for ActionSheet. An index used with
	 * another group's TypedArray reads an unrelated attribute or runs past the end. The positions
	 * are assigned by aapt, so code must use these names, never literal numbers.
	 */
	public static final class Styleable {
		/**
		 * This is the same array object as R.styleable.ActionSheet, not a copy. final stops the
		 * field from being reassigned, not the array from being written, so an element changed
		 * through either name is seen through both.
		 */
		public static final int[] ActionSheet = R.styleable.ActionSheet;
		/**
		 * The ActionSheet indices that follow are all positions in the ActionSheet array above,
		 * and are valid only against a TypedArray obtained with that array.
		 */
		public static final int ActionSheet_actionSheetBackground = R.styleable.ActionSheet_actionSheetBackground;
		public static final int ActionSheet_actionSheetPadding = R.styleable.ActionSheet_actionSheetPadding;
		public static final int ActionSheet_actionSheetTextSize = R.styleable.ActionSheet_actionSheetTextSize;
		public static final int ActionSheet_cancelButtonBackground = R.styleable.ActionSheet_cancelButtonBackground;
		public static final int ActionSheet_cancelButtonMarginTop = R.styleable.ActionSheet_cancelButtonMarginTop;
		public static final int ActionSheet_cancelButtonTextColor = R.styleable.ActionSheet_cancelButtonTextColor;
		public static final int ActionSheet_otherButtonBottomBackground = R.styleable.ActionSheet_otherButtonBottomBackground;
		public static final int ActionSheet_otherButtonMiddleBackground = R.styleable.ActionSheet_otherButtonMiddleBackground;
		public static final int ActionSheet_otherButtonSingleBackground = R.styleable.ActionSheet_otherButtonSingleBackground;
		public static final int ActionSheet_otherButtonSpacing = R.styleable.ActionSheet_otherButtonSpacing;
		public static final int ActionSheet_otherButtonTextColor = R.styleable.ActionSheet_otherButtonTextColor;
		public static final int ActionSheet_otherButtonTopBackground = R.styleable.ActionSheet_otherButtonTopBackground;
		/**
		 * A one-attribute group; HVViewPager_isVertical is its only index, so that index is 0
		 * within this array.
		 */
		public static final int[] HVViewPager = R.styleable.HVViewPager;
		public static final int HVViewPager_isVertical = R.styleable.HVViewPager_isVertical;
		/**
		 * A styleable group named titleBar. It shares only its name with Id.titleBar and
		 * id.titleBar, which are view ids; the two kinds of value are not interchangeable.
		 */
		public static final int[] titleBar = R.styleable.titleBar;
		public static final int titleBar_action_image = R.styleable.titleBar_action_image;
		public static final int titleBar_action_text = R.styleable.titleBar_action_text;
		/**
		 * aapt names an index with the android_ prefix when it stands for a framework attribute
		 * declared inside the group, here android:text. It is read from the same TypedArray as the
		 * titleBar_action_ indices.
		 */
		public static final int titleBar_android_text = R.styleable.titleBar_android_text;
	}
}
