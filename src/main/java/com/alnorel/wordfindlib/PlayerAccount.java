/*
 * Mutable holder for a player's account data: Google ID token and user ID, enabled and flagged
 * flags, and user ID, email, unique ID and nickname strings. Values are read and written through
 * plain getters and setters.
 */
package com.alnorel.wordfindlib;

public class PlayerAccount  {
   /**
    * Starts as null until set, unlike the string fields below, which start empty.
    */
   private String googleIdToken;


   private String googleUserId;
   private boolean enabled=false;
   /**
    * Package-private, so code in this package can change it without going through setFlagged.
    */
   boolean flagged=false;
   private String userId="";
   private String email="";
   private String uniqueId="";
   /**
    * Starts empty rather than null; ScoreAdapter calls equals on the current user's nickname for
    * every row, so it relies on a non-null value here.
    */
   private String nickname="";

   


	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @param googleIdToken the googleIdToken to set
	 */
	public void setGoogleIdToken(String googleIdToken) {
		this.googleIdToken = googleIdToken;
	}

	/**
	 * @param googleUserId the googleUserId to set
	 */
	public void setGoogleUserId(String googleUserId) {
		this.googleUserId = googleUserId;
	}

	/**
	 * @return the uniqueId
	 */
	public String getUniqueId() {
		return uniqueId;
	}

	/**
	 * @param uniqueId the uniqueId to set
	 */
	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @param flagged the flagged to set
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	/**
	 * @return the googleIdToken
	 */
	public String getGoogleIdToken() {
		return googleIdToken;
	}

	/**
	 * @return the googleUserId
	 */
	public String getGoogleUserId() {
		return googleUserId;
	}

	/**
	 * @return the flagged
	 */
	public boolean isFlagged() {
		return flagged;
	}

}
