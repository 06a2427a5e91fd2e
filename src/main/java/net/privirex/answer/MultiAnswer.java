/*
 * An answer for a question made of child answers. When its own answer string is set, it is parsed
 * as a JSON array into options. Score and status come from the children rather than from the
 * question.
 */
package net.privirex.answer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiAnswer extends Answer
{

    private List<Answer> children;

    private String[] options;

    public List<Answer> getChildren()
    {
        return children;
    }

    public void setAnswer(String value)
    {
        super.setAnswer(value);

        // A string that is not a JSON array is logged and still kept as the answer.
        if (value != null && !value.equals(""))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(value);
                this.options = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    this.options[i] = jsonArray.getString(i);
                }
            }
            catch (JSONException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void setChildren(List<Answer> children)
    {
        this.children = children;
    }

    public String[] getOptions()
    {
        return options;
    }

    /**
     * Sums the earned scores of children with status 1, so children scoring 2 and 3 plus a wrong 4
     * give 5. A null list gives 0.
     */
    public float getEarnedScore()
    {
        if (children == null)
        {
            return 0;
        }

        float score = 0;
        for (Answer answer : children)
        {
            if (answer.getStatus() == 1)
            {
                score += answer.getEarnedScore();
            }
        }

        return score;
    }

    /**
     * A non-empty own answer takes precedence. Otherwise the children's raw answer fields are
     * joined as a JSON array, so "A" and "B" give ["A","B"]. The field is read directly, so a
     * MultiAnswer child contributes its stored string, not its built array.
     */
    public String getAnswer()
    {
        if (this.answer != null && !this.answer.equals(""))
        {
            return this.answer;
        }

        if (children == null)
        {
            return "";
        }

        JSONArray jsonArray = new JSONArray();
        for (Answer answer : children)
        {
            jsonArray.put(answer.answer);
        }

        return jsonArray.toString();
    }

    /**
     * Status is 1 only when every child has status 1, otherwise 2 (not right, as in Answer). An
     * empty child list also gives 1, while a null list gives 0.
     */
    public int getStatus()
    {
        if (children == null)
        {
            return 0;
        }

        for (Answer answer : children)
        {
            if (answer.getStatus() != 1)
            {
                return 2;
            }
        }
        return 1;
    }
}
