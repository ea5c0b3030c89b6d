/*
 * Carries one claim: amount, account, reason, front and back id card values and an attachment
 * value, plus the user id, status, three dates and an answer. It has only plain setters and
 * getters, with the setters grouped before the getters; nothing validates or links the fields.
 * Boxed Long and Integer let amount and status be null, where primitives would default to 0.
 */
package com.calrezo.service.networkservice.httpmodel;

import java.util.Date;

public class ClaimVO  {
    /**
     * A boxed Long; unboxing a null amount into a long throws NullPointerException, so check it
     * before any arithmetic.
     */
    private Long amount;
    private String account;
    private String reason;
    private String idCardBack;
    private String idCardFront;
    private String attachement;

    private String userId;
    private Integer status;
    /**
     * The three Date fields are mutable objects stored and returned by reference; changing one
     * through a getter alters this object too.
     */
    private Date creationDate;
    private Date acceptDate;
    private Date completeDate;
    private String answer;

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setIdCardBack(String idCardBack) {
		this.idCardBack = idCardBack;
	}

	public void setIdCardFront(String idCardFront) {
		this.idCardFront = idCardFront;
	}

	public void setAttachement(String attachement) {
		this.attachement = attachement;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setAcceptDate(Date acceptDate) {
		this.acceptDate = acceptDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public Long getAmount() {
		return amount;
	}

	public String getAccount() {
		return account;
	}

	public String getReason() {
		return reason;
	}

	public String getIdCardBack() {
		return idCardBack;
	}

	public String getIdCardFront() {
		return idCardFront;
	}

	public String getAttachement() {
		return attachement;
	}

	public String getUserId() {
		return userId;
	}

	public Integer getStatus() {
		return status;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public Date getAcceptDate() {
		return acceptDate;
	}

	public Date getCompleteDate() {
		return completeDate;
	}

	public String getAnswer() {
		return answer;
	}

    
}
