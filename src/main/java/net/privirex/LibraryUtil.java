/*
 * Turns the JSON of a resource detail into model objects stored on the given ApiResponse. The
 * requested class decides the shape: an article list goes into the list slot and any other type
 * into the data slot. After JsonBeanMapper maps the flat fields, packages, knowledge entries,
 * documents and test papers get their nested arrays filled in explicitly. Nested arrays go through
 * array(), so a missing key gives an empty list, while a missing Bought, Data or Question aborts
 * the whole parse.
 */
package net.privirex;

import com.net.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import net.privirex.model.Question;
import net.privirex.model.RArticle;
import net.privirex.model.RDocument;
import net.privirex.model.RKnowledge;
import net.privirex.model.RKnowledgeArticle;
import net.privirex.model.RPackage;
import net.privirex.model.RTestPaper;
import net.privirex.model.Resource;
import net.privirex.model.TestPaperQuestion;
import net.privirex.model.TestPaperSection;
import net.privirex.utils.JsonBeanMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibraryUtil {

	/**
	 * 解析资源详情(getresdetail的Data): {"Bought": 0|1, "Data": 资源对象, RArticle时为数组}.
	 * Bought作为Integer放入extra; 解析失败时code为-1.
	 */
	public static <T> void parseResponse(ApiResponse<T> response, String json, Class<T> cls) {
		try {
			JSONObject obj = new JSONObject(json);
			// Read first, so a reply without Bought fails before anything is stored on the
			// response.
			int bought = obj.getInt("Bought");
			// Compared by exact class, so only RArticle itself takes the array branch.
			if (cls.equals(RArticle.class)) {
				response.setList(JsonBeanMapper.listFromJson(cls, obj.getJSONArray("Data")));
			} else {
				JSONObject data = obj.getJSONObject("Data");
				T item = JsonBeanMapper.fromJson(cls, data);
				if (item instanceof RPackage) {
					((RPackage) item).setResources(JsonBeanMapper.listFromJson(Resource.class,
							array(data, "Resources")));
				} else if (item instanceof RKnowledge) {
					((RKnowledge) item).setArticles(JsonBeanMapper.listFromJson(RKnowledgeArticle.class,
							array(data, "Articles")));
				} else if (item instanceof RDocument) {
					JSONArray jsPages = array(data, "Pages");
					List<String> pages = new ArrayList<String>();
					for (int i = 0; i < jsPages.length(); i++) {
						pages.add(jsPages.getString(i));
					}
					((RDocument) item).setPages(pages);
				} else if (item instanceof RTestPaper) {
					RTestPaper paper = (RTestPaper) item;
					List<TestPaperSection> sections = new ArrayList<TestPaperSection>();
					JSONArray jsSections = array(data, "Sections");
					for (int i = 0; i < jsSections.length(); i++) {
						JSONObject joSec = jsSections.getJSONObject(i);
						TestPaperSection section = JsonBeanMapper.fromJson(TestPaperSection.class, joSec);
						// Each section holds its own questions, and the paper also takes a
						// top-level Questions list; either may be absent and then comes out empty.
						section.setQuestions(paperQuestions(array(joSec, "Questions")));
						sections.add(section);
					}
					paper.setSections(sections);
					paper.setQuestions(paperQuestions(array(data, "Questions")));
				}
				response.setData(item);
			}
			response.setExtra(bought);
		} catch (JSONException ex) {
			ex.printStackTrace();
			response.setCode(-1);
		}
	}

	private static List<TestPaperQuestion> paperQuestions(JSONArray jsQuestions) throws JSONException {
		List<TestPaperQuestion> questions = new ArrayList<TestPaperQuestion>();
		for (int i = 0; i < jsQuestions.length(); i++) {
			JSONObject joQuestion = jsQuestions.getJSONObject(i);
			TestPaperQuestion question = JsonBeanMapper.fromJson(TestPaperQuestion.class, joQuestion);
			// getJSONObject throws when an entry has no Question object, which fails the whole
			// detail parse and sets code -1.
			question.setQuestion(JsonBeanMapper.fromJson(Question.class, joQuestion.getJSONObject("Question")));
			questions.add(question);
		}
		return questions;
	}

	// 没有该键时按空列表处理
	private static JSONArray array(JSONObject obj, String key) {
		JSONArray array = obj.optJSONArray(key);
		// A value that is present but is not an array, such as a string, also gives the empty
		// array.
		return array == null ? new JSONArray() : array;
	}
}
