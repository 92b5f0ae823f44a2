/*
 * Bundles a list of StatEntry rows with the player's name, result, score and mode. The constructor
 * sets all of them once and the getters read them back. The list is stored as given, not copied.
 */
package com.alnorel.wordfindlib;

import java.io.Serializable;
import java.util.ArrayList;

public class StatsData implements Serializable{
	private String playerName="";
	private ArrayList<StatEntry> entries;
	private int mode;
	private int myResult;
	private int myScore;
	
	public ArrayList<StatEntry>  getEntries() {
		return entries;
	}
	public String getName() {
		return playerName;
	}
	public int getMode(){
		return mode;
	}
	public int getResult(){
		return myResult;
	}
	public int getScore(){
		return myScore;
	}

	public StatsData(ArrayList<StatEntry> list,String playerName,int result,int score,int mode) {
		this.entries=list;
		this.playerName=playerName;
		this.myResult=result;
		this.myScore=score;
		this.mode=mode;
	}


}
