/*
 * Plain holder for one question and its answer; FaqActivity fills both from string arrays and its
 * adapter reads them.
 */
package com.valtavo.base.faq;

public class FaqItem {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
