/*
 * Holds the summary counts and the suggested action of one AC self-check as a plain mutable bean.
 */
package com.example.mideaoem.model;

/**
 * Summary of an AC self-check (app-to-base /acCheck/startACCheck "result").
 */
public class CheckDetails {
	/**
	 * Every count defaults to 0, and each setter stores its value without checks.
	 */
	private int checkNum;
	private int normNum;
	private int seriousFault;
	private int generalFailure;
	private int minorFault;
	private int proposeAction;
	/**
	 * Text describing the suggested action; null until set.
	 */
	private String proposeDes;

	public int getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(int checkNum) {
		this.checkNum = checkNum;
	}

	public int getNormNum() {
		return normNum;
	}

	public void setNormNum(int normNum) {
		this.normNum = normNum;
	}

	public void setSeriousFault(int seriousFault) {
		this.seriousFault = seriousFault;
	}

	public void setGeneralFailure(int generalFailure) {
		this.generalFailure = generalFailure;
	}

	public void setMinorFault(int minorFault) {
		this.minorFault = minorFault;
	}

	public void setProposeAction(int proposeAction) {
		this.proposeAction = proposeAction;
	}

	public void setProposeDes(String proposeDes) {
		this.proposeDes = proposeDes;
	}
}
