/*
 * Plain data holder for a question, its answer and who supplied it. Each field is read and written
 * only through its matching getter and setter, with no checks, so any string field may be null.
 */
package com.calrezo.service.networkservice.httpmodel;

/** One question with its funny answer. */
public class FunnyAnswer {
    /**
     * Primitive long, so an answer whose id was never set reads as 0 rather than null.
     */
    private long id;
    private String question;
    private String answer;
    private String source;
    private String author;
    private String authorImg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorImg() {
        return authorImg;
    }

    public void setAuthorImg(String authorImg) {
        this.authorImg = authorImg;
    }
}
