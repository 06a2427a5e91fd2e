/*
 * Turns a JSON array of numbered, scored questions into a list. Each entry pairs a QuestionNo and
 * a Score with a Question built from the nested Question object. parseQuestions is the only code
 * that fills these fields from data; the setters let callers build entries by hand.
 */
package net.privirex.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplexQuestion {
	private float score;
	private String qstnNo;
	private Question question;
	/**
	 * Missing optional keys default to "" or 0. A missing Question object, malformed JSON or a
	 * wrongly typed value throws JSONException, and then the whole result is null, never a partial
	 * list. An empty array gives an empty list. Example:
	 * [{"QuestionNo":"3","Score":2.5,"Question":{"Type":1}}] yields qstnNo "3", score 2.5f and
	 * type 1, with empty content, options, answers and explain.
	 */
	public static List<ComplexQuestion> parseQuestions(String src) {
		List<ComplexQuestion> result = null;
		try {
			JSONArray qstnArray = new JSONArray(src);
			result = new ArrayList<ComplexQuestion>();
			for (int i=0;i<qstnArray.length();i++) {
				JSONObject qstnJson = qstnArray.getJSONObject(i);
				ComplexQuestion complexQuestion = new ComplexQuestion();
				complexQuestion.qstnNo = qstnJson.has("QuestionNo") ? qstnJson.getString("QuestionNo") : "";
				complexQuestion.score = qstnJson.has("Score") ? (float) qstnJson.getDouble("Score") : 0;
				JSONObject questionJson = qstnJson.getJSONObject("Question");
				Question question = new Question();
				question.setAnswers(questionJson.has("Answers") ? questionJson.getString("Answers") : "");
				question.setContent(questionJson.has("Content") ? questionJson.getString("Content") : "");
				question.setExplain(questionJson.has("Explain") ? questionJson.getString("Explain") : "");
				question.setOptions(questionJson.has("Options") ? questionJson.getString("Options") : "");
				question.setType(questionJson.has("Type") ? questionJson.getInt("Type") : 0);
				complexQuestion.question = question;
				result.add(complexQuestion);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	
	public String getQstnNo() {
		return qstnNo;
	}
	public Question getQuestion() {
		return question;
	}
	public float getScore() {
		return score;
	}
	public void setQstnNo(String qstnNo) {
		this.qstnNo = qstnNo;
	}
	public void setQuestion(Question question) {
		this.question = question;
	}
	public void setScore(float score) {
		this.score = score;
	}
	
}
