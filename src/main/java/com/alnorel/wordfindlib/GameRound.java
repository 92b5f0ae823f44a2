/*
 * Holds the state of one word round: the word set, clues, time, points, stage, rotation and
 * per-slot levels parsed from a digit string. recordFound adds a word to the found set and appends
 * a JSON record of it to json, using the current time and rotation, so setTime and rotate must run
 * before it for the record to show them. addPoints is a separate call that also counts finds.
 * Bonus words are kept apart from the main word set, so isWord never sees them.
 */
package com.alnorel.wordfindlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class GameRound {
	private String key;
	int totalPoints; 
	int points;
	int time;
	int stage = 1;
	int wordCount;
	int foundCount;
	int mistakes;
	String roundId;
	String currentWord = "";
	int hintsUsed;
	StringBuilder json;
	HashMap<String, String> translations;
	private int secretGame;
	
	int[] wordCounts;
	String[] clues;
	HashSet<String> words;
	HashSet<String> foundWords;
		
	/**
	 * These defaults are always replaced by the offsets and steps arrays passed to the
	 * constructor.
	 */
	int[] offsets = new int[]{0, 0, 1, 3, 7,9,11,13,15,17};
	int[] steps = new int[]{1,2,3,4,1,2,3,4,1,2,3,4, 5, 1, 2,3};
	
	HashSet<String> bonusWords;
	/**
	 * There are sixteen slots, and the constructor fills only as many as the levels string has
	 * digits.
	 */
	int[] levels = new int[16];
	int score;
	
    public String[] getWords() {
    	return words.toArray(new String[0]);
    }
    
    int rotation=0;

	public GameRound(int[] wordCounts, String[] words, String[] clues, int totalPoints, int time, String roundId, int[] offsets,int[] steps,String levels,int secretGame,String key) {
		this.json = new StringBuilder();
		this.key = key;
		this.wordCounts = wordCounts;
		this.words = new HashSet<String>();
		this.bonusWords = new HashSet<String>();
		Collections.addAll(this.words, words);
		this.foundWords = new HashSet<String>();
		// wordCount is the array length, so a duplicated word counts twice here while the set
		// keeps only one copy.
		this.wordCount = words.length;
		this.totalPoints = totalPoints;
		this.time = time;
		this.roundId = roundId;
		this.secretGame=secretGame;
		this.offsets=offsets;
		this.steps=steps;
		this.clues=clues;
		
		
		// Each character must be a decimal digit, or parseInt throws NumberFormatException. More
		// than 16 characters throws ArrayIndexOutOfBoundsException. For example, "0123" sets
		// levels[0..3] to 0,1,2,3 and leaves the rest 0.
		for(int i=0;i<levels.length();i++){
			
		this.levels[i] = Integer.parseInt(""+levels.charAt(i));
		}
		
	}
	
	public String getTranslation(String word) {
		// Returns an empty string when no map is set, but null when a map is set and lacks the
		// word.
		return (translations != null) ? translations.get(word) : "";
	}
	
	public void setTranslations(HashMap<String, String> translations) {
		this.translations = translations;
	}
	
	public int getStage(){
		return stage;
	}
	
	public void setStage(int stage){
		this.stage=stage;
	}
	
	public int getLevel(int pos){
		// With the default array, pos must be 0 to 15 or this throws
		// ArrayIndexOutOfBoundsException.
		return levels[pos];
	}
	public void setTime(int time){
		this.time=time;
	}
	
	public String getCurrentWord() {
		return currentWord;
	}

	public void setCurrentWord(String currentWord) {
		this.currentWord = currentWord;
	}

	public int getHintsUsed() {
		return hintsUsed;
	}

	public void setHintsUsed(int hintsUsed) {
		this.hintsUsed = hintsUsed;
	}

	public String getRoundId() {
		return roundId;
	}
	
	public int getSecretGame(){
		return this.secretGame;
	}
	public String getKey(){
		return this.key;
	}
	public boolean isWord(String word){
		return words.contains(word);
	}
	
	public void rotate(){
		this.rotation+=1;
		// The value cycles 0, 1, 2, 3: from 3, adding one gives 4, and 4 % 4 gives 0.
		this.rotation=this.rotation%4;
	}
	public int[] getWordCounts(){
		return this.wordCounts;
	}
	public StringBuilder getJson(){
		return json;
	}
	public void recordFound(String word,ArrayList<Integer> steps ,int points){
		foundWords.add(word);
		// For word cat, time 45, points 10, rotation 1 and steps [1,2,3] this appends
		// {"w":"cat","t":45,"p":10,"r":1,"s":[1,2,3]}, and every record ends with a comma,
		// including the last.
		json.append("{\"w\":\"").append(word).append("\"");
		json.append(",\"t\":").append(this.time);
		json.append(",\"p\":").append(points);
		json.append(",\"r\"").append(":"+this.rotation);
		json.append(",\"s\":");
		json.append("[");
		for(int i=0;i<steps.size();i++){
			json.append(steps.get(i));
			if(i!=steps.size()-1){
				json.append(",");
			}
		}
		json.append("]");
		json.append("},");
	}
	
	
	public void addBonusWord(String word) {
		// Words shorter than three characters are ignored.
		if(word.length() >= 3) bonusWords.add(word);
	}
	
	public boolean isBonusWord(String word) {
		return bonusWords.contains(word);
	}
	
	public boolean isFound(String word){
		return foundWords.contains(word);
	}
	public int getTotalPoints() {
		return totalPoints;
	}

	public int getWordCount() {
		return wordCount;
	}
	
	public int getPoints() {
		return points;
	}
	
	public void addPoints(int points) {
		this.points+=points;
		// foundCount counts calls to addPoints, not entries in foundWords.
		foundCount++;
	}

	public int getTime() {
		return time;
	}
	
	public String[] getFoundWords() {
		return foundWords.toArray(new String[0]);
	}
	
	public String[] getBonusWords() {
		return bonusWords.toArray(new String[0]);
	}

	public int getMistakes() {
		return mistakes;
	}

	public void setMistakes(int mistakes) {
		this.mistakes = mistakes;
	}

	public int getFoundCount() {
		return foundCount;
	}

	public String[] getClues() {
		return clues;
	}

	public int[] getLevels() {
		return levels;
	}

	public void setLevels(int[] levels) {
		this.levels = levels;
	}
	
	public void setClues(String[] clues){
		this.clues=clues;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
