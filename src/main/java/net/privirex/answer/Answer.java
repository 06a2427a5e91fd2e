/*
 * Holds a user's answer to one question along with a score and a blank count, and derives a status
 * code from them. getEarnedScore pays the score only when that status is 1.
 */
package net.privirex.answer;

import net.privirex.model.Question;

public abstract class Answer
{
    /**
     * Starts as an empty string, which getStatus treats like null and maps to status 2.
     */
    protected String answer = "";

    protected Question question;

    private float score;

    private int blankCount;

    public void setScore(float score)
    {
        this.score = score;
    }

    public void setBlankCount(int blankCount)
    {
        this.blankCount = blankCount;
    }

    public void setAnswer(String answer)
    {
        this.answer = answer;
    }

    public void setQuestion(Question question)
    {
        this.question = question;
    }

    public float getEarnedScore()
    {
        return this.getStatus() == 1 ? this.score : 0;
    }

    public String getAnswer()
    {
        return this.answer;
    }

    /**
     * Empty answers give 2. Types 1 to 3 need an exact string match with the question's answers,
     * so "AB" against "BA" gives 2. Type 4 returns blankCount, or 3 when it is 0; blankCount 1
     * gives status 1 and earns the score, while blankCount 2 gives 2. Other types give 0.
     */
    public int getStatus()
    {
        int status = 2;
        if (this.answer != null && !this.answer.equals(""))
        {
            switch (this.question.getType())
            {
                case 1:
                case 2:
                case 3:
                    if (this.question.getAnswers().equals(this.answer))
                    {
                        status = 1;
                    }
                    break;
                case 4:
                    status = this.blankCount == 0 ? 3 : this.blankCount;
                    break;
                default:
                    status = 0;
                    break;
            }
        }
        return status;
    }

    public Question getQuestion()
    {
        return question;
    }

    public float getScore()
    {
        return score;
    }
}
